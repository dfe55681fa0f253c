/*
 * Constants for reading and writing the Android SMS provider, mostly aliasing Telephony.Sms column
 * names, content URIs, message types and status codes, plus error-type bounds near
 * Integer.MAX_VALUE. The nested classes group values by the column they belong to, so the Type
 * values go with TYPE, Status with STATUS, and Read with READ.
 */
package com.lenovo.lenovoim.model.db;

import android.net.Uri;
import android.provider.Telephony;

import com.lenovo.adapter.IdeafriendMsgAdapter;

public class MmsSmsDbConst {
	  public static final Uri SMS_URI_INBOX = Telephony.Sms.Inbox.CONTENT_URI;
	    public static final Uri SMS_URI_OUTBOX = Telephony.Sms.Outbox.CONTENT_URI;
	    public static final Uri SMS_URI_SENT = Telephony.Sms.Sent.CONTENT_URI;
	public static final Uri SMSURI = Telephony.Sms.CONTENT_URI;
	public static final String _ID = Telephony.Sms._ID;
	public static final String ADDRESS = Telephony.Sms.ADDRESS;
	public static final String BODY = Telephony.Sms.BODY;
	public static final String DATE = Telephony.Sms.DATE;
	public static final String READ = Telephony.Sms.READ;
	public static final String SERVICE_CENTER = Telephony.Sms.SERVICE_CENTER;
	public static final String STATUS = Telephony.Sms.STATUS;
	public static final String TYPE = Telephony.Sms.TYPE;
	/**
	 * Taken from the IdeafriendMsgAdapter.SmsAp class rather than Telephony.
	 */
	public static final String SIM_ID = IdeafriendMsgAdapter.SmsAp.SIM_ID;

	/**
	 * Integer.MAX_VALUE, that is 2147483647.
	 */
	public static final int ERR_TYPE_IM_MEDIA_PROTO_PERMANENT = Integer.MAX_VALUE;
	/**
	 * One below the maximum, 2147483646, so it never collides with the permanent error value.
	 */
	public static final int NOT_ERROR_IM_MEDIA = Integer.MAX_VALUE-1;
	/**
	 * Works out to 2147482647, leaving 1000 values up to Integer.MAX_VALUE, and the two constants
	 * above sit at the top of that span.
	 */
	public static final int ERR_TYPE_END = Integer.MAX_VALUE-1000; // 0x7fff ffff - 1k

	private MmsSmsDbConst() {
	}
    
	public static class Type{
        public static final int INBOX = Telephony.Sms.MESSAGE_TYPE_INBOX;
        public static final int SENT = Telephony.Sms.MESSAGE_TYPE_SENT;
        public static final int DRAFT = Telephony.Sms.MESSAGE_TYPE_DRAFT;
        public static final int OUTBOX = Telephony.Sms.MESSAGE_TYPE_OUTBOX;
        public static final int FAILED = Telephony.Sms.MESSAGE_TYPE_FAILED;
        public static final int queued = Telephony.Sms.MESSAGE_TYPE_QUEUED;
    }
    /**
     * Grouped under ServiceCenter, alongside the SERVICE_CENTER column name above.
     */
    public static class ServiceCenter{
    	public static final String LENOVOIM = "lenovoim";
    }
    public static class Status{
    	public static final int COMPLETE = Telephony.Sms.STATUS_COMPLETE;
    	public static final int FAILED = Telephony.Sms.STATUS_FAILED;
    	/**
    	 * Maps to Telephony's STATUS_NONE, not a separate accepted status.
    	 */
    	public static final int ACCEPT = Telephony.Sms.STATUS_NONE;
    	public static final int PENDING = Telephony.Sms.STATUS_PENDING;
    }
    /**
     * Integer values for the SMS READ column: 1 for read, 0 for unread.
     */
    public static class Read{
    	public static final int READ = 1;
    	public static final int UNREAD = 0;
    }
}
