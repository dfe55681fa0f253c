package com.lenovo.ideafriend.base.activity;

import android.app.Application;

/**
 * The program's Application: keeps the instance that getInstance() hands out.
 */
public class ContactsApplication extends Application {
    private static ContactsApplication sInstance;

    public static ContactsApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
