package com.lenovo.ideafriend.mms.android.ui;

/**
 * A view that a Presenter shows a model in.
 */
public interface ViewInterface {
    /**
     * Presenters size decoded pictures by these; 0 before layout.
     */
    int getWidth();

    int getHeight();

    void setVisibility(int visibility);

    /** Empties the view before a model is shown again. */
    void reset();
}
