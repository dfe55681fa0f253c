/*
 * Table-mapped settings row of one string key and one string value. Because key is marked as the
 * primary key, each key maps to a single row.
 */
package com.lenovo.lenovoim.model.bean;

import com.lenovo.ormdb.DbPrimaryKey;
import com.lenovo.ormdb.annotation.DbField;
import com.lenovo.ormdb.annotation.DbTable;

@DbTable(createVersion = 10)
public class LenovoimSettings {
    public static final String FIELD_KEY = "key";
    public static final String FIELD_VALUE = "value";
    /**
     * Primary key, so two settings cannot share a key.
     */
    @DbField(primaryKey= DbPrimaryKey.YES)
    public String key;
    @DbField
    public String value;
}
