package com.lenovo.ideafriend.mms.appwidgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;

/**
 * Owns the single MmsWidget that is shared by the whole process.
 */
public class WidgetManager {
    private static final WidgetManager sInstance = new WidgetManager();
    // the single cached widget
    private static MmsWidget sMmsWidget = null;
    
    /** Use the singleton getInstance() method.  {@hide} */
    private WidgetManager() {
    }

    public static WidgetManager getInstance() {
        return sInstance;
    }

    /**
     * Method to inform the widget that some of its contents have changed. The widget
     * will be created if necessary.
     * @param context a Context used to create the widget
     */
    public synchronized void updateWidgets(final Context context) {
        // getInstance() never returns null, so this check always passes.
        final WidgetManager wm = getInstance();
        int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        if (wm != null) {   	
            // get() ignores the id and always returns the one cached widget.
            final MmsWidget adapter = getInstance().get(widgetId);
            if (adapter != null) {
                // update contents for this widget
            	adapter.reset();
            } else {
                // The widget is not created yet (e.g. after the process was killed),
                // so create it and start loading.
                getOrCreateWidget(context, widgetId);
            }
        }
    }


    private MmsWidget get(final int widgetId) {
        return sMmsWidget;
    }

    /**
     * Creates the widget at most once per process; synchronization stops two callers from creating
     * two loaders at the same time.
     */
    public synchronized MmsWidget getOrCreateWidget(final Context context, final int widgetId) {
        MmsWidget adapter = getInstance().get(widgetId);
        if (adapter == null) {
            adapter = new MmsWidget(context, widgetId);
            adapter.start();
            sMmsWidget = adapter;
        }
        return adapter;
    }

    /**
     * When the widget is disabled, this method is called. It resets the loader of the
     * cached widget.
     */
    public synchronized void onDisabled(Context context) {
        // Set the unused or invalid remoteViews widget ID appropriately.
        final int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        // The cached widget is kept after this, so a later update reuses it and rebuilds its
        // loader.
        final MmsWidget c = getInstance().get(widgetId);
        if (c != null) {
            c.onDisableed();
        }
    }
}
