/*
 * Group membership item: reading a row sets flag to NA_FLAG, writing leaves the type columns
 * untouched, and value uses data1.
 */
package com.lenovo.ideafriend.entities.CombineContact.field;

import com.lenovo.ideafriend.entities.CombineContact.model.Data;

public class GroupMembership extends Field{

    public GroupMembership() {
        this.mimetype = MIMETYPE_GROUP;
    }

    @Override
    protected void fetchFlagFromData(Data data) {
        this.flag = Field.NA_FLAG;
    }

    @Override
    protected void flagToData(Data data) {
    }
}
