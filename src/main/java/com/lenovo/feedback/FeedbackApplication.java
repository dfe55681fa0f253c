/*
 * Process-wide holder for feedback state, not an Android Application subclass: a lazily created
 * singleton that owns a shared activity list and a reply counter, plus a static flag for whether
 * tapping a platform message should query the platform.
 */
package com.lenovo.feedback;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

public class FeedbackApplication{
    
    private static FeedbackApplication fbApplication;
    private static ArrayList<Activity> activities;
    /**
     * Static and true at start, so it is shared whether or not an instance exists.
     */
    private static boolean isNoQueryReply = true;
    private int replyCount = 0;
    
    private FeedbackApplication() {
        super();
    }
    
    /**
     * The context argument is not used; the first call also creates the activity list, which
     * getActivities hands out for callers to change directly.
     */
    public static FeedbackApplication getInstance(Context context) {
        if (fbApplication == null) {
            fbApplication = new FeedbackApplication();
            activities = new ArrayList<Activity>();
        }
        
        return fbApplication;
    }
    
    public ArrayList<Activity> getActivities() {
        return activities;
    }

    // 点击平台消息时，是否需要查询平台
    public static boolean isNoQueryReply() {
        return isNoQueryReply;
    }

    public static void setNoQueryReply(boolean isNoQueryReply) {
        FeedbackApplication.isNoQueryReply = isNoQueryReply;
    }
    
    // 平台回复条数
    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }
    
    public void setReplyCountPlus1() {
        this.replyCount ++;
        
    }
}
