/*
 * Constants and callbacks shared by the main screen's tabs. The tab tags are component short class
 * names that IdeafriendMainActivity matches against the launching intent, and the two action
 * strings are the platform's MAIN and VIEW actions. Implementers receive tab change, hide, action
 * bar, new-intent and back-key calls.
 */
package com.lenovo.ideafriend.base.activity;

import android.content.Intent;

public interface IdeafriendMainlayoutListener {

    public static final String DIAL_ENTRANCE_STRING = "android.intent.action.MAIN";
    public static final String DIAL_ACTION_VIEW_STRING = "android.intent.action.VIEW";
    

    /**
     * tab tag
     */
    public static final String YELLOWPAGE_TAG_STRING = ".alias.YellowPageActivity";
    public static final String DIAL_TAG_STRING = ".alias.DialtactsActivity";
    public static final String CALLLOG_TAG_STRING = ".alias.callLogsActivity";
    public static final String CONTACT_TAG_STRING = ".alias.PeopleActivity";
    public static final String GROUP_TAG_STRING = ".alias.GroupActivity";
    public static final String BASE_TAG_STRING = ".base.activity.IdeafriendMainActivity";
    /**
     * A default-preferences key read with default true. IdeafriendMainActivity sets it false when
     * it launches the guide.
     */
    public static final String GUIDE_DEMO_STRING = "slidingguidedemo";

    /**
     * tab cahnged
     */
    void onTabChanged();

    /**
     * not changed tab
     */
    void onTabUnchanged();

    /**
     * hide tab
     */
    void onTabHide();

    /**
     * set some action bar text
     */
    void setActionBar();

    /**
     * on new intent
     * 
     * @param intent
     */
    void onNewIntent(Intent intent);

    boolean onBackKeyPress();
}
