/*
 * Implements the call adapter contract for devices running the Lenovo framework by handing almost
 * every query to static members of LenovoAdapter, LenovoAdapterEx and SpecialCharSequenceMgrProxy.
 * Most methods are one-line pass-throughs: the class keeps no state of its own, and slot and
 * subscription indexes go through unchanged. Two extra keys are fixed literals, and the multi-SIM
 * mode Uri is always null; neither asks the framework. The card-type query translates the
 * framework's card type into AdapterConstants.CardType. checkCapability calls the other methods in
 * turn, mostly with slot or subscription 0, and builds a text report in which each thrown failure
 * becomes a NOT SUPPORTED line.
 */
package com.lenovo.ideafriend.adapter.manufacturer.lenovo;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;

import com.LenovoFramework.adapter.LenovoAdapter;
import com.LenovoFramework.adapter.LenovoAdapterEx;
import com.LenovoFramework.adapter.call.SpecialCharSequenceMgrProxy;
import com.lenovo.ideafriend.adapter.interfaces.CallAdapterInterface;
import com.lenovo.ideafriend.adapter.utils.AdapterConstants;

/**
 * Declared abstract, so only a concrete subclass can be instantiated; any member of
 * CallAdapterInterface not defined here has to come from that subclass.
 */
public abstract class LenovoCallAdapterBase extends CallAdapterInterface {

    //===============================
    // Lenovo Framework Phone Adapter
    //===============================
    
    @Override
    public boolean isDsdaCapable() {
        // Starts false, so a failed read of the flag leaves the method answering false.
        boolean result = false;
        try {
            // The static flag is read inside try because resolving LenovoAdapterEx or its field at
            // run time can raise a linkage Error; catching Throwable rather than Exception absorbs
            // that too.
            result = LenovoAdapterEx.DSDA_SUPPORT;
        } catch (Throwable t) {
        }
        return result;
    }
    
    public int getCallState(Context context, int slotid) {
        // -1 is what callers get whenever the framework call throws, for any context or slot.
        int result = -1;
        try {
            // Every Throwable is swallowed here, so a failure reaches the caller only as the -1
            // sentinel and never as an exception.
            result = LenovoAdapter.getCallState(context, slotid);
        } catch (Throwable t) {
        }
        return result;
    }
    
    @Override
    public String get_Intents_EXTRA_CALL_SLOT_ID() {
    	// Returns the framework's own key for the slot extra, so intents built with it match what
    	// the framework reads.
    	return LenovoAdapter.Intents.EXTRA_CALL_SLOT_ID;
    }
    
    @Override
    public String get_Intents_EXTRA_CALL_FORCE_SLOT() {
    	return LenovoAdapter.Intents.EXTRA_CALL_FORCE_SLOT;
    }
    
    @Override
    public String get_Intents_EXTRA_CALL_IS_IP_CALL() {
    	return LenovoAdapter.Intents.EXTRA_CALL_IS_IP_CALL;
    }
    
    @Override
    public String get_Intents_EXTRA_CALL_IS_VIDEO_CALL() { 		
    	return LenovoAdapter.Intents.EXTRA_CALL_IS_VIDEO_CALL;
    }
    
    @Override
    public String get_Intents_PHONE_PACKAGE() {
    	// The package and class-name accessors also come straight from LenovoAdapter.Intents; this
    	// class adds no fallback if they are null.
    	return LenovoAdapter.Intents.PHONE_PACKAGE;
    }
    
    @Override
    public String get_Intents_CALL_SETTINGS_CLASS_NAME() {
    	return LenovoAdapter.Intents.CALL_SETTINGS_CLASS_NAME;
    }
    
    @SuppressWarnings("unused")
	public String get_Intents_MAIN_CALL_SETTINGS_ACTION() {
    	return LenovoAdapter.Intents.MAIN_CALL_SETTINGS_ACTION;
    }
    
    @Override
    public String get_Intents_EXTRA_SEND_EMPTY_FLASH() {
    	// Unlike the accessors above, this key is a literal held in this class, not read from
    	// LenovoAdapter.Intents, so the framework's value has no bearing on it.
    	return "com.android.phone.extra.SEND_EMPTY_FLASH";
    }
    
    @Override
    public String get_Intents_EXTRA_IS_SUGGESTION_CALL() {
    	// Also a literal, so every call returns the same String instance.
    	return "com.android.phone.suggest.slot";
    }

    @Override
    public int get_DUAL_SIM_MODE_SETTING_DEFAULT() {
    	return LenovoAdapter.DUAL_SIM_MODE_SETTING_DEFAULT;
    }

    @Override
    public long get_DEFAULT_SIM_SETTING_ALWAYS_ASK() {
    	// These sentinel setting values are longs, unlike the int mode default above, so
    	// comparisons against stored SIM settings need long operands.
    	return LenovoAdapter.DEFAULT_SIM_SETTING_ALWAYS_ASK;
    }

    @Override
    public long get_VOICE_CALL_SIM_SETTING_INTERNET() {
    	return LenovoAdapter.VOICE_CALL_SIM_SETTING_INTERNET;
    }

    @Override
    public long get_DEFAULT_SIM_NOT_SET() {
    	return LenovoAdapter.DEFAULT_SIM_NOT_SET;
    }
    
    @Override
    public void listenDualCard(Context context, PhoneStateListener listener, int events, int subId) {
    	// Listener, event mask and subscription are forwarded unchanged; this class keeps no
    	// record of what was registered, so undoing it is the caller's job.
    	LenovoAdapter.listenDualCard(context, listener, events, subId);
    }
    
    @Override
    public String getVoiceMailNumberDualCard(int subId) {
    	return LenovoAdapter.getVoiceMailNumberDualCard(subId);
    }
    
    public long getSmsSimSetting(ContentResolver resolver) {
        // Not marked @Override, yet checkCapability probes it; the resolver it needs comes from a
        // live Context.
        return LenovoAdapter.getSmsSimSetting(resolver);
    }

    @Override
    public int isEnableInternetCall(ContentResolver resolver) {
        // Returns an int despite the is- prefix; the value is whatever LenovoAdapter reads through
        // the resolver, and no mapping to boolean happens here.
        return LenovoAdapter.isEnableInternetCall(resolver);
    }

    /**
     * hasIccCardDualCard
     * 	   for same function hasIccCard()
     */
    @Override
    public boolean hasIccCardDualCard(int subId){
    	// The subscription index is passed on without range checks.
    	return LenovoAdapter.hasIccCardDualCard(subId);
    }
    
    /**
     * getSimStateDualCard
     * 	   for same function getSimState()
     */
    @Override
    public int getSimStateDualCard(int subId) {
    	return LenovoAdapter.getSimStateDualCard(subId);
    }
    
    @Override
    public boolean isRadioOnDualCard(int subId) throws RemoteException {
        // Besides the subscription, this app's package name goes to the framework as a second
        // argument; a RemoteException from it is not caught and propagates to the caller.
        return LenovoAdapter.isRadioOnDualCard(subId, "com.lenovo.ideafriend");
    }
    
    @Override
    public boolean isFDNEnabledDualCard(int subId) throws RemoteException {
        return LenovoAdapter.isFDNEnabledDualCard(subId);
    }
    
    @Override
    public AdapterConstants.CardType getSimCardType() throws RemoteException {
    	// The single-card form asks about subscription 0 through the dual-card method, so both
    	// share the mapping below.
    	return getSimCardTypeDualCard(0);
    }
    
    @Override
    public AdapterConstants.CardType getSimCardTypeDualCard(int subId) throws RemoteException {
    	// The default for any framework value not matched below, including null.
    	AdapterConstants.CardType cardType = AdapterConstants.CardType.UNKNOWN;
    	// A RemoteException from this call is not caught, so the caller sees the failure instead
    	// of UNKNOWN.
    	LenovoAdapter.CardType type = LenovoAdapter.getSimCardTypeDualCard(subId);
    	
    	// Identity comparisons against the framework's constants: for example, a USIM result skips
    	// the first two tests and maps to AdapterConstants USIM, while a null result fails all
    	// three and stays UNKNOWN.
    	if(type == LenovoAdapter.CardType.SIM) {
    		cardType = AdapterConstants.CardType.SIM;
    	} else if(type == LenovoAdapter.CardType.UIM) { 
    		cardType = AdapterConstants.CardType.UIM;
    	} else if(type == LenovoAdapter.CardType.USIM) { 
    		cardType = AdapterConstants.CardType.USIM;
    	}
    	
    	return cardType;
    }

    @Override
    public int get3GCapabilitySIM() {
        return LenovoAdapter.get3GCapabilitySIM();
    }
    
    @Override
    public boolean handleSpecialCharSequence(Context context, String input) {
    	// Returns the proxy's answer unchanged; no check on input happens here, so a null or empty
    	// string reaches the proxy as is.
    	return SpecialCharSequenceMgrProxy.handleChars(context, input);
    }
    
    @Override
    public boolean isNetworkRoamingDualCard(int subId) {
        return LenovoAdapter.isNetworkRoamingDualCard(subId);
    }
    
    @Override
    public int getRoamingReminderModeSetting(ContentResolver resolver){
    	return LenovoAdapter.getRoamingReminderModeSetting(resolver);
    }
    
    @Override
    public int[] getAdnStorageInfo(int subId) throws RemoteException {
        // The array is handed back exactly as the framework returns it, with no copy or length
        // check made here.
        return LenovoAdapter.getAdnStorageInfo(subId);
    }
    
    @Override
    public boolean showMoreButtonEmail(int subId) {
    	return LenovoAdapter.showMoreButtonEmail(subId);
    }
    
    @Override
    public boolean showMoreButtonPhone(int subId) {
    	return LenovoAdapter.showMoreButtonPhone(subId);
    }
    
    @Override
    public int getAnrCount(int slotId) {
    	// The two count queries take a slot index, not a subscription id, and pass it straight
    	// through.
    	return LenovoAdapter.getAnrCount(slotId);
    }
    
    @Override
    public int getEmailCount(int slotId) {
    	return LenovoAdapter.getEmailCount(slotId);
    }

    @Override
    public Uri getSimUriDualCard(int slotId) {
        // The Uri comes from the framework for the given slot; no null check is made here.
        return LenovoAdapter.getSimUriDualCard(slotId);
    }

    @Override
    public int getDualSimMode(ContentResolver resolver) {
        return LenovoAdapter.getDualSimMode(resolver);
    }

    @Override
    public Uri getUriForMSIMMode() {
    	// Returns null on every call without asking the framework, so callers must handle a null
    	// Uri.
    	return null;
    }
    
    @Override
    public String getSimDisplayNameDualCard(Context context, int slotId){
    	return LenovoAdapter.getSimDisplayNameDualCard(context, slotId);
    }

    @Override
    public int getSimColorDualCard(Context context, int slotId) {
        return LenovoAdapter.getSimColorDualCard(context, slotId);
    }

    @Override
    public String getIccidDualCard(Context context, int slotId) {
        return LenovoAdapter.getIccidDualCard(context, slotId);
    }

    @Override
    public String getOwnerNumberDualCard(Context context, int slotId) {
        return LenovoAdapter.getOwnerNumberDualCard(context, slotId);
    }

    @Override
    public boolean isDualCard() {
        // The static flag is read directly; unlike isDsdaCapable no Throwable is caught, so a
        // resolution error reaches the caller.
        return LenovoAdapter.DUALCARD_SUPPORT;
    }
    
    @Override
    public boolean isVideoCallCapable() {
    	// Same direct read as isDualCard, with no catch, so a resolution error reaches the caller.
    	return LenovoAdapter.VIDEO_CALL_SUPPORT;
    }
    
    /**
     * This method provides a LOG for checking all capabilities required.
     * Each capability that throws is reported as NOT SUPPORTED.
     * 
     * @return String returned for LOGging.
     */
    @SuppressWarnings("unused")
	@Override
    public String checkCapability(Context context) {
        // 100 is only the starting capacity; the buffer grows as entries are appended.
        StringBuffer logs = new StringBuffer(100);
        // Every report line ends in CR LF, including the start and end markers.
        logs.append(" >>> ======= START: checkCapability for CallAdapter =======").append("\r\n");
        
        /** isDsdaCapable(): false = NOT SUPPORTED */        
        try {
            // Each probe sits in its own try, so one failing call writes NOT SUPPORTED and the
            // later probes still run. isDsdaCapable catches its own failures, so a failure there
            // appears as false, not as NOT SUPPORTED.
            logs.append(" >>> isDsdaCapable(): ").append(isDsdaCapable()).append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> isDsdaCapable(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        /** isDualCard(): false = NOT SUPPORTED */        
        try {
            logs.append(" >>> isDualCard(): ").append(isDualCard()).append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> isDualCard(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }
        
        /** isVideoCallCapable(): false = NOT SUPPORTED */        
        try {
            logs.append(" >>> isVideoCallCapable(): ").append(isVideoCallCapable()).append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> isVideoCallCapable(): ").append(" NOT SUPPORTED ").append("\r\n");
            t.printStackTrace();
        }
        
        /** getCallState(Context, int): -1 = NOT SUPPORTED */        
        try {
            // The returned state is discarded; this entry only says SUPPORTED once the call
            // returns.
            getCallState(context, 0);
            logs.append(" >>> getCallState(): ").append("SUPPORTED").append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> getCallState(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }
        
        /** get_Intents_EXTRA_CALL_SLOT_ID(): null = NOT SUPPORTED */        
        try {
            // A null key would be appended by StringBuffer as the text null rather than counted as
            // a failure; only a thrown Throwable produces NOT SUPPORTED.
            logs.append(" >>> get_Intents_EXTRA_CALL_SLOT_ID(): ").append(get_Intents_EXTRA_CALL_SLOT_ID()).append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> get_Intents_EXTRA_CALL_SLOT_ID(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        /** get_Intents_EXTRA_CALL_FORCE_SLOT(): null = NOT SUPPORTED */        
        try {
            logs.append(" >>> get_Intents_EXTRA_CALL_FORCE_SLOT(): ").append(get_Intents_EXTRA_CALL_FORCE_SLOT()).append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> get_Intents_EXTRA_CALL_FORCE_SLOT(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        /** get_Intents_EXTRA_CALL_IS_IP_CALL(): null = NOT SUPPORTED */        
        try {
            logs.append(" >>> get_Intents_EXTRA_CALL_IS_IP_CALL(): ").append(get_Intents_EXTRA_CALL_IS_IP_CALL()).append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> get_Intents_EXTRA_CALL_IS_IP_CALL(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        /** get_Intents_EXTRA_CALL_IS_VIDEO_CALL(): null = NOT SUPPORTED */        
        try {
            logs.append(" >>> get_Intents_EXTRA_CALL_IS_VIDEO_CALL(): ").append(get_Intents_EXTRA_CALL_IS_VIDEO_CALL()).append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> get_Intents_EXTRA_CALL_IS_VIDEO_CALL(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        /** get_Intents_PHONE_PACKAGE(): null = NOT SUPPORTED */
        try {
                // The same pattern holds for each key entry: the label is written, then the
                // accessor's value or NOT SUPPORTED.
                logs.append(" >>> get_Intents_PHONE_PACKAGE(): ").append(get_Intents_PHONE_PACKAGE()).append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> get_Intents_PHONE_PACKAGE(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        /** get_Intents_CALL_SETTINGS_CLASS_NAME(): null = NOT SUPPORTED */
        try {
            logs.append(" >>> get_Intents_CALL_SETTINGS_CLASS_NAME(): ").append(get_Intents_CALL_SETTINGS_CLASS_NAME()).append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> get_Intents_CALL_SETTINGS_CLASS_NAME(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        /** get_Intents_MAIN_CALL_SETTINGS_ACTION(): null = NOT SUPPORTED */
        try {
            // Probes the accessor without @Override, reached through this class directly.
            logs.append(" >>> get_Intents_MAIN_CALL_SETTINGS_ACTION(): ").append(get_Intents_MAIN_CALL_SETTINGS_ACTION()).append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> get_Intents_MAIN_CALL_SETTINGS_ACTION(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        /** get_Intents_EXTRA_SEND_EMPTY_FLASH(): null = NOT SUPPORTED */
        try {
            // With the literal-returning bodies above, these two entries print the fixed keys.
            logs.append(" >>> get_Intents_EXTRA_SEND_EMPTY_FLASH(): ").append(get_Intents_EXTRA_SEND_EMPTY_FLASH()).append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> get_Intents_EXTRA_SEND_EMPTY_FLASH(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        /** get_Intents_EXTRA_IS_SUGGESTION_CALL(): null = NOT SUPPORTED */
        try {
            logs.append(" >>> get_Intents_EXTRA_IS_SUGGESTION_CALL(): ").append(get_Intents_EXTRA_IS_SUGGESTION_CALL()).append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> get_Intents_EXTRA_IS_SUGGESTION_CALL(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }
        
        /** get_DUAL_SIM_MODE_SETTING_DEFAULT(): -1 = NOT SUPPORTED */
        try {
            // Numeric defaults are printed as raw numbers; the comment above each block names the
            // value that means NOT SUPPORTED.
            logs.append(" >>> get_DUAL_SIM_MODE_SETTING_DEFAULT(): ").append(get_DUAL_SIM_MODE_SETTING_DEFAULT()).append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> get_DUAL_SIM_MODE_SETTING_DEFAULT(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        /** get_DEFAULT_SIM_SETTING_ALWAYS_ASK(): -1 = NOT SUPPORTED */
        try {
            logs.append(" >>> get_DEFAULT_SIM_SETTING_ALWAYS_ASK(): ").append(get_DEFAULT_SIM_SETTING_ALWAYS_ASK()).append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> get_DEFAULT_SIM_SETTING_ALWAYS_ASK(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        /** get_VOICE_CALL_SIM_SETTING_INTERNET(): -1 = NOT SUPPORTED */
        try {
            logs.append(" >>> get_VOICE_CALL_SIM_SETTING_INTERNET(): ").append(get_VOICE_CALL_SIM_SETTING_INTERNET()).append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> get_VOICE_CALL_SIM_SETTING_INTERNET(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        /** get_DEFAULT_SIM_NOT_SET(): -1 = NOT SUPPORTED */
        try {
            logs.append(" >>> get_DEFAULT_SIM_NOT_SET(): ").append(get_DEFAULT_SIM_NOT_SET()).append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> get_DEFAULT_SIM_NOT_SET(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }
        
        /** listenDualCard(context, listener, events, subId): no exception = SUPPORTED */
        try {
            // A new default PhoneStateListener, an event mask of 0 and subscription 0 are passed;
            // only whether the call returns is recorded.
            listenDualCard(context, new PhoneStateListener(), 0, 0);
            logs.append(" >>> listenDualCard(): ").append("SUPPORTED").append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> listenDualCard(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        /** getVoiceMailNumberDualCard(): null = NOT SUPPORTED */
        try {
            // Like the other dual-card probes, this asks only about index 0; the second slot is
            // never probed.
            logs.append(" >>> getVoiceMailNumberDualCard(): ").append(getVoiceMailNumberDualCard(0)).append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> getVoiceMailNumberDualCard(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        /** getSmsSimSetting(): -1 = NOT SUPPORTED */
        try {
            // context.getContentResolver() is evaluated inside the try, so a null context here
            // ends as a NOT SUPPORTED line instead of escaping the method.
            logs.append(" >>> getSmsSimSetting(): ").append(getSmsSimSetting(context.getContentResolver())).append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> getSmsSimSetting(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        /** isEnableInternetCall(): -1 = NOT SUPPORTED */
        try {
            // The int from isEnableInternetCall is printed as a number, not as true or false.
            logs.append(" >>> isEnableInternetCall(): ").append(isEnableInternetCall(context.getContentResolver())).append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> isEnableInternetCall(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        /** hasIccCardDualCard(): false = NOT SUPPORTED */
        try {
            logs.append(" >>> hasIccCardDualCard(): ").append(hasIccCardDualCard(0)).append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> hasIccCardDualCard(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        /** getSimStateDualCard(): TelephonyManager.SIM_STATE_UNKNOWN = NOT SUPPORTED */
        try {
            // Printed as the raw int; reading it needs the TelephonyManager SIM_STATE constants
            // named in the note above.
            logs.append(" >>> getSimStateDualCard(): ").append(getSimStateDualCard(0)).append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> getSimStateDualCard(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        /** isRadioOnDualCard(): false = NOT SUPPORTED */
        try {
            // A RemoteException from the radio query is caught by the same Throwable handler and
            // logged as NOT SUPPORTED.
            logs.append(" >>> isRadioOnDualCard(): ").append(isRadioOnDualCard(0)).append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> isRadioOnDualCard(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        /** isFDNEnabledDualCard(): false = NOT SUPPORTED */
        try {
            // Same handling for the FDN query: a RemoteException becomes a NOT SUPPORTED line.
            logs.append(" >>> isFDNEnabledDualCard(): ").append(isFDNEnabledDualCard(0)).append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> isFDNEnabledDualCard(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        /** getSimCardType(): AdapterConstants.CardType.UNKNOWN = NOT SUPPORTED */
        try {
            // getSimCardType forwards to getSimCardTypeDualCard(0), so when both succeed this
            // entry and the next print the same value, for example SIM on both lines.
            logs.append(" >>> getSimCardType(): ").append(getSimCardType()).append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> getSimCardType(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        /** getSimCardTypeDualCard(): AdapterConstants.CardType.UNKNOWN = NOT SUPPORTED */
        try {
            logs.append(" >>> getSimCardTypeDualCard(): ").append(getSimCardTypeDualCard(0)).append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> getSimCardTypeDualCard(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        /** get3GCapabilitySIM(): -1 = NOT SUPPORTED */
        try {
            // The capability value is printed as a raw int.
            logs.append(" >>> get3GCapabilitySIM(): ").append(get3GCapabilitySIM()).append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> get3GCapabilitySIM(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        /** handleSpecialCharSequence(Context, String): false = NOT SUPPORTED */
        try {
        	// The fixed input "test" only checks that the proxy can be reached; its boolean answer
        	// is ignored.
        	handleSpecialCharSequence(context, "test");
            logs.append(" >>> handleSpecialCharSequence(): ").append("SUPPORTED").append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> handleSpecialCharSequence(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        /** isNetworkRoamingDualCard(): false = NOT SUPPORTED */
        try {
            logs.append(" >>> isNetworkRoamingDualCard(): ").append(isNetworkRoamingDualCard(0)).append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> isNetworkRoamingDualCard(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        /** getRoamingReminderModeSetting(): -1 = NOT SUPPORTED */
        try {
            // Another resolver-based probe, so a null context is caught here as well.
            logs.append(" >>> getRoamingReminderModeSetting(): ").append(getRoamingReminderModeSetting(context.getContentResolver())).append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> getRoamingReminderModeSetting(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        /** getAdnStorageInfo(): null = NOT SUPPORTED */
        try {
        	// The array is discarded, since appending it would print only an array reference; the
        	// entry records whether the call returned.
        	getAdnStorageInfo(0);
            logs.append(" >>> getAdnStorageInfo(): ").append("SUPPORTED").append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> getAdnStorageInfo(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        /** showMoreButtonEmail(int): false = NOT SUPPORTED */
        try {
            // The two button queries use subscription 0, and their booleans are printed directly.
            logs.append(" >>> showMoreButtonEmail(): ").append(showMoreButtonEmail(0)).append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> showMoreButtonEmail(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        /** showMoreButtonPhone(int): false = NOT SUPPORTED */
        try {
            logs.append(" >>> showMoreButtonPhone(): ").append(showMoreButtonPhone(0)).append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> showMoreButtonPhone(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        /** getSimUriDualCard(): null = NOT SUPPORTED */
        try {
        	// The Uri is discarded, so any return, null included, counts as SUPPORTED.
        	getSimUriDualCard(0);
            logs.append(" >>> getSimUriDualCard(): ").append("SUPPORTED").append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> getSimUriDualCard(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        /** getDualSimMode(): -1 = NOT SUPPORTED */
        try {
            // The mode is printed as a raw int from the framework.
            logs.append(" >>> getDualSimMode(): ").append(getDualSimMode(context.getContentResolver())).append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> getDualSimMode(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }
        
        /** getSimDisplayNameDualCard(): null = NOT SUPPORTED */
        try {
            // The display name is printed for slot 0; a null name would show as the text null.
            logs.append(" >>> getSimDisplayNameDualCard(): ").append(getSimDisplayNameDualCard(context, 0)).append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> getSimDisplayNameDualCard(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }
        
        /** getSimColorDualCard(): -1 = NOT SUPPORTED */
        try {
            // The colour is printed as a raw int for slot 0.
            logs.append(" >>> getSimColorDualCard(): ").append(getSimColorDualCard(context, 0)).append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> getSimColorDualCard(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        /** getIccidDualCard(): null = NOT SUPPORTED */
        try {
            // The ICCID and owner number of slot 0 are printed as returned.
            logs.append(" >>> getIccidDualCard(): ").append(getIccidDualCard(context, 0)).append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> getIccidDualCard(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        /** getOwnerNumberDualCard(): null = NOT SUPPORTED */
        try {
            logs.append(" >>> getOwnerNumberDualCard(): ").append(getOwnerNumberDualCard(context, 0)).append("\r\n");
        } catch (Throwable t) {
            logs.append(" >>> getOwnerNumberDualCard(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        // The closing marker matches the opening one, so the bounds of the report can be found in
        // a combined log.
        logs.append(" >>> ======= END: checkCapability for CallAdapter =======").append("\r\n");
        // Only the text is returned; stack traces from failed probes went separately to standard
        // error through printStackTrace.
        return logs.toString();
    }

}
