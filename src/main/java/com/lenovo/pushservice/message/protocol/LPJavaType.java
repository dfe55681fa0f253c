/*
 * Defines small integer codes for Java value kinds and translates each one into a protobuf
 * FieldType.
 */
package com.lenovo.pushservice.message.protocol;

import com.google.protobuf.WireFormat.FieldType;

public class LPJavaType 
{
	public static final int DOUBLE = 0;
	public static final int FLOAT = 1;
	public static final int LONG = 2;
	public static final int INT = 3;
	public static final int BOOL = 4;
	public static final int STRING = 5;
	public static final int BYTES = 6;
	
	/**
	 * Long maps to INT64 and int maps to INT32. Any code outside 0 to 6, such as 9 or -1, falls to
	 * STRING, so the result is never null.
	 */
	public static FieldType getFieldType(int type)
	{
		FieldType ret = null;
		switch (type) 
		{
			case DOUBLE:
				ret = FieldType.DOUBLE;
				break;
	
			case FLOAT:
				ret = FieldType.FLOAT;
				break;
			case LONG:
				ret = FieldType.INT64;
				break;
			case INT:
				ret = FieldType.INT32;
				break;
			case BOOL:
				ret = FieldType.BOOL;
				break;
			case STRING:
				ret = FieldType.STRING;
				break;
			case BYTES:
				ret = FieldType.BYTES;
				break;
			default:
				ret = FieldType.STRING;
				break;
		}
		return ret;
	}
}
