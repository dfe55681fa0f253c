/*
 * Identity item: reading a row sets flag to NA_FLAG and value from data1, while writing fills
 * neither the type nor the value columns.
 */
package com.lenovo.ideafriend.entities.CombineContact.field;

import com.lenovo.ideafriend.entities.CombineContact.model.Data;

public class Identity extends Field{

    public Identity() {
        this.mimetype = MIMETYPE_IDENTITY;
    }

    @Override
    protected void fetchFlagFromData(Data data) {
        this.flag = Field.NA_FLAG;
    }

    @Override
    protected void flagToData(Data data) {
    }

    @Override
    protected void valueToData(Data data) {

    }
}
