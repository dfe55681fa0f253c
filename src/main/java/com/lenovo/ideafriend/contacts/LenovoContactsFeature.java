package com.lenovo.ideafriend.contacts;

import com.LenovoFramework.adapter.LenovoAdapter;

/**
 * Store all the params of Lenovo Contacts features.
 */
public final class LenovoContactsFeature {

    /**
     * These are compile-time switches; code that checks them is fixed when it is built.
     */
    public static final boolean CALLLOG_WITHOUT_PHOTO_TWO_LINE = true;

    public static final String PROJECT_NAME = LenovoAdapter.LENOVO_PROJECT_NAME_STR;
    /**
     * These values are set once, when the class loads, from the framework project name.
     */
    public static final boolean IS_PROJECT_P700 = "panama".equals(PROJECT_NAME) ||
            "Avatar69wg".equals(PROJECT_NAME);
    public static final boolean IS_PROJECT_A2 = "A2".equals(PROJECT_NAME);
    public static final boolean IS_PROJECT_SALEM = "Salem".equals(PROJECT_NAME);

    public static final boolean MERGER_CONTACTS_AND_MMS = true;
    
    public static final boolean SUPPORT_SHOW_MISSED_CALL_RING_DURATION = true;
    
    /**
     *  Merge the Favorites and All contacts tab, only show All contacts tab.
     */
    public static final boolean MERGER_ALL_AND_FAVORITES = false;
    
    public static final boolean PHB_LIST_DIALSEARCH = true;
    
    public static final boolean SUPPORT_SPEED_DIAL_GRID_PLUS_BG = true;
    
    /**
     * Show SIM selection when do call from contact list. 
     */
    public static final boolean PHONE_APP_SUPPORT_SIM_SELECTION = true;
    
    /**
     * Add IP dial function.
     */
    public static final boolean PHONE_APP_SUPPORT_IP_DIAL = true;
    
    /**
     * Add function to keep the number in dialpad after call.
     */
    public static final boolean SUPPORT_KEEP_DIALPAD_NUMBER = true;
    
    /**
     * support left-right-hand mode
     */
    public static final boolean SUPPORT_LEFT_RIGHT_HAND_MODE = false;
    
    /**
     * support Lenovo theme
     */
    public static final boolean SUPPORT_LENOVO_THEME = true;
    
    /**
     * Support Dialer search
     */
    public static final boolean DIALPAD_SUPPORT_DIALER_SEARCH = true;
    
    /**
     * For CMCC
     */
    public static boolean LENOVO_NOTIFICATION_USER2ROOT_SUPPORT = false;
    static {
        if(LenovoAdapter.Operaters.CMCC == LenovoAdapter.getOperator()) {
            LENOVO_NOTIFICATION_USER2ROOT_SUPPORT = true;
        }else {
            LENOVO_NOTIFICATION_USER2ROOT_SUPPORT = false;
        }
    }

    /**
     * This flag is not final and other code can change it while the app runs.
     */
    public static boolean SUPPORT_LIST_MENU_NEW_STYLE = false;

    /**
     * Two-pane contacts (list and detail side by side), on tablets.
     */
    public static final boolean CONTACT_LANDSCAPE = LenovoAdapter.isTablet();

    /**
     * Quick contact actions go to the list row's menu (the new list menu style) instead of a popup.
     */
    public static final boolean SUPPORT_QUICKCONTACT_SHOW_LISTMENU = SUPPORT_LIST_MENU_NEW_STYLE;

}
