package com.lenovo.ideafriend.contacts.editor;

import android.view.View;

import com.lenovo.ideafriend.contacts.model.DataKind;
import com.lenovo.ideafriend.contacts.model.EntityDelta;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Gives each editor view an id that stays the same for the same raw contact, kind, row and view
 * index, so the views' state is kept when the editor is built again.
 */
public class ViewIdGenerator {
    /**
     * Keyed by the list of the four values; lists compare element by element, so the same objects
     * and index find the same id.
     */
    private final HashMap<List<Object>, Integer> mIdMap = new HashMap<List<Object>, Integer>();

    public int getId(EntityDelta entity, DataKind kind, EntityDelta.ValuesDelta values,
            int viewIndex) {
        final List<Object> key = Arrays.<Object>asList(entity, kind, values, viewIndex);
        Integer id = mIdMap.get(key);
        if (id == null) {
            // An id from View.generateViewId does not clash with the resource ids of R.
            id = View.generateViewId();
            mIdMap.put(key, id);
        }
        return id;
    }
}
