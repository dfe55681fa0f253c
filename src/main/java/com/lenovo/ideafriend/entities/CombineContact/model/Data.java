/*
 * Mutable row of contact data: a mimetype, the raw contact it belongs to, primary flags, fifteen
 * generic data columns (data15 held as bytes) and a ringtone. clearForName resets the row so the
 * object can be reused, and toString renders it for logging.
 */
package com.lenovo.ideafriend.entities.CombineContact.model;

public class Data {
  /**
   * The raw contact this row is tied to
   */
  public static final String COLUMN_RAW_CONTACT_ID = "raw_contact_id";
  
  public long _id;
  public String mimetype;
  public long raw_contact_id;
  public int is_primary;
  public int is_super_primary;
  public int starred;
  public String data1, data2, data3, data4, data5, data6, data7, data8, data9, data10, data11, data12, data13, data14, custom_ringtone;
  public byte[] data15;
  
  /**
   * Sets the ids to -1, the flags to 0, and every string and data15 to null, so the same object
   * can be refilled with another row.
   */
  public void clearForName() {
    _id = -1;
    mimetype = null;
    raw_contact_id = -1;
    is_primary = 0;
    is_super_primary = 0;
    data1 = data2 = data3 = data4 = data5 = data6 = data7 = data8 = data9 = data10 = data11 = data12 = data13 = data14 = null;
    data15 = null;
    starred = 0;
    custom_ringtone = null;
  }
  
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("raw_contact_id=").append(raw_contact_id).append(',');
    sb.append("_id=").append(_id).append(',');
    sb.append("mimetype=").append(mimetype).append(',');
    sb.append("is_primary=").append(is_primary).append(',');
    sb.append("is_super_primary=").append(is_super_primary).append(',');
    sb.append("data1=").append(data1).append(',');
    sb.append("data2=").append(data2).append(',');
    sb.append("data3=").append(data3).append(',');
    sb.append("data4=").append(data4).append(',');
    sb.append("data5=").append(data5).append(',');
    sb.append("data6=").append(data6).append(',');
    sb.append("data7=").append(data7).append(',');
    sb.append("data8=").append(data8).append(',');
    sb.append("data9=").append(data9).append(',');
    sb.append("data10=").append(data10).append(',');
    sb.append("data11=").append(data11).append(',');
    sb.append("data12=").append(data12).append(',');
    sb.append("data13=").append(data13).append(',');
    sb.append("data14=").append(data14).append(',');
    // Prints only the length of data15, or the word null, so binary content never enters the text;
    // a 3-byte array shows as data15=3.
    sb.append("data15=").append(data15==null?"null":data15.length).append(',');
    return sb.toString();
  }
  
}
