/*
 * Table-mapped record of a message's media, annotated for the ormdb library, with FIELD_ constants
 * holding string names that match the fields' names. The table is tagged with createVersion 9,
 * while mmsUri carries its own later version tag.
 */
package com.lenovo.lenovoim.model.bean;

import com.lenovo.ormdb.annotation.DbField;
import com.lenovo.ormdb.annotation.DbTable;
import com.lenovo.ormdb.annotation.DbUpgradeTableMethod;

@DbTable(createVersion = 9)
public class IMMediaInfo {
	public static final String FIELD_MSG_ID = "msgId";
	public static final String FIELD_MD5 = "md5";
	public static final String FIELD_THUMBURL = "thumbUrl";
	public static final String FIELD_URL = "url";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_SENDER_ID = "senderId";
	public static final String FIELD_SENDER_PHONE = "senderPhone";
	public static final String FIELD_EXPIRE_TIME = "expireTime";
	public static final String FIELD_SEND_TIME = "sendTime";
	public static final String FIELD_MMS_URI = "mmsUri";
	public static final String FIELD_SIZE = "size";
	@DbField
    public  String msgId;
	@DbField
	public  String md5;
	/**
	 * Tagged with version 11, later than the table's createVersion of 9, unlike the untagged
	 * fields around it.
	 */
	@DbField(version=11)
	public  String mmsUri;
	@DbField
	public  String thumbUrl;
	@DbField
	public  String url;
	@DbField
	public  String type;
	@DbField
	public  long senderId;
	@DbField
	public  String senderPhone;
	public  long expireTime;
	@DbField
	public  long sendTime;
	@DbField
	public  long size;

	/**
	 * Returns a statement dropping media_info, tagged with version 8, one below this table's
	 * createVersion of 9.
	 */
	@DbUpgradeTableMethod(version=8)
	public static String version8UpgradeSql() {
		String sql = "DROP TABLE media_info;";
		return sql;
	}

}
