package com.lenovo.ideafriend.ideaUI.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's search field (messaging's action-bar search, inflated from a layout as
 * R.id.search_view): the platform SearchView, under the app's own name so layouts and callers
 * name one class.
 */
public class SearchView extends android.widget.SearchView {

    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        // Layout inflation calls this constructor; without it the search_view layout cannot be
        // inflated.
        super(context, attrs);
    }
}
