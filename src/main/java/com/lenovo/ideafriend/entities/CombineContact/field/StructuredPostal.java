/*
 * Models a postal-address contact field (mimetype ADDRESS) as a JSON object of street, pobox,
 * neighborhood, city, state, postalCode and country. valueToData and fetchValueFromData move these
 * values to and from the data4–data10 columns of a Data row, in the same column order both ways.
 * Flag names map to numeric type ids through a shared two-way table, and WORK is the fallback
 * flag.
 */
package com.lenovo.ideafriend.entities.CombineContact.field;

import com.lenovo.ideafriend.entities.CombineContact.model.Data;

import org.json.JSONException;
import org.json.JSONObject;

public class StructuredPostal extends Field {

    public static final String FLAG_HOME = "HOME";
    public static final String FLAG_WORK = "WORK";
    public static final String FLAG_OTHER = "OTHER";
    private static final long serialVersionUID = -9123387579198154636L;
    /**
     * Same numbering as the SIP-address table: CUSTOM 0, HOME 1, WORK 2, OTHER 3.
     */
    public static final Bimap<String, Integer> FLAG_2_TYPE = new Bimap<>();

    static {
        FLAG_2_TYPE.add("CUSTOM", 0);
        FLAG_2_TYPE.add(FLAG_HOME, 1);
        FLAG_2_TYPE.add(FLAG_WORK, 2);
        FLAG_2_TYPE.add(FLAG_OTHER, 3);
    }

    public StructuredPostal() {
        super();
        this.mimetype = "ADDRESS";
    }

    /* (non-Javadoc)
     * @see com.lenovo.ideafriend.entities.CombineContact.field.Field#getTypeId(java.lang.String)
     */
    @Override
    protected Integer getTypeId(String flag) {
        // Converts a flag to its type id, so "HOME" gives 1.
        return FLAG_2_TYPE.getV(flag);
    }

    /* (non-Javadoc)
     * @see com.lenovo.ideafriend.entities.CombineContact.field.Field#getFlagName(int)
     */
    @Override
    protected String getFlagName(int typeId) {
        return FLAG_2_TYPE.getK(typeId);
    }

    /* (non-Javadoc)
     * @see com.lenovo.ideafriend.entities.CombineContact.field.Field#valueToData(com.lenovo.ideafriend.entities.CombineContact.model.Data)
     */
    @Override
    protected void valueToData(Data data) {

        // A null value leaves the row untouched. Otherwise each of the seven columns is
        // overwritten, and optString writes "" for any missing key.
        JSONObject jobj = (JSONObject) value;
        if (jobj != null) {
            data.data4 = jobj.optString("street");
            data.data5 = jobj.optString("pobox");
            data.data6 = jobj.optString("neighborhood");
            data.data7 = jobj.optString("city");
            data.data8 = jobj.optString("state");
            data.data9 = jobj.optString("postalCode");
            data.data10 = jobj.optString("country");
        }

    }

    /* (non-Javadoc)
     * @see com.lenovo.ideafriend.entities.CombineContact.field.Field#fetchValueFromData(com.lenovo.ideafriend.entities.CombineContact.model.Data)
     */
    @Override
    protected void fetchValueFromData(Data data) {
        // Keys are added only for non-empty columns, so a row holding just a city yields an object
        // with the single key "city". If a JSONException occurs, value is set to null.
        JSONObject jobj = new JSONObject();
        try {
            putIfNotEmpty(jobj, "street", data.data4);
            putIfNotEmpty(jobj, "pobox", data.data5);
            putIfNotEmpty(jobj, "neighborhood", data.data6);
            putIfNotEmpty(jobj, "city", data.data7);
            putIfNotEmpty(jobj, "state", data.data8);
            putIfNotEmpty(jobj, "postalCode", data.data9);
            putIfNotEmpty(jobj, "country", data.data10);
        } catch (JSONException e) {
            e.printStackTrace();
            jobj = null;
        }
        value = jobj;

    }

    /* (non-Javadoc)
     * @see com.lenovo.ideafriend.entities.CombineContact.field.Field#getNullFlagValue()
     */
    @Override
    protected String getNullFlagValue() {
        // WORK (type 2) is the fallback flag.
        return FLAG_WORK;
    }

}
