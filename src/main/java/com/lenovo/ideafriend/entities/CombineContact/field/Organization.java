/*
 * Organization item whose value is a JSONObject with optional "company" and "title" keys, stored
 * in data1 and data4 of a row.
 */
package com.lenovo.ideafriend.entities.CombineContact.field;

import com.lenovo.ideafriend.entities.CombineContact.model.Data;

import org.json.JSONException;
import org.json.JSONObject;

public class Organization extends Field {

    private static final long serialVersionUID = 7168049032738504915L;

    public Organization() {
        this.mimetype = MIMETYPE_ORGANIZATION;
    }

    public static final String FLAG_WORK  = "WORK";    //1
    public static final String FLAG_OTHER = "OTHER";   //2

    /**
     * Type ids 1 and 2 for WORK and OTHER, 0 for a custom label.
     */
    public static final Bimap<String, Integer> FLAG_2_TYPE = new Bimap<String, Integer>();

    static {
        FLAG_2_TYPE.add(FLAG_CUSTOM , 0);
        FLAG_2_TYPE.add(FLAG_WORK   , 1);
        FLAG_2_TYPE.add(FLAG_OTHER  , 2);
    }

    @Override
    protected Integer getTypeId(String flagName) {
        return FLAG_2_TYPE.getV(flagName);
    }

    @Override
    protected String getFlagName(int typeId) {
        return FLAG_2_TYPE.getK(typeId);
    }

    /**
     * Expects value to be a JSONObject; optString turns a missing key into an empty string, so
     * data1 or data4 becomes "" rather than null.
     */
    @Override
    protected void valueToData(Data data) {
        JSONObject jobj = (JSONObject) this.value;
        if (jobj != null) {
            data.data1 = jobj.optString("company");
            data.data4 = jobj.optString("title");
        }
    }

    /**
     * Empty columns are left out, so a row with only data1 "Acme" gives {"company":"Acme"}; a
     * JSONException leaves value null.
     */
    @Override
    protected void fetchValueFromData(Data data) {
        JSONObject jobj = new JSONObject();
        try {
            putIfNotEmpty(jobj, "company" , data.data1);
            putIfNotEmpty(jobj, "title"   , data.data4);
        } catch (JSONException e) {
            e.printStackTrace();
            jobj = null;
        }
        value = jobj;
    }

    @Override
    protected String getNullFlagValue() {
        return Organization.FLAG_WORK;
    }

}
