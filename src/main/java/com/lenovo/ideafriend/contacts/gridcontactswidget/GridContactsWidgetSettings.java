/*
 * Persists which contact URI is bound to each cell of each grid widget, stored as strings in the
 * app's default SharedPreferences under keys built from the widget id and cell index. The provider
 * and the configure activity reach it through one shared instance. Every write goes through an
 * editor committed with apply, which updates memory at once and writes to disk in the background.
 */
package com.lenovo.ideafriend.contacts.gridcontactswidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Settings for the people app widget. In particular, stores bindings between people widget ids and
 * contacts.
 */
public class GridContactsWidgetSettings {
    public static final String TAG = "GridContactsWidget";
    public static final String GRID_ID = "GRID_ID";

    private static final String PREFERENCES_PREFIX = "GridContactsWidgetSettings_";
    private static final String KEY_MIGRATED = PREFERENCES_PREFIX + "settings_migrated";
    private static final String LEGACY_PREFS_NAME = "WidgetSettings";

    /**
     * Holds no state of its own; all data lives in SharedPreferences.
     */
    private static final GridContactsWidgetSettings sInstance = new GridContactsWidgetSettings();

    public static GridContactsWidgetSettings getInstance() {
        return sInstance;
    }

    private static final String CONTACT_URI_PREFIX = "CONTACT_URI_";

    /**
     * Key for one cell; for example, widget 12, cell 3 gives
     * GridContactsWidgetSettings_CONTACT_URI_12_3.
     */
    private final String getPreferenceKey(int widgetId,int gridId) {
        return PREFERENCES_PREFIX + CONTACT_URI_PREFIX + Integer.toString(widgetId)+"_"+Integer.toString(gridId);
    }
    
    /**
     * Removing a key that is absent has no effect, so this can run on an already empty cell.
     */
    public void remove(Context context,int widgetId,int gridId) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(getPreferenceKey(widgetId,gridId));
        editor.apply();
    }
    /**
     * All removals for every widget and cell pair are batched into one editor and applied once;
     * two widgets with nine cell ids remove eighteen keys.
     */
    public void remove(Context context, int[] appWidgetIds, int[] gridIds) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        for (int widgetId : appWidgetIds) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "remove(" + widgetId + ")");
            }
            for (int gridId : gridIds) {
                editor.remove(getPreferenceKey(widgetId,gridId));
            }
        }

        editor.apply();
    }

    public Uri getContactUri(Context context, int widgetId,int gridId) {
        Uri result = null;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        
        // A missing key gives null, which callers treat as an empty cell.
        final String resultString = settings.getString(getPreferenceKey(widgetId,gridId), null);
        if (resultString != null) {
            result = Uri.parse(resultString);
        }

        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "getContactUri(" + widgetId + ") --> " + result);
        }
        return result;
    }

    public void setContactUri(Context context, int widgetId,int gridId, Uri contact) {
    	
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "setContactUri(" + widgetId + ", " + contact + ")");
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        // A null contact clears the cell instead of storing a string.
        if (contact == null) {
            editor.remove(getPreferenceKey(widgetId,gridId));
        } else {
            editor.putString(getPreferenceKey(widgetId,gridId), contact.toString());
        }
        editor.apply();
    }

    /**
     * Copies each string value from the legacy WidgetSettings file into the default preferences
     * with the prefix added, then records a flag so the copy runs only once. The flag is written
     * in its own apply, after the copied values.
     */
    private void ensureMigrated(Context context, SharedPreferences settings) {
        // Short-circuit most expensive calls if possible
        final boolean alreadyMigrated = settings.getBoolean(KEY_MIGRATED, false);
        if (!alreadyMigrated) {
            Log.i(TAG, "Migrating widget settings...");
            final SharedPreferences.Editor editor = settings.edit();
            SharedPreferences prefs = context.getSharedPreferences(LEGACY_PREFS_NAME,
                    Context.MODE_PRIVATE);
            for (String key : prefs.getAll().keySet()) {
                final String value = prefs.getString(key, null);
                // Entries that read as null are skipped.
                if (value != null) {
                    Log.i(TAG, "Found: " + key + ": " + value);
                    editor.putString(PREFERENCES_PREFIX + key, value);
                }
            }
            editor.apply();
            settings.edit().putBoolean(KEY_MIGRATED, true).apply();
        }
    }
}
