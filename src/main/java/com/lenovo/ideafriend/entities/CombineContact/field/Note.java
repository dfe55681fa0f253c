/*
 * Note item: value is data1, reading a row sets flag to NA_FLAG, and no type columns are written
 * back.
 */
package com.lenovo.ideafriend.entities.CombineContact.field;

import com.lenovo.ideafriend.entities.CombineContact.model.Data;

public class Note extends Field {

    public Note() {
        this.mimetype = MIMETYPE_NOTES;
    }

    @Override
    protected void flagToData(Data data) {
    }

    @Override
    protected void fetchFlagFromData(Data data) {
        this.flag = NA_FLAG;
    }

}
