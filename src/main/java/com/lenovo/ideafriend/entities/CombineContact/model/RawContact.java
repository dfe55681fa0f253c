/*
 * Mutable record of one raw contact, holding its id, source id, sync state columns, version, the
 * contact id it is aggregated into, account, phone number and display name. The constructors set
 * only the id and source id, and toString lists the fields for logging.
 */
package com.lenovo.ideafriend.entities.CombineContact.model;

public class RawContact {
  public long _id;
  public String sourceid;
  public int dirty;
  public int deleted;
  public int starred;
  public String sync1, sync2, sync3, sync4;
  public int version;
  public long contact_id;
  public String accountType;
  public String accountName;
  public String phoneNo;
  public String displayName;
  
  public RawContact() {
  }
  
  public RawContact(String currentUser, long id, String sourceId) {
    this._id = id;
    this.sourceid = sourceId;
  }
  
  /**
   * Takes the source id as a boxed Long and stores its decimal text, so 42L becomes "42"; a null
   * Long stays null rather than becoming the text "null".
   */
  public RawContact(String currentUser, long id, Long sourceId) {
    this._id = id;
    this.sourceid = sourceId==null?null:String.valueOf(sourceId);
  }
  
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("_id=").append(_id).append(',');
    sb.append("sourceid=").append(sourceid).append(',');
    sb.append("dirty=").append(dirty).append(',');
    sb.append("deleted=").append(deleted).append(',');
    sb.append("starred=").append(starred).append(',');
    sb.append("sync1=").append(sync1).append(',');
    sb.append("sync2=").append(sync2).append(',');
    sb.append("sync3=").append(sync3).append(',');
    sb.append("sync4=").append(sync4).append(',');
    sb.append("accountType=").append(accountType).append(',');
    sb.append("accountName=").append(accountName).append(',');
    sb.append("phoneNo=").append(phoneNo).append(',');
    sb.append("displayName=").append(displayName);
    return sb.toString();
  }

}
