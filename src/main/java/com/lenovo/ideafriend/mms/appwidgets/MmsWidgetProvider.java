/*
 * Receives widget broadcasts and routes them to the WidgetManager singleton, which holds one
 * MmsWidget factory shared by every placed widget. Update broadcasts and three specific actions
 * ask WidgetManager to restart that factory's loader, or to create and start one. The nested
 * WidgetService hands the same factory to the list. It also receives row taps through the click
 * template and opens the tapped conversation. Until DraftCache reports a rebuild, incoming
 * broadcasts only trigger a draft cache refresh.
 */
package com.lenovo.ideafriend.mms.appwidgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViewsService;

import com.lenovo.adapter.IdeafriendMsgAdapter;
import com.lenovo.ideafriend.mms.android.ui.ComposeMessageActivity;
import com.lenovo.ideafriend.mms.android.util.DraftCache;
import com.lenovo.ideafriend.utils.StaticUtility1;

public class MmsWidgetProvider extends AppWidgetProvider {

    private static final String TAG = "MmsWidgetProvider";
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        DraftCache.getInstance().refresh();
    }

    @Override
    public void onDisabled(Context context) {
        // remove the service
        context.stopService(new Intent(context, MmsWidgetProvider.WidgetService.class));
        WidgetManager.getInstance().onDisabled(context);
        super.onDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        notifyUpdateView(context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        
        if (!DraftCache.getInstance().isRebuildCacheCalled()) {
            DraftCache.getInstance().refresh();
        } else {
            if (action.equals("com.lenovo.ideafriend.mms.action.CONTACT_UPDATE") ||
                action.equals(Intent.ACTION_TIME_CHANGED) ||
                action.equals("com.lenovo.ideafriend.mms.action.DRAFTCACHE_UPDATE")) {
                notifyUpdateView(context);
            } else {
                super.onReceive(context, intent);
            }
        }        
    }

    private void notifyUpdateView(Context context) {
                final WidgetManager wm = WidgetManager.getInstance();
                if (wm != null) {
                    wm.updateWidgets(context);
                }
    }
	

    /**
     * Serves both as the list's RemoteViewsService and as the target of the row click template.
     */
    public static class WidgetService extends RemoteViewsService {
        public static final String ACTION_ITEM_CLICK = "ACTION_ITEM_CLICK";
        public static final String KEY_ITEM_CLICK_THREADID = "KEY_ITEM_CLICK_THREADID";
        public static final String KEY_ITEM_CLICK_TYPE = "KEY_ITEM_CLICK_TYPE";

        private static final String TAG = "WidgetService";
        
        public WidgetService() {
            super();
        }

        @Override
        public RemoteViewsService.RemoteViewsFactory onGetViewFactory(
                final Intent intent) {
            return WidgetManager.getInstance().getOrCreateWidget(this, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
        	Log.d(TAG, "onStartCommand ");
        	if (intent != null){
        		final String action = intent.getAction();
        		if (action != null) {
        			Log.d(TAG, "onStartCommand action="+action);	
        			if (action.equals(MmsWidgetProvider.WidgetService.ACTION_ITEM_CLICK)){
        				long threadId = intent.getLongExtra(KEY_ITEM_CLICK_THREADID, 0);
        				int threadType = intent.getIntExtra(KEY_ITEM_CLICK_TYPE, 0);
        				openThread(threadId,threadType);
        			}
        		}
        	}
            return START_NOT_STICKY;
        }
        
        private void openThread(long threadId,int type) {
            // A WAP push thread opens only when IdeafriendMsgAdapter's WAP push support flag is
            // set; otherwise the tap does nothing. Other threads always open in the compose screen
            // as a new task.
            if(type != IdeafriendMsgAdapter.WAPPUSH_THREAD || IdeafriendMsgAdapter.LENOVO_WAPPUSH_SUPPORT) {
                final Intent intent = ComposeMessageActivity.createIntent(this, threadId);
                intent.putExtra("EXTRA_FORCE_NO_DIR_MODE", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                StaticUtility1.setActivityIntentInternalComponent(this, intent);
                startActivity(intent);
            }
        }
    }
}
