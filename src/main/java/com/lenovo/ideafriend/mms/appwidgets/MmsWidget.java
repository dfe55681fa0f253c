/*
 * Supplies the rows and header of a home-screen widget that lists message conversations. A
 * CursorLoader queries the threads provider newest first, and this object listens for its result.
 * On each delivery, onLoadComplete stores the cursor, pushes a header layout that binds the list
 * to WidgetService and wires the compose button, then tells AppWidgetManager that the list data
 * changed. The host then calls getCount and getViewAt, which read the shared cursor row by row.
 * Loading only begins when start() is called, and onDestroy resets the loader and closes the
 * cursor.
 */
package com.lenovo.ideafriend.mms.appwidgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony.Threads;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.lenovo.adapter.IdeafriendMsgAdapter;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.data.Conversation;
import com.lenovo.ideafriend.mms.android.ui.ComposeMessageActivity;
import com.lenovo.ideafriend.mms.android.ui.ConversationListItem;
import com.lenovo.ideafriend.mms.android.ui.MessageUtils;
import com.lenovo.ideafriend.mms.android.util.ParseMsgUtil;
import com.lenovo.ideafriend.utils.StaticUtility1;

class MmsWidget implements RemoteViewsService.RemoteViewsFactory, Loader.OnLoadCompleteListener<Cursor> {
    private static final String TAG = "MmsWidget";
    /**
     * One shared span instance, used only when DRAFT_INDICATOR_SHOW_IN_FIRST_LINE is true; that
     * constant is false, so the bold style is not applied.
     */
    private static final StyleSpan STYLE_BOLD = new StyleSpan(android.graphics.Typeface.BOLD);
    private static final int MSG_CONVERSATION_FILTER_FINISH = 1000;

	private final AppWidgetManager mWidgetManager;
    private final Context mContext;
    private static final boolean DRAFT_INDICATOR_SHOW_IN_FIRST_LINE = false;

    private  CursorLoader mLoader;
    
    /**
     * Written under the object lock in onLoadComplete and read by getCount and getViewAt; a null
     * or closed cursor makes the list empty.
     */
    private  Cursor mCursor;
    
    /**
     * Column set handed to the loader; Conversation.from reads each row's fields from a cursor
     * with these columns.
     */
    private static final String[] ALL_THREADS_PROJECTION = {
        Threads._ID,            Threads.DATE,           Threads.MESSAGE_COUNT,       Threads.RECIPIENT_IDS,
        Threads.SNIPPET,        Threads.SNIPPET_CHARSET,Threads.READ,                Threads.ERROR,
        Threads.HAS_ATTACHMENT, Threads.TYPE
    };

    /**
     * Builds the loader here but does not start it, so no query runs until start() is called.
     */
    public MmsWidget(final Context context,final int widgetId) {
        mContext = context.getApplicationContext();
        mWidgetManager = AppWidgetManager.getInstance(mContext);
        resetMLoader();    	
	}

    /**
     * Resets any previous loader before replacing it, so the old one stops loading and delivering.
     * The new loader registers this object as its listener with id 0.
     */
    private void resetMLoader(){
    	Uri myUri = Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build();
    	if(mLoader != null){
    		mLoader.reset();
    	}
    	// Sorting by date descending puts the most recent thread at position 0 of the list.
    	mLoader = new CursorLoader(mContext,myUri,ALL_THREADS_PROJECTION,null,null,"date DESC");
    	mLoader.registerListener(0, this);
    }
    
    @Override
    public void onLoadComplete(Loader<Cursor> loader, Cursor data) {
    	Log.d(TAG, "onLoadComplete start");
    	synchronized (this) {
    		mCursor = data;
		}
    	updateHeader();
        mWidgetManager.notifyAppWidgetViewDataChanged(getAppWidgetIds(),R.id.message_list);
    }
    
	/**
	 * Returns the ids of every placed instance of MmsWidgetProvider, or an empty array when none
	 * are placed, so the updates below reach all of them at once.
	 */
	private int[] getAppWidgetIds() {
        return mWidgetManager.getAppWidgetIds(
                new ComponentName(mContext, MmsWidgetProvider.class));
    }
	
    private void updateHeader() {
    	Log.d(TAG, "updateHeader start");
        final RemoteViews headerView = new RemoteViews(
                mContext.getPackageName(), R.layout.mms_widget);

        // The service to run to bind the list.
        final Intent svc = new Intent(mContext, MmsWidgetProvider.WidgetService.class);
        svc.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, getAppWidgetIds());
        // Use the intent's own URI as data to make the intent unique.
        svc.setData(Uri.parse(svc.toUri(Intent.URI_INTENT_SCHEME)));
        // Set the adapter.
        headerView.setRemoteAdapter(R.id.message_list, svc);

        // Open the compose screen when the compose button is clicked.
        final Intent compose = ComposeMessageActivity.createIntent(mContext, 0);
        setActivityIntent(headerView, R.id.widget_compose, compose);

        // Click template for list rows. Each row's fill-in intent from getViewAt adds the thread
        // id and type, and the merged intent starts WidgetService with ACTION_ITEM_CLICK.
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent built from the same request code
        // and intent.
        Intent intent = new Intent(mContext, MmsWidgetProvider.WidgetService.class);
        intent.setAction(MmsWidgetProvider.WidgetService.ACTION_ITEM_CLICK);
        PendingIntent listChangIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        headerView.setPendingIntentTemplate(R.id.message_list, listChangIntent);
                
        // Push update for all widgets of this provider.
        mWidgetManager.updateAppWidget(getAppWidgetIds(), headerView);
    }

    /**
     * NEW_TASK is added because the launch comes from a widget rather than from an activity. With
     * request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent has its extras
     * replaced by this intent's extras.
     */
    private void setActivityIntent(final RemoteViews views, final int id, final Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final PendingIntent activityIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(id, activityIntent);
    }

    /**
     * Recreates the thread loader and starts loading the conversation list.
     */
    public void start() {
    	// Holds the same lock as onLoadComplete, so the loader is not replaced while a cursor is
    	// being stored.
    	synchronized(this){
			resetMLoader();
			// A failure to start is only logged. The widget then keeps whatever cursor it had
			// until the next start().
			try{
				mLoader.startLoading();
			}catch(Exception e){
				Log.d(TAG, "startLoading"+e.toString());
			}
    	}
    }

    /**
     * Restarts loading of the conversation list.
     */
    public void reset() {
        // A reset builds a brand-new loader through start(), not a reload of the existing one.
        start();
    }
    
    /**
     * Called from WidgetManager.onDisabled. It only stops the loader and leaves the cursor open.
     */
    public void onDisableed(){
    	if (mLoader != null) {
    		mLoader.reset();
        }
    }
    
    /**
     * A closed cursor counts as invalid, so after onDestroy closes it, getCount returns 0.
     */
    private boolean isCursorValid() {
        return mCursor != null && !mCursor.isClosed();
    }

	@Override
	public void onCreate() {
	}

	@Override
	public void onDataSetChanged() {
	}

	/**
	 * The loader is reset first, so it cannot deliver a new cursor after the current one is
	 * closed.
	 */
	@Override
	public void onDestroy() {
		if (mLoader != null) {
    		mLoader.reset();
        }
		if( mCursor != null){
			mCursor.close();
		}
	}

	@Override
	public int getCount() {
		int nItemCount = 0;
        if (!isCursorValid()) {
        	Log.d(TAG, "getCount Cursor is invalid=");
        } else {
            nItemCount = mCursor.getCount();
            Log.d(TAG, "getCount count="+ nItemCount);
        }
        return nItemCount;
	}

	@Override
	public RemoteViews getViewAt(int position) {
        RemoteViews itemView;
        try { 
	        // moveToPosition returns false for an out-of-range row, for example position 5 of a
	        // 3-row cursor, and that row shows the loading layout instead. Exceptions, such as
	        // from a cursor closed concurrently, take the same path.
	        if (!isCursorValid() || !mCursor.moveToPosition(position)) {
	        	Log.d(TAG, "getViewAt getLoadingView");
	            itemView = getLoadingView();
	            return itemView;
	        }
        } catch (Exception e) {
        	Log.e(TAG,"WidgetManager:getViewAt occurs " + e.toString());
        	 itemView = getLoadingView();
             return itemView;
		}

        itemView = new RemoteViews(mContext.getPackageName(), R.layout.mms_widget_list_item);
        Conversation conv;
        try {
        	// Reads the conversation at the cursor's current row. If that fails, the row falls
        	// back to the loading layout rather than a partly filled item.
        	conv = Conversation.from(mContext, mCursor, false, true);
        } catch (Exception e) {
        	Log.d(TAG, "getViewAt"+e.toString());
        	itemView = getLoadingView();
            return itemView;
		}
        
        itemView.setTextViewText(R.id.from, ConversationListItem.formatMessage(mContext, conv));
        itemView.setTextViewText(R.id.date, StaticUtility1.formatTimeStampStringUISpec(mContext, conv.getDate(), false));
        itemView.setTextViewText(R.id.subject, formatSubject(mContext, conv)); 
        
        // The lock query treats the thread as WAP push when its type equals
        // IdeafriendMsgAdapter.WAPPUSH_THREAD.
        boolean isLocked = MessageUtils.getMsgLockedStatebyThreadIdAndThreadType(mContext,
        		conv.getThreadId(), conv.getType() == IdeafriendMsgAdapter.WAPPUSH_THREAD);
        if(isLocked) {            
        	itemView.setViewVisibility(R.id.favorite, View.VISIBLE);           
        } else {        	
        	itemView.setViewVisibility(R.id.favorite, View.GONE);   
        }

       boolean hasAttachment = conv.hasAttachment();
        if (hasAttachment) {        	
        	itemView.setViewVisibility(R.id.attachment, View.VISIBLE);           
        } else {
        	itemView.setViewVisibility(R.id.attachment, View.GONE);   
        }
                
        boolean hasError = conv.hasError();
        if (hasError) {
        	itemView.setViewVisibility(R.id.error, View.VISIBLE);        	          
        } else {
        	itemView.setViewVisibility(R.id.error, View.GONE);   
        }
        
        // The badge shows the unread count as text, for example "3". It is hidden entirely when
        // there are none.
        if (conv.hasUnreadMessages()) {
        	itemView.setTextViewText(R.id.presence, String.valueOf(conv.getUnreadMessageCount()));
        	itemView.setViewVisibility(R.id.presence, View.VISIBLE);        	          
        } else {
        	itemView.setViewVisibility(R.id.presence, View.GONE);   
        }
      
        // These extras are merged into the template set in updateHeader, so tapping the row hands
        // the thread id and type to WidgetService.onStartCommand.
        Bundle extras = new Bundle();
        extras.putLong(MmsWidgetProvider.WidgetService.KEY_ITEM_CLICK_THREADID, conv.getThreadId());
        extras.putInt(MmsWidgetProvider.WidgetService.KEY_ITEM_CLICK_TYPE, conv.getType());
        Intent fillInIntent = new Intent();
        fillInIntent.putExtras(extras);
        itemView.setOnClickFillInIntent(R.id.lyMmsWidgetListItem, fillInIntent);
        return itemView;
	}

	@Override
	public RemoteViews getLoadingView() {
        final RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_loading);
        return rv;
	}

	@Override
    public int getViewTypeCount() {
        return 4;
    }

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

    /**
     * Builds the second-line text. With a draft, it prefixes "(" + has_draft + ")", so a string
     * "Draft" gives "(Draft)" with end 7, then appends the snippet formatted with
     * ParseMsgUtil.formatMessage(..., 12). The red span is set over 0..7 after appending, and
     * since it is INCLUSIVE_EXCLUSIVE, the appended snippet stays uncolored. Without a draft, the
     * text is only the formatted snippet.
     */
    private CharSequence formatSubject(Context context, Conversation conv) {
        SpannableStringBuilder buf;
        // If there is a draft, show the draft marker in red before the snippet.
        if (conv.hasDraft()) {

            String draft = "(" + context.getResources().getString(R.string.has_draft) + ")";

            buf = new SpannableStringBuilder(draft);
            int start = 0;
            int end = buf.length();
            if (DRAFT_INDICATOR_SHOW_IN_FIRST_LINE) {
                buf.setSpan(STYLE_BOLD, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            buf.append(ParseMsgUtil.formatMessage(conv.getSnippet(), 12));
            buf.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.drawable.text_color_red)),
                            start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            buf = new SpannableStringBuilder(ParseMsgUtil.formatMessage(conv.getSnippet(), 12));
        }
        return buf;
    }
}
