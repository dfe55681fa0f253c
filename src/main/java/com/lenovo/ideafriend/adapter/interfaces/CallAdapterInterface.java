/*
 * Declares the call and SIM operations that each chipset implementation must supply, reached
 * through IdeafriendAdapterManager.getCallAdapter. The methods ending in DualCard take a slot
 * number to choose one SIM. The get_ methods return strings or numbers that the implementation
 * provides, so callers don't depend on one platform's values. Several queries declare
 * RemoteException, which callers must catch or pass on.
 */
package com.lenovo.ideafriend.adapter.interfaces;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;

import com.lenovo.ideafriend.adapter.utils.AdapterConstants;

/**
 * Abstract class rather than interface, so each implementation extends it and must override every
 * method.
 */
public abstract class CallAdapterInterface {

    public abstract String checkCapability(Context context);

    /**
     * Single-SIM form of getSimCardTypeDualCard; declares RemoteException, so callers must handle
     * it.
     */
    public abstract AdapterConstants.CardType getSimCardType() throws RemoteException;

    public abstract AdapterConstants.CardType getSimCardTypeDualCard(int slot) throws RemoteException;

    public abstract Uri getSimUriDualCard(int slot);
    /**
     * The get_Intents_ getters each return a String the implementation chooses, for use when
     * building call intents.
     */
    public abstract String get_Intents_CALL_SETTINGS_CLASS_NAME();

    public abstract String get_Intents_PHONE_PACKAGE();

    public abstract String get_Intents_EXTRA_CALL_FORCE_SLOT();

    public abstract String get_Intents_EXTRA_CALL_IS_VIDEO_CALL();

    public abstract String get_Intents_EXTRA_CALL_IS_IP_CALL();

    public abstract String get_Intents_EXTRA_IS_SUGGESTION_CALL();

    public abstract String get_Intents_EXTRA_SEND_EMPTY_FLASH();
    /**
     * get_VOICE_CALL_SIM_SETTING_INTERNET, get_DEFAULT_SIM_SETTING_ALWAYS_ASK and
     * get_DEFAULT_SIM_NOT_SET are long values the implementation defines, not shared constants.
     */
    public abstract long get_VOICE_CALL_SIM_SETTING_INTERNET();
    public abstract boolean isRadioOnDualCard(int slot) throws RemoteException;

    /**
     * @return the name of the intent extra that carries the slot id
     */
    public abstract String get_Intents_EXTRA_CALL_SLOT_ID();

    public abstract String getVoiceMailNumberDualCard(int slot);

    public abstract boolean hasIccCardDualCard(int slot);

    public abstract boolean isNetworkRoamingDualCard(int slot);

    public abstract String getOwnerNumberDualCard(Context context, int slot);

    /**
     * Takes a ContentResolver, so the implementation reads the mode through the given resolver
     * rather than holding its own.
     */
    public abstract int getDualSimMode(ContentResolver contentResolver);

    public abstract int get_DUAL_SIM_MODE_SETTING_DEFAULT();

    public abstract int isEnableInternetCall(ContentResolver resolver);

    public abstract long get_DEFAULT_SIM_SETTING_ALWAYS_ASK();

    public abstract long get_DEFAULT_SIM_NOT_SET();

    public abstract String getIccidDualCard(Context context, int slot);

    public abstract String getSimDisplayNameDualCard(Context context, int slot);
    
    public abstract Uri getUriForMSIMMode();
    public abstract int getRoamingReminderModeSetting(ContentResolver resolver);
    public abstract int getAnrCount(int slot);
    public abstract int getEmailCount(int slot);
    /**
     * Like the other RemoteException methods here, the FDN and ADN queries for a slot may fail,
     * and callers must handle that.
     */
    public abstract boolean isFDNEnabledDualCard(int slot) throws RemoteException;
    public abstract int[] getAdnStorageInfo(int slot) throws RemoteException;
    public abstract boolean isVideoCallCapable();

    public abstract int get3GCapabilitySIM();

    public abstract boolean isDsdaCapable();

    /**
     * Registers the listener for the given events on one slot; the events value is passed through
     * unchanged.
     */
    public abstract void listenDualCard(Context context, PhoneStateListener listener, int events, int slot);

    public abstract boolean handleSpecialCharSequence(Context context, String dialString);

    /**
     * Separate per-slot answers for phone and email, so the two can differ for the same SIM.
     */
    public abstract boolean showMoreButtonPhone(int slot);
    public abstract boolean showMoreButtonEmail(int slot);

    public abstract int getSimStateDualCard(int slot);

    public abstract int getSimColorDualCard(Context context, int slot);

    public abstract boolean isDualCard();
}
