package com.lenovo.ideafriend.mms.android.ui;

import android.content.Context;

import com.lenovo.ideafriend.mms.android.model.SlideshowModel;

/**
 * Shows a slideshow in a view; PresenterFactory makes one by its class name.
 */
public abstract class Presenter {
    protected final Context mContext;
    protected ViewInterface mView;
    protected SlideshowModel mModel;

    /**
     * PresenterFactory finds subclasses by this public (Context, ViewInterface, SlideshowModel)
     * constructor; a subclass without it can't be made.
     */
    public Presenter(Context context, ViewInterface view, SlideshowModel model) {
        mContext = context;
        mView = view;
        mModel = model;
    }

    public ViewInterface getView() {
        return mView;
    }

    public SlideshowModel getModel() {
        return mModel;
    }

    /** Shows the model in the view. */
    public abstract void present();
}
