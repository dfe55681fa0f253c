/*
 * Contract for the older action bar helper: bit flags to OR together for setDisplayOption, plus
 * hooks for the title and the select-all label.
 */
package com.lenovo.ideafriend;

import android.view.View;

public interface IdeafriendBaseInterfaceOld {

    /**
     * Each flag is its own bit, so several can be combined in one call, for example 0x8 | 0x20 =
     * 0x28.
     */
    static final int ACTIONBAR_DISPLAY_OFF             = 0x2;
    static final int ACTIONBAR_DISPLAY_HOME_AS_UP      = 0x4;
    static final int ACTIONBAR_SHOW_SPINNER            = 0x8;
    static final int ACTIONBAR_THEME_SELF              = 0x10;
    static final int ACTIONBAR_TITLE_MULTI_LINE        = 0x20;
    static final int ACTIONBAR_TITLE_MULTI_ACTIVITY    = 0x40;

    void setDisplayOption(int option, boolean refresh);
    void setActionBarTitle(CharSequence title);
    void setActionBarTitle(int resid);
    View setActionBarSeleteAllTitle(boolean isAllSeleted);
}
