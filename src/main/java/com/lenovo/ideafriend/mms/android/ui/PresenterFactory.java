package com.lenovo.ideafriend.mms.android.ui;

import android.content.Context;
import android.util.Log;

import com.lenovo.ideafriend.mms.android.model.SlideshowModel;

/**
 * Makes the Presenter named by its class name; a name without a package is a class of this
 * package (e.g. "MmsThumbnailPresenter").
 */
public class PresenterFactory {
    private static final String TAG = "PresenterFactory";

    private PresenterFactory() {
    }

    public static Presenter getPresenter(String className, Context context, ViewInterface view,
            SlideshowModel model) {
        try {
            // Any dot makes the name a full class name.
            if (className.indexOf('.') == -1) {
                className = PresenterFactory.class.getPackage().getName() + "." + className;
            }
            return (Presenter) Class.forName(className)
                    .getConstructor(Context.class, ViewInterface.class, SlideshowModel.class)
                    .newInstance(context, view, model);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "Cannot make the presenter " + className + ": " + e);
            return null;
        }
    }
}
