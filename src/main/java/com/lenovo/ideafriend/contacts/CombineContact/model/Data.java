/*
 * Holds the columns of one contact data row as public fields: the row and raw contact ids, a
 * mimetype, two primary flags, fourteen string columns and one byte-array column, plus starred, a
 * ringtone, a lookup key, a display name and a contact id. Callers read and write the fields
 * directly. clearForName resets the object so it can hold another row, and toString formats most
 * of the fields for logging.
 */
package com.lenovo.ideafriend.contacts.CombineContact.model;

public class Data {
    public long raw_contact_id;
    public long _id;
    public String mimetype;
    public int is_primary;
    public int is_super_primary;
    public String data1;
    public String data2;
    public String data3;
    public String data4;
    public String data5;
    public String data6;
    public String data7;
    public String data8;
    public String data9;
    public String data10;
    public String data11;
    public String data12;
    public String data13;
    public String data14;
    /**
     * data15 is the only binary column. toString prints its length instead of its contents.
     */
    public byte[] data15;
    public int starred;
    public String custom_ringtone;
    public String lookupKey;
    public String displayName;

	/**
	 * clearForName never touches contact_id, so this value survives a reset.
	 */
	public long contact_id;

    /**
     * Sets both ids to -1, the int flags and starred to 0, and every reference field to null.
     * contact_id is the one field left unchanged.
     */
    public void clearForName() {
        _id = -1;
        mimetype = null;
        raw_contact_id = -1;
        is_primary = 0;
        is_super_primary = 0;
        data1 = null;
        data2 = null;
        data3 = null;
        data4 = null;
        data5 = null;
        data6 = null;
        data7 = null;
        data8 = null;
        data9 = null;
        data10 = null;
        data11 = null;
        data12 = null;
        data13 = null;
        data14 = null;
        data15 = null;
        starred = 0;
        custom_ringtone = null;
        lookupKey = null;
        displayName = null;
    }
    @Override
    public String toString(){
    	   StringBuilder builder = new StringBuilder();
    	   builder.append("raw_contact_id=").append(raw_contact_id).append(',');
    	   builder.append("_id=").append(_id).append(',');
    	   builder.append("mimetype=").append(mimetype).append(',');
    	   builder.append("is_primary=").append(is_primary).append(',');
    	   builder.append("is_super_primary=").append(is_super_primary).append(',');
    	   builder.append("data1=").append(data1).append(',');
    	   builder.append("data2=").append(data2).append(',');
    	   builder.append("data3=").append(data3).append(',');
    	   builder.append("data4=").append(data4).append(',');
    	   builder.append("data5=").append(data5).append(',');
    	   builder.append("data6=").append(data6).append(',');
    	   builder.append("data7=").append(data7).append(',');
    	   builder.append("data8=").append(data8).append(',');
    	   builder.append("data9=").append(data9).append(',');
    	   builder.append("data10=").append(data10).append(',');
    	   builder.append("data11=").append(data11).append(',');
    	   builder.append("data12=").append(data12).append(',');
    	   builder.append("data13=").append(data13).append(',');
    	   builder.append("data14=").append(data14).append(',');
    	   // For example, a 3-byte array prints as data15=3, and a missing one prints as
    	   // data15=null.
    	   builder.append("data15=").append(data15 == null ? "null" : data15.length).append(',');
    	   return builder.toString();
    }
}
