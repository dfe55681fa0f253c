/*
 * Integer codes written in ProtoParam.fieldType, plus a switch that maps each code to a protobuf
 * wire field type.
 */
package com.lenovo.imsdk.pushclient.protocol;

import com.google.protobuf.WireFormat;

public class JavaType {
    public static final int DOUBLE = 0;
    public static final int FLOAT = 1;
    public static final int LONG = 2;
    public static final int INT = 3;
    public static final int BOOL = 4;
    public static final int STRING = 5;
    public static final int BYTES = 6;

    /**
     * LONG maps to INT64 and INT maps to INT32, the plain varint types rather than the zigzag or
     * fixed ones. Any code outside 0 to 6 falls through to STRING, so getFieldType(9) returns
     * STRING instead of failing.
     */
    public static WireFormat.FieldType getFieldType(int javaType) {
        WireFormat.FieldType ft;
        switch (javaType) {
        case DOUBLE:
            ft = WireFormat.FieldType.DOUBLE;
            break;
        case FLOAT:
            ft = WireFormat.FieldType.FLOAT;
            break;
        case LONG:
            ft = WireFormat.FieldType.INT64;
            break;
        case INT:
            ft = WireFormat.FieldType.INT32;
            break;
        case BOOL:
            ft = WireFormat.FieldType.BOOL;
            break;
        case STRING:
            ft = WireFormat.FieldType.STRING;
            break;
        case BYTES:
            ft = WireFormat.FieldType.BYTES;
            break;
        default:
            ft = WireFormat.FieldType.STRING;
            break;
        }
        return ft;
    }

}
