package com.lenovo.ideafriend;

import com.lenovo.adapter.IdeafriendAdapter;

/**
 * The older version's name for the platform switches (theme support, LeVoice scenes): each
 * answers what com.lenovo.adapter.IdeafriendAdapter answers for this device.
 */
public final class IdeafriendAdapterEx {

    public static boolean THEME_SUPPORT = IdeafriendAdapter.THEME_SUPPORT;

    public static final boolean LE_VOICE_SENCE_SUPPORT = IdeafriendAdapter.LE_VOICE_SENCE_SUPPORT;
}
