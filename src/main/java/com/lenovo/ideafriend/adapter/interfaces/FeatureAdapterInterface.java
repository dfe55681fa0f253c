package com.lenovo.ideafriend.adapter.interfaces;

import android.content.Context;

/**
 * Reports which optional features the device build supports, each as a yes/no answer from the
 * chipset implementation got through IdeafriendAdapterManager.getFeatureAdapter.
 */
public abstract class FeatureAdapterInterface {

    public abstract String checkCapability(Context context);

    /**
     * The Context-taking queries (this one, private communication and spam blocking) let the
     * implementation look the answer up at call time, unlike the no-argument ones.
     */
    public abstract boolean isAutoRecordingInCallSupported(Context context);

    public abstract boolean isPrivateCommunicationSupported(Context context);

    public abstract boolean isIpDialCapable();

    public abstract boolean isSipAddressCapable();

    public abstract boolean isAutoMergeDupContactCapable();

    public abstract boolean isGooglePlaceSearchCapable();

    public abstract boolean isGoogleVoiceSearchCapable();

    public abstract boolean isQRCodeSupported();

    public abstract boolean isDialerSearchCapable();

    public abstract boolean isVoiceCapable();

    public abstract boolean isSmsCapable();

    public abstract boolean isShowCalllogPhotoCapable();

    public abstract boolean isBlackListSupported();

    public abstract boolean isSpamBlockerSupported(Context context);

    public abstract boolean isVIPGroupEnabled();

    /**
     * Returns an array of strings chosen by the implementation, not a single flag.
     */
    public abstract String[] getCustomUserAgentMncMccArray();

}
