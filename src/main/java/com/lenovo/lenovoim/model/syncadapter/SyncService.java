package com.lenovo.lenovoim.model.syncadapter;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Sync adapter of the "com.lenovo" accounts on the contacts provider. The IM friends are written as
 * raw contacts of those accounts by RegisterPersonModel when the server reports them, so a sync run
 * has nothing to do; the adapter exists so that the contacts app shows the accounts.
 */
public class SyncService extends Service {
    private static final Object sLock = new Object();
    private static SyncAdapter sSyncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        // The lock ensures a single adapter even if several service instances are created at once.
        // All bindings share it.
        synchronized (sLock) {
            if (sSyncAdapter == null) {
                // The application context keeps the static adapter from holding on to a service
                // instance.
                sSyncAdapter = new SyncAdapter(getApplicationContext());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Relies on onCreate having run first, which the framework does before binding.
        return sSyncAdapter.getSyncAdapterBinder();
    }

    static class SyncAdapter extends AbstractThreadedSyncAdapter {
        SyncAdapter(Context context) {
            // true is autoInitialize, so initialization syncs for these accounts need no work
            // here.
            super(context, true);
        }

        @Override
        public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                SyncResult syncResult) {
            // friends are pushed by the IM server, see RegisterPersonModel
        }
    }
}
