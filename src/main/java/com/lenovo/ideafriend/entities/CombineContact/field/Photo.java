/*
 * Photo item that keeps the image bytes of data15 as a Base64 string in value and decodes them
 * back on write; flag is NA_FLAG.
 */
package com.lenovo.ideafriend.entities.CombineContact.field;

import android.util.Base64;

import com.lenovo.ideafriend.entities.CombineContact.model.Data;

public class Photo extends Field {

    public Photo() {
        this.mimetype = MIMETYPE_PHOTO;
    }

    @Override
    protected void flagToData(Data data) {
    }

    /**
     * A string that is not valid Base64 leaves data15 null; a null value leaves data15 untouched.
     */
    @Override
    protected void valueToData(Data data) {
        if (value != null) {
            try {
                data.data15 = Base64.decode(value.toString(), Base64.DEFAULT);
            } catch (Exception ex) {
                data.data15 = null;
            }
        }
    }

    /**
     * A null or empty byte array leaves value null.
     */
    @Override
    protected void fetchValueFromData(Data data) {
        if (data.data15 != null && data.data15.length > 0) {
            this.value = Base64.encodeToString(data.data15, Base64.DEFAULT);
        }
    }

    @Override
    protected void fetchFlagFromData(Data data) {
        this.flag = NA_FLAG;
    }

}
