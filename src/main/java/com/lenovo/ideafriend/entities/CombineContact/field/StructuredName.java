/*
 * Models a contact's structured name (mimetype NAME) as a JSON object holding the given, family,
 * prefix, middle and suffix parts, and copies those parts to and from the data2–data6 columns of a
 * Data row. The field has no type: flagToData writes nothing and fetchFlagFromData stores "-1".
 * jsonToChecksumString reduces the name parts to a sorted character string, so reordered or
 * differently punctuated spellings of the same parts give the same string.
 */
package com.lenovo.ideafriend.entities.CombineContact.field;

import com.lenovo.ideafriend.entities.CombineContact.model.Data;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class StructuredName extends Field {

    private static final long serialVersionUID = -855061734279179213L;

    public StructuredName() {
        super();
        this.mimetype = "NAME";
    }

    /* (non-Javadoc)
     * @see com.lenovo.ideafriend.entities.CombineContact.field.Field#flagToData(com.lenovo.ideafriend.entities.CombineContact.model.Data)
     */
    @Override
    protected void flagToData(Data data) {

    }

    /* (non-Javadoc)
     * @see com.lenovo.ideafriend.entities.CombineContact.field.Field#valueToData(com.lenovo.ideafriend.entities.CombineContact.model.Data)
     */
    @Override
    protected void valueToData(Data data) {

        // value is cast to JSONObject, so it must hold one or null. When it is null the row is
        // left unchanged. optString gives "" for a missing key, so each absent part blanks its
        // column.
        JSONObject jobj = (JSONObject) value;
        if (jobj != null) {
            data.data2 = jobj.optString("givenName");
            data.data3 = jobj.optString("familyName");
            data.data4 = jobj.optString("prefix");
            data.data5 = jobj.optString("middleName");
            data.data6 = jobj.optString("suffix");
        }

    }

    /* (non-Javadoc)
     * @see com.lenovo.ideafriend.entities.CombineContact.field.Field#fetchValueFromData(com.lenovo.ideafriend.entities.CombineContact.model.Data)
     */
    @Override
    protected void fetchValueFromData(Data data) {
        // Only non-empty columns become keys. If a JSONException occurs, the partial object is
        // dropped and value becomes null.
        JSONObject jobj = new JSONObject();
        try {
            putIfNotEmpty(jobj, "givenName", data.data2);
            putIfNotEmpty(jobj, "familyName", data.data3);
            putIfNotEmpty(jobj, "prefix", data.data4);
            putIfNotEmpty(jobj, "middleName", data.data5);
            putIfNotEmpty(jobj, "suffix", data.data6);
        } catch (JSONException e) {
            e.printStackTrace();
            jobj = null;
        }
        value = jobj;

    }

    /* (non-Javadoc)
     * @see com.lenovo.ideafriend.entities.CombineContact.field.Field#jsonToChecksumString(org.json.JSONObject)
     */
    @Override
    protected String jsonToChecksumString(JSONObject json) {
        String checksum_base;
        // A null name gives an empty checksum base.
        if (json == null) {
            checksum_base = "";
        } else {
            // Prefix is left out of the checksum.
            StringBuilder sb = new StringBuilder();
            appendIfNotEmpty(sb, json, "givenName");
            appendIfNotEmpty(sb, json, "familyName");
            appendIfNotEmpty(sb, json, "middleName");
            appendIfNotEmpty(sb, json, "suffix");
            String temp = sb.toString();
            // Tabs, spaces, commas and periods are stripped and the remaining characters are
            // sorted. For example, if the builder holds "Ann Lee", stripping gives "AnnLee", which
            // sorts to "ALeenn", and "Lee, Ann" gives the same result.
            temp = temp.replaceAll("[\\t ,.]", "");
            char[] c = temp.toCharArray();
            Arrays.sort(c);
            checksum_base = new String(c);
        }
        return checksum_base;

    }

    /* (non-Javadoc)
     * @see com.lenovo.ideafriend.entities.CombineContact.field.Field#fetchFlagFromData(com.lenovo.ideafriend.entities.CombineContact.model.Data)
     */
    @Override
    protected void fetchFlagFromData(Data data) {
        // Names carry no type, so the flag is fixed at "-1" whatever the row holds.
        flag = "-1";

    }

}
