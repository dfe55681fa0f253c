/*
 * Declares the messaging values and SMS operations that each chipset implementation provides,
 * reached through IdeafriendAdapterManager.getMessageAdapter. The get_ methods return names, URIs
 * or numbers chosen per platform, such as the SIM indicator codes. The remaining methods read SIM
 * data from a message or store SMS into the inbox or sent box through a caller-supplied
 * ContentResolver and return the new row's Uri.
 */
package com.lenovo.ideafriend.adapter.interfaces;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.telephony.SmsMessage;

import com.lenovo.ideafriend.adapter.utils.AdapterConstants;

/**
 * Abstract class, so every implementation must override each method below.
 */
public abstract class MessageAdapterInterface {

	public abstract String checkCapability(Context context);
	public abstract int get_LENOVO_SIM_1();
	 public abstract Uri get_WAPPUSH_CONTENT_URI();
	 public abstract int get_WAPPUSH_THREAD();
	 /**
	  * Returns an int state for the slot that callers compare with the get_SIM_INDICATOR_ values
	  * below.
	  */
	 public abstract int getSimIndicatorState(int slotId);
    public abstract String get_CB_ADDRESS();

    public abstract String get_LENOVO_SIM_ID_KEY();

    public abstract String get_THREADS_READCOUNT();

    /**
     * The get_SIM_INDICATOR_ getters give the platform's int code for each state, so comparisons
     * must use these calls rather than fixed numbers.
     */
    public abstract int get_SIM_INDICATOR_UNKNOWN();

    public abstract int get_SIM_INDICATOR_NORMAL();

    public abstract int get_SIM_INDICATOR_ROAMING();

    public abstract int get_SIM_INDICATOR_ROAMINGCONNECTED();

    public abstract int get_SIM_INDICATOR_ABSENT();

    public abstract int get_SIM_INDICATOR_LOCKED();

    public abstract int get_SIM_INDICATOR_CONNECTED();

    public abstract int get_SIM_INDICATOR_INVALID();

    public abstract int get_SIM_INDICATOR_SEARCHING();

    public abstract int get_SIM_INDICATOR_RADIOOFF();
    public abstract String get_SIM_SETTINGS_INFO_CHANGED();

    public abstract String get_SIM_ID();

    public abstract boolean get_LENOVO_SIM_SLOT_IND_WG_G();

    public abstract boolean get_LENOVO_SIM_SLOT_IND_1_2();

    public abstract String get_CB_CHANEL_NAME();

    public abstract String get_CB_CHANEL_NUMBER();

    public abstract int getMessageSimId(SmsMessage msg);

    /**
     * Returns the memory status as the adapter's own lenovoSmsMemoryStatus type, so callers never
     * see the platform's type.
     */
    public abstract AdapterConstants.lenovoSmsMemoryStatus getSmsSimMemoryStatus(int simId);

    /**
     * Writes through the given ContentResolver and returns the new message's Uri; simId ties the
     * message to a SIM.
     */
    public abstract Uri addMessagetoSmsInbox(ContentResolver solver, String address, String body, String subject,
                                             String serviceCenter, Long date, boolean read, int simId);

    /**
     * Sent-box version of addMessagetoSmsInbox with no read flag.
     */
    public abstract Uri addMessagetoSmsSentbox(ContentResolver solver, String address, String body, String subject,
                                               String serviceCenter, Long date, int simId);
}
