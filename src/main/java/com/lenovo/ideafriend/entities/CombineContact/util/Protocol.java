/*
 * Shared string keys and values for the contact protocol, layered on the model Protocol interface
 * so that implementers see both sets of constants. Keys are mostly short codes; add, delete and
 * update name operations, and ptadd, ptmodif and ptdelete tag prepare types.
 */
package com.lenovo.ideafriend.entities.CombineContact.util;

public interface Protocol extends com.lenovo.ideafriend.entities.CombineContact.model.Protocol{
	
	int VAL_RESULT_0K = 0;

	String KEY_RESULT = "result";

	String VAL_ADD = "add";

	String VAL_DELETE = "delete";

	String VAL_UPDATE = "update";

	String PREPARE_TYPE_ADD = "ptadd";

	String PREPARE_TYPE_MODIF = "ptmodif";

	String PREPARE_TYPE_DEL = "ptdelete";

	String PREPARE_KEY_NAME = "name";
	String PREPARE_KEY_EMAIL = "email";

	String KEY_LIMIT = "limit";

	String KEY_OFFSET = "offset";

	String KEY_COUNT = "count";

	String KEY_CONTACT = "ct";

	String KEY_ERROR = "error";

	String KEY_GROUP = "cg";

	String KEY_CRC = "crc";

	String KEY_FIELD = "fs";

	String KEY_NAME = "n";

	/**
	 * Shares the value "n" with KEY_NAME, so both address the same entry and cannot be told apart.
	 */
	String KEY_TITLE = "n";

	String KEY_VALUE = "v";

	String KEY_FAIL = "fails";

	String KEY_DUP = "dup";

	String KEY_ADLER = "adler";

	String KEY_LENGTH = "length";

	String KEY_DIFF = "diff";

	String KEY_KEYWORD = "keyword";

	String KEY_PORTRAIT = "pt";

	String KEY_PORTRAIT_NAME = "img";

	String KEY_PORTRAIT_LENGTH = "len";

	/**
	 * Same string as VAL_DELETE, so the text can appear as either a key or a value.
	 */
	String KEY_DELETE = "delete";

	String KEY_RET_LENGTH = "retLength";

	String KEY_STARED = "st";
	
	String KEY_STATE = "state";
	
	String KEY_DEVICE_ID = "device_id";
	
	String KEY_FLAG = "f";
	
	String KEY_CID = "cid";
	
	String KEY_PID = "pid";
	
	String KEY_OPERATION = "op";
	
	String KEY_SID = "sid";
	
	String KEY_MIMIETYPE = "t";
	
	String KEY_VERSION = "version";
	
	String KEY_PHOTO = "p";
	
	String KEY_MERGER_CONTACT = "mc";
	
	String KEY_MERGER_COUNT = "mcc";
	
	String KEY_C_ADD = "c_add";
	
	String KEY_S_DELETE = "s_delete";
	
	String KEY_S_ADD = "s_add";
	
	String KEY_PHONE = "phone";
}
