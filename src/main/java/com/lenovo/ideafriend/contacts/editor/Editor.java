package com.lenovo.ideafriend.contacts.editor;

import com.lenovo.ideafriend.contacts.model.DataKind;
import com.lenovo.ideafriend.contacts.model.EntityDelta;

/**
 * One editor of the contact editor: it shows and changes one data row of a raw contact.
 */
public interface Editor {

    /** Told when the editor needs the host, e.g. to pick a photo. */
    public interface EditorListener {
        /**
         * Request code passed to onRequest when the user taps the photo to change it.
         */
        public static final int REQUEST_PICK_PHOTO = 1;

        public void onRequest(int request);
    }

    /**
     * Binds the editor to one row of a raw contact; vig gives its view an id that stays the same
     * across rebuilds.
     */
    public void setValues(DataKind kind, EntityDelta.ValuesDelta values, EntityDelta state,
            boolean readOnly, ViewIdGenerator vig);

    public void setEditorListener(EditorListener listener);

    public void setDeletable(boolean deletable);

    public boolean isEmpty();

    public void deleteEditor();

    public void clearAllFields();

    public void onFieldChanged(String column, String value);
}
