/*
 * Drives a home-screen widget that shows up to nine contacts, one per cell. For each widget id, a
 * GridContactLoader reads the contact URI stored per cell in GridContactsWidgetSettings, runs one
 * ContactLoader per bound cell and caches the loaded results. When loads finish, bindRemoteViews
 * rebuilds the whole widget layout from that cache. Filled cells open a quick-contact view, empty
 * cells launch a pick intent, and an edit button toggles a per-widget edit mode in which tapping a
 * photo removes that contact. Loaders and edit flags live in static SparseArrays keyed by widget
 * id, and the layout ids for the cell being bound are static fields set by setId.
 */
package com.lenovo.ideafriend.contacts.gridcontactswidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.RemoteViews;

import com.google.common.base.Objects;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.ContactLoader;
import com.lenovo.ideafriend.contacts.ContactLoader.Result;
import com.lenovo.ideafriend.contacts.util.ContactBadgeUtil;
import com.lenovo.ideafriend.utils.StaticUtility1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class GridContactsWidgetProvider extends AppWidgetProvider {
    
    private static final String TAG = "GridContactsWidget";

    private static final String GRID_CONTACTS_WIDGET_ACTION_DELETE = "GRID_CONTACTS_WIDGET_ACTION_DELETE";
    private static final String GRID_CONTACTS_WIDGET_ACTION_EDIT_IN = "GRID_CONTACTS_WIDGET_ACTION_EDIT_IN";
    private static final String GRID_CONTACTS_WIDGET_ACTION_EDIT_OUT = "GRID_CONTACTS_WIDGET_ACTION_EDIT_OUT";
    /**
     * Number of cells; every per-cell array and loop below assumes indexes 0 to 8.
     */
    private static final int GRID_MAX_COUNT = 9 ;

    
    /**
     * Passed to the settings on widget deletion so that each cell's stored URI is removed.
     */
    private static final int[] GRID_IDS = {
        0, 1, 2, 3, 4, 5, 6, 7, 8
    };
    
    /**
     * One loader per widget id, created on the first loadWidgetData for that id and dropped in
     * onDeleted.
     */
    private static SparseArray<GridContactLoader> sLoaders = new SparseArray<GridContactLoader>();

    /**
     * Scratch view ids for the cell being bound; setId overwrites them, so they are valid only
     * right after setId(i) inside bindRemoteViews.
     */
    private static int mPhotoId = R.id.photo_0;
    private static int mNameId = R.id.name_0;
    private static int mDeleteId = R.id.delete_0;
    
    /**
     * Edit-mode flag per widget id; loadWidgetData seeds false for a new widget, and the EDIT_IN
     * and EDIT_OUT broadcasts flip it.
     */
    private static SparseArray<Boolean> mIsEdits = new SparseArray<Boolean>();
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
            for (int widgetId : appWidgetIds) {
                Log.d(TAG, "onUpdate called for " + widgetId);
            }

        // Cell index -1 is only logged by loadWidgetData; every cell of each widget is reloaded.
        for (final int widgetId : appWidgetIds) {
            loadWidgetData(context, appWidgetManager, widgetId,-1);
        }
    }
    
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Only widgets that have a loader in this process are stopped and forgotten, and their
        // edit flag is removed with them.
        for (int appWidgetId : appWidgetIds) {
            final GridContactLoader loader = sLoaders.get(appWidgetId);
            if (loader != null) {
                    Log.d(TAG, "Stopping loader for widget with id=" + appWidgetId);
                loader.stopLoadings();
                sLoaders.delete(appWidgetId);
                mIsEdits.delete(appWidgetId);
            }
        }
        // Stored URIs are cleared for all nine cells of every deleted widget, whether or not a
        // loader existed.
        GridContactsWidgetSettings.getInstance().remove(context, appWidgetIds,GRID_IDS);
    }
    
    /**
     * Starts or restarts loading for every cell of one widget; gridId is only logged. A new widget
     * gets a loader and a false edit flag here, which bindRemoteViews relies on when it reads the
     * flag.
     */
    public static void loadWidgetData(Context context, AppWidgetManager appWidgetManager, int widgetId,int gridId) {
    	Log.d(TAG, "loadWidgetData gridId="+gridId);
        Log.d(TAG, "loadWidgetData widgetId="+widgetId);

    	GridContactLoader loader = sLoaders.get(widgetId);
    	if (loader == null) {
            loader = new GridContactLoader();
            sLoaders.append(widgetId, loader);
            mIsEdits.append(widgetId, false);
        }
        loader.startLoadings(context, appWidgetManager, widgetId);
    }
    
    /**
     * Maps a cell index to its photo, name and delete view ids; any other value leaves the
     * previous ids in place.
     */
    private static void setId(int i) {
        switch (i) {
        case 0:
            mPhotoId = R.id.photo_0;
            mNameId = R.id.name_0;
            mDeleteId = R.id.delete_0;
            break;

        case 1:
            mPhotoId = R.id.photo_1;
            mNameId = R.id.name_1;
            mDeleteId = R.id.delete_1;
            break;

        case 2:
            mPhotoId = R.id.photo_2;
            mNameId = R.id.name_2;
            mDeleteId = R.id.delete_2;
            break;

        case 3:
            mPhotoId = R.id.photo_3;
            mNameId = R.id.name_3;
            mDeleteId = R.id.delete_3;
            break;

        case 4:
            mPhotoId = R.id.photo_4;
            mNameId = R.id.name_4;
            mDeleteId = R.id.delete_4;
            break;
            
        case 5:
            mPhotoId = R.id.photo_5;
            mNameId = R.id.name_5;
            mDeleteId = R.id.delete_5;
            break;
            
        case 6:
            mPhotoId = R.id.photo_6;
            mNameId = R.id.name_6;
            mDeleteId = R.id.delete_6;
            break;
            
        case 7:
            mPhotoId = R.id.photo_7;
            mNameId = R.id.name_7;
            mDeleteId = R.id.delete_7;
            break;
            
        case 8:
            mPhotoId = R.id.photo_8;
            mNameId = R.id.name_8;
            mDeleteId = R.id.delete_8;
            break;

        default:
            break;
        }
    }
    /**
     * Rebuilds the full widget layout from ResultDatas, which must hold nine entries indexed by
     * cell, and pushes it with updateAppWidget. A null entry is an empty cell; a non-null entry
     * shows a photo or the default avatar. The edit flag picks the edit button's icon and
     * broadcast, and decides whether a filled cell's photo deletes the contact or opens it.
     */
    private static void bindRemoteViews(Context context,int widgetId,AppWidgetManager widgetManager,Result[] ResultDatas) {
        final String packageName = "com.lenovo.ideafriend";

        RemoteViews views = new RemoteViews(packageName, R.layout.grid_contacts_widget);
        if (views != null) {
        	Log.d(TAG, "bindRemoteViews widgetId="+widgetId);

        	Boolean bIsEdit = mIsEdits.get(widgetId);
        	if (bIsEdit) {
        		views.setImageViewResource(R.id.edit,R.drawable.ab_save);
                Intent intent = new Intent(GRID_CONTACTS_WIDGET_ACTION_EDIT_OUT);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                // Using the widget id as request code keeps each widget's edit PendingIntent
                // separate, since intents that differ only in extras would otherwise share one
                // PendingIntent.
                PendingIntent editPI = PendingIntent.getBroadcast(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.edit, editPI);

        	}else {
        		views.setImageViewResource(R.id.edit,R.drawable.ic_edit);
                Intent intent = new Intent(GRID_CONTACTS_WIDGET_ACTION_EDIT_IN);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                PendingIntent editPI = PendingIntent.getBroadcast(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.edit, editPI);
        	}
        	
        	// setId(i) must run first so that the view ids below refer to cell i.
        	for(int i=0;i<GRID_MAX_COUNT;i++) {
        		Result contactData = ResultDatas[i];
        		setId(i);
        		
            	if(contactData != null) {
            		// A result that is not yet loaded shows the default avatar, but its name,
            		// delete marker and click action are left unset.
            		if (!contactData.isLoaded()) {
            			views.setImageViewBitmap(mPhotoId,ContactBadgeUtil.loadDefaultAvatarPhoto(context,false,false));
            		}else {
                        byte[] photoBytes = contactData.getPhotoBinaryData();
                        if (photoBytes != null && photoBytes.length > 0) {
                            // The stored photo is scaled to 100x100, recompressed as JPEG at
                            // quality 100 and decoded again, so the bitmap placed in the
                            // RemoteViews is 100x100 pixels.
                            Bitmap bitmapTemp = BitmapFactory.decodeByteArray(photoBytes, 0,photoBytes.length);
                            Bitmap bitmap = Bitmap.createScaledBitmap(bitmapTemp, 100, 100, false);
                            // createScaledBitmap can return the source itself when no scaling is
                            // needed, so the source is recycled only if a new bitmap was made.
                            if (bitmap != bitmapTemp) {
                              bitmapTemp.recycle();
                            }

                            ByteArrayOutputStream baos = new ByteArrayOutputStream();

                            try {
                                bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100,baos);
                                photoBytes = baos.toByteArray();
                                baos.flush();
                                baos.close();

                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // The scaled bitmap is recycled once its JPEG bytes exist, and the
                            // view receives a fresh decode of those bytes.
                            if (bitmap != null) {
                                bitmap.recycle();
                            	Log.e("dev_temp","le="+photoBytes.length);
                                bitmap = BitmapFactory.decodeByteArray(photoBytes, 0,photoBytes.length);
                            } 
                  
                            views.setImageViewBitmap(mPhotoId, bitmap);
                        }else {
                			views.setImageViewBitmap(mPhotoId,ContactBadgeUtil.loadDefaultAvatarPhoto(context,false,false));
                        }
                		views.setViewVisibility(mNameId,View.VISIBLE);
                		views.setTextViewText(mNameId,contactData.getDisplayName());
                		// In edit mode the delete marker shows, and the photo sends a DELETE
                		// broadcast carrying the widget id and the cell index.
                		if (bIsEdit) {
       						views.setViewVisibility(mDeleteId, View.VISIBLE);
                            Intent intent = new Intent(GRID_CONTACTS_WIDGET_ACTION_DELETE);
                            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                            intent.putExtra(GridContactsWidgetSettings.GRID_ID, i);
                            // Request code widgetId*10+i gives each cell its own PendingIntent;
                            // for example, widget 7, cell 3 uses 73, and since cells stop at 8,
                            // widget 7 spans 70 to 78.
                            PendingIntent deleteIP = PendingIntent.getBroadcast(context, widgetId*10+i,intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            views.setOnClickPendingIntent(mPhotoId, deleteIP);
                		}else {
                			views.setViewVisibility(mDeleteId, View.INVISIBLE);
                            // Outside edit mode the photo opens the quick-contact action for the
                            // contact's lookup URI.
                            Intent intent = new Intent("com.android.contacts.action.QUICK_CONTACT");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            intent.setData(contactData.getLookupUri());
                            intent.putExtra("mode", 1);
                            StaticUtility1.setActivityIntentInternalComponent(context, intent);
                            PendingIntent photoPI = PendingIntent.getActivity(context, widgetId*10+i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            views.setOnClickPendingIntent(mPhotoId, photoPI);
                		}

            		}
            	}else {
            		// An empty cell shows the add image and hides the name and delete marker. Its
            		// photo starts the pick action with the widget id and cell index, the same two
            		// extras GridContactsWidgetConfigureActivity reads.
            		views.setImageViewResource(mPhotoId,R.drawable.grid_contacts_widget_add);
            		views.setViewVisibility(mNameId,View.INVISIBLE);
            		views.setViewVisibility(mDeleteId, View.INVISIBLE);            		
                    Intent intent = new Intent("android.intent.action.grid_contacts_pick");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent.putExtra(GridContactsWidgetSettings.GRID_ID, i);
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                    StaticUtility1.setActivityIntentInternalComponent(context, intent);
                    PendingIntent photoPI = PendingIntent.getActivity(context, widgetId*10+i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    views.setOnClickPendingIntent(mPhotoId, photoPI);
            	}
        	}
            if (widgetManager != null) {
            	widgetManager.updateAppWidget(widgetId, views);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            Log.d(TAG, "onReceive action=" + action);
            // DELETE stops and clears only that cell and removes its stored URI. It then rebinds
            // from the cached results of the other cells without reloading them.
            if (action.equals(GRID_CONTACTS_WIDGET_ACTION_DELETE)) {
                final int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,-1);
                final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
                final int gridId = intent.getIntExtra(GridContactsWidgetSettings.GRID_ID,-1);
                GridContactLoader loador = sLoaders.get(widgetId);
                // -1 marks a missing extra; without a loader for the widget there is no cache to
                // rebind from.
                if (loador != null && gridId != -1) {
                	loador.stopLoading(gridId);
                	GridContactsWidgetSettings.getInstance().remove(context, widgetId, gridId);
                	bindRemoteViews(context, widgetId, widgetManager,loador.mContactDatas);
                }
            	
            }else if (action.equals(GRID_CONTACTS_WIDGET_ACTION_EDIT_IN)) {
                // Edit mode changes only the layout, so the widget is rebound from cached results
                // instead of being reloaded.
                final int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,-1);
                mIsEdits.append(widgetId, true);
                final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);                
                GridContactLoader loador = sLoaders.get(widgetId);
                if (loador != null) {
                	bindRemoteViews(context, widgetId, widgetManager, loador.mContactDatas);
                }
            	
            }else if (action.equals(GRID_CONTACTS_WIDGET_ACTION_EDIT_OUT)) {
                final int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,-1);
                mIsEdits.append(widgetId, false);
                
                final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);                
                GridContactLoader loador = sLoaders.get(widgetId);
                Log.d(TAG, "onReceive widgetId="+widgetId);

                if (loador != null) {
                	bindRemoteViews(context, widgetId, widgetManager, loador.mContactDatas);
                }
            	
            }
        }
        // The superclass still dispatches the standard widget broadcasts to onUpdate and
        // onDeleted.
        super.onReceive(context, intent);
    }
    
    /**
     * 缓存显示该widget的数据
     */
    private static class GridContactLoader {
    	/**
    	 * Counts cells visited by the current startLoadings pass. An empty cell triggers a bind
    	 * only when this reaches 9, which happens while cell 8 is visited. After the pass the
    	 * count stays at 9, so each later load completion rebinds.
    	 */
    	private int mLoaderCount = 0;
        /**
         * One ContactLoader per cell, indexed by cell, and null for cells with no stored contact.
         */
        private final ContactLoader[] loaders = {null,null,null,null,null,null,null,null,null};
        /**
         * Latest loaded result per cell, indexed like loaders; null entries render as empty cells.
         */
        private final Result[] mContactDatas = {null,null,null,null,null,null,null,null,null};
        
        /**
         * Stops every cell's loader and drops all cached results, leaving the object as if newly
         * created.
         */
        public void stopLoadings() {
            for (int i = 0; i < GRID_MAX_COUNT; i++) {
                ContactLoader loader = loaders[i];
                if (loader != null) {
                    loader.stopLoading();
                }
                loaders[i] = null;
                mContactDatas[i] = null;
            }
        }
        /**
         * gridId must be 0 to 8. Clearing the cached result is what makes the next bind show the
         * cell as empty.
         */
        public void stopLoading(int gridId) {
            ContactLoader loader = loaders[gridId];
            if (loader != null) {
            	loader.stopLoading();
            }
            loaders[gridId] = null;
            mContactDatas[gridId] = null;
        }
        /**
         * Cells that have a loader restart it. Cells without one look up their stored URI and may
         * get a new loader, which is how a contact picked in the configure activity starts
         * loading.
         */
        public void startLoadings(Context context, AppWidgetManager appWidgetManager,int widgetId) {
        	mLoaderCount = 0;
        	for (int i = 0; i < GRID_MAX_COUNT; i++) {
        		mLoaderCount ++;
                ContactLoader loader = loaders[i];
                if (loader != null) {
                	loader.startLoading();
                }else {
                	startLoading(context,appWidgetManager,widgetId, i);
                }
            }
        }
        public void startLoading(Context context, final AppWidgetManager appWidgetManager,final int widgetId,final int GridId) {
            final Uri contactUri = GridContactsWidgetSettings.getInstance().getContactUri(context, widgetId,GridId);
            
            // An empty cell creates no loader and therefore no later callback, so the bind has to
            // happen here. It is held back until the last cell: with cells 0 to 8 all empty, only
            // the visit to cell 8 binds.
            if(contactUri == null) {
            	if(mLoaderCount == GRID_MAX_COUNT) {
            		bindRemoteViews(context, widgetId, appWidgetManager, mContactDatas);
            	}
            }else {
                ContactLoader contactloader = new ContactLoader(context, contactUri, false, true,false);
               
                // Every loader of this widget uses its own listener instance of the same class
                // with id 0; the listener locates the cell by lookup URI rather than by loader.
                contactloader.registerListener(0, new ContactWidgetLoaderListener(context, widgetId, appWidgetManager));
                contactloader.startLoading();
                loaders[GridId] = contactloader;
            }
        }
        
        class ContactWidgetLoaderListener implements Loader.OnLoadCompleteListener<Result> {

            private final Context mContext;
            private final int mWidgetId;
            private final AppWidgetManager mAppWidgetManager;

            public ContactWidgetLoaderListener(Context context, int widgetId,AppWidgetManager appWidgetManager) {
                mContext = context;
                mWidgetId = widgetId;
                mAppWidgetManager = appWidgetManager;
            }

            @Override
            public void onLoadComplete(Loader<Result> loader, Result contactData) {
            	// The result is stored in every cell whose loader's lookup URI equals the
            	// result's, compared with Guava's null-tolerant Objects.equal, so one contact
            	// bound to two cells fills both.
            	for (int i = 0; i < GRID_MAX_COUNT; i++) {
            		ContactLoader contactloader = loaders[i];
            		if (contactloader != null) {
            			if(Objects.equal(contactloader.getLookupUri(), contactData.getLookupUri())) {
            				mContactDatas[i] = contactData;
            			}
            		}
            		if (mContactDatas[i] != null) {
                        Log.d(TAG, "onLoadComplete displayName=" + mContactDatas[i].getAltDisplayName());
            		}

            	}
            	// Before startLoadings has visited all nine cells no bind happens here; afterwards
            	// each completion redraws the whole grid.
            	if(mLoaderCount == GRID_MAX_COUNT) {
            		bindRemoteViews(mContext,mWidgetId, mAppWidgetManager,mContactDatas);
            	}
            } 
        }
    }
}
