package com.lenovo.ideafriend.call.common;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;

/**
 * A loader that loads nothing. A fragment keeps one running while its own queries run, so its
 * loader manager stays started meanwhile.
 */
public class EmptyLoader extends Loader<Object> {
    /**
     * Nothing here ever delivers a result, so onLoadFinished is never called with data.
     */
    public EmptyLoader(Context context) {
        super(context);
    }

    /** Creates the EmptyLoader; its results are none. */
    public static class Callback implements LoaderManager.LoaderCallbacks<Object> {
        private final Context mContext;

        public Callback(Context context) {
            // The application context, so a loader kept by the loader manager holds no activity.
            mContext = context.getApplicationContext();
        }

        @Override
        public Loader<Object> onCreateLoader(int id, Bundle args) {
            return new EmptyLoader(mContext);
        }

        @Override
        public void onLoadFinished(Loader<Object> loader, Object data) {
        }

        @Override
        public void onLoaderReset(Loader<Object> loader) {
        }
    }
}
