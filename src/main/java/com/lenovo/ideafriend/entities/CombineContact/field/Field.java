/*
 * Models one contact data item (name, phone, email, photo and so on) and converts it among three
 * forms: a Data row keyed by Android contact MIME types, a JSONObject with keys "t", "f" and "v",
 * and this object with public mimetype, flag and value. The newInstance overloads pick a subclass
 * from the type, then call the overridable fetch hooks, while toData calls flagToData and
 * valueToData. Subclasses change behaviour by overriding these hooks and the flag lookups. Fields
 * sort by mimetype, then flag, then the string form of value, and a JSON value is first put into a
 * key-sorted form.
 */
package com.lenovo.ideafriend.entities.CombineContact.field;

import android.text.TextUtils;

import com.lenovo.ideafriend.entities.CombineContact.model.Data;
import com.lenovo.ideafriend.entities.CombineContact.util.JSONUtil;
import com.lenovo.ideafriend.entities.CombineContact.util.MergeContactUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Field implements Comparable<Field>,Serializable {

    /**
     * Protocol-side type names, stored in mimetype and read from the JSON "t" key; the photo type
     * is spelled "IMAGE".
     */
    public static final String MIMETYPE_NAME         = "NAME";
    public static final String MIMETYPE_EMAIL        = "EMAIL";
    public static final String MIMETYPE_PHONE        = "PHONE";
    public static final String MIMETYPE_ADDRESS      = "ADDRESS";
    public static final String MIMETYPE_EVENT        = "EVENT";
    public static final String MIMETYPE_IM           = "IM";
    public static final String MIMETYPE_NOTES        = "NOTES";
    public static final String MIMETYPE_RELATION     = "RELATION";
    public static final String MIMETYPE_WEBSITES     = "WEBSITES";
    public static final String MIMETYPE_ORGANIZATION = "ORGANIZATION";
    public static final String MIMETYPE_PHOTO        = "IMAGE";
    public static final String MIMETYPE_GROUP        = "GROUP";
    public static final String MIMETYPE_IDENTITY    ="MIMETYPE_IDENTITY";
    public static final String MIMETYPE_NICKNAME     = "NICKNAME";
    public static final String MIMETYPE_SIPADDRESS   = "SIPADDRESS";
    public static final String MIMETYPE_SOCIALNETWORK= "SOCIALNETWORK";

    /**
     * Android MIME types for SIP addresses and social networks, shared by the translation table
     * and the Data factory below.
     */
    public static final String ANDROID_MIMETYPE_X_SIPADDRESS= "vnd.android.cursor.item/sip_address";
    public static final String ANDROID_MIMETYPE_X_SOCIALNETWORK= "vnd.android.cursor.item/socialnetwork";

    /**
     * Placeholder flag for kinds with no type label, and the base default when a Data row gives no
     * usable label.
     */
    public static final String NA_FLAG   = "-1";
    /**
     * Protocol name for Android type id 0, the custom-label case whose text lives in data3;
     * subclasses map it to 0 in their flag tables.
     */
    public static final String FLAG_CUSTOM   = "CUSTOM";

    /**
     * Protocol type name to Android MIME type, used only when writing a Data row; filled in the
     * static block and not changed elsewhere.
     */
    private static final Map<String, String> lenovo2androidMimeType = new HashMap<String, String>();

    private static final long serialVersionUID = 6862062152288332591L;
    static {
        lenovo2androidMimeType.put(MIMETYPE_NAME        , "vnd.android.cursor.item/name");
        lenovo2androidMimeType.put(MIMETYPE_EMAIL       , "vnd.android.cursor.item/email_v2");
        lenovo2androidMimeType.put(MIMETYPE_PHONE       , "vnd.android.cursor.item/phone_v2");
        lenovo2androidMimeType.put(MIMETYPE_ADDRESS     , "vnd.android.cursor.item/postal-address_v2");
        lenovo2androidMimeType.put(MIMETYPE_SIPADDRESS     , ANDROID_MIMETYPE_X_SIPADDRESS);
        lenovo2androidMimeType.put(MIMETYPE_EVENT       , "vnd.android.cursor.item/contact_event");
        lenovo2androidMimeType.put(MIMETYPE_IM          , "vnd.android.cursor.item/im");
        lenovo2androidMimeType.put(MIMETYPE_NICKNAME    , "vnd.android.cursor.item/nickname");
        lenovo2androidMimeType.put(MIMETYPE_NOTES       , "vnd.android.cursor.item/note");
        lenovo2androidMimeType.put(MIMETYPE_SOCIALNETWORK     , ANDROID_MIMETYPE_X_SOCIALNETWORK);
        lenovo2androidMimeType.put(MIMETYPE_RELATION    , "vnd.android.cursor.item/relation");
        lenovo2androidMimeType.put(MIMETYPE_WEBSITES    , "vnd.android.cursor.item/website");
        lenovo2androidMimeType.put(MIMETYPE_ORGANIZATION, "vnd.android.cursor.item/organization");
        lenovo2androidMimeType.put(MIMETYPE_PHOTO       , "vnd.android.cursor.item/photo");
        lenovo2androidMimeType.put(MIMETYPE_GROUP       , "vnd.android.cursor.item/group_membership");
    }

    /**
     * Creates an empty subclass instance for a protocol type name, with flag and value unset; any
     * other value, including null, an empty string or MIMETYPE_IDENTITY, yields null.
     */
    public static Field newInstance(String mimetype) {

        Field field = null;

        if      (Field.MIMETYPE_NAME.equals(mimetype))         field = new StructuredName();
        else if (Field.MIMETYPE_EMAIL.equals(mimetype))        field = new Email();
        else if (Field.MIMETYPE_PHONE.equals(mimetype))        field = new Phone();
        else if (Field.MIMETYPE_ADDRESS.equals(mimetype))      field = new StructuredPostal();
        else if (Field.MIMETYPE_EVENT.equals(mimetype))        field = new Event();
        else if (Field.MIMETYPE_IM.equals(mimetype))           field = new Im();
        else if (Field.MIMETYPE_NOTES.equals(mimetype))        field = new Note();
        else if (Field.MIMETYPE_RELATION.equals(mimetype))     field = new Relation();
        else if (Field.MIMETYPE_WEBSITES.equals(mimetype))     field = new Website();
        else if (Field.MIMETYPE_ORGANIZATION.equals(mimetype)) field = new Organization();
        else if (Field.MIMETYPE_PHOTO.equals(mimetype))        field = new Photo();
        else if (Field.MIMETYPE_GROUP.equals(mimetype))        field = new GroupMembership();
        else if (Field.MIMETYPE_NICKNAME.equals(mimetype))     field = new Nickname();
        else if (Field.MIMETYPE_SIPADDRESS.equals(mimetype))   field = new SipAddress();
        else if (Field.MIMETYPE_SOCIALNETWORK.equals(mimetype))  field = new SocialNetwork();
        return field;
    }

    /**
     * Builds a populated field from a Data row: the subclass is chosen by the Android MIME type,
     * the flag and value hooks run, and then the row's ids and contact attributes are copied.
     * Returns null for a null row or an unrecognised MIME type.
     */
    public static Field newInstance(Data data) {

        Field field = null;

        if (data == null) return field;

        String dataMimeType = data.mimetype;

        if ("vnd.android.cursor.item/name".equals(dataMimeType))                  field = new StructuredName();
        else if ("vnd.android.cursor.item/email_v2".equals(dataMimeType))         field = new Email();
        else if ("vnd.android.cursor.item/phone_v2".equals(dataMimeType))         field = new Phone();
        else if ("vnd.android.cursor.item/postal-address_v2".equals(dataMimeType))field = new StructuredPostal();
        else if ("vnd.android.cursor.item/contact_event".equals(dataMimeType))    field = new Event();
        else if ("vnd.android.cursor.item/im".equals(dataMimeType))               field = new Im();
        else if ("vnd.android.cursor.item/note".equals(dataMimeType))             field = new Note();
        else if ("vnd.android.cursor.item/relation".equals(dataMimeType))         field = new Relation();
        else if ("vnd.android.cursor.item/website".equals(dataMimeType))          field = new Website();
        else if ("vnd.android.cursor.item/organization".equals(dataMimeType))     field = new Organization();
        else if ("vnd.android.cursor.item/photo".equals(dataMimeType))            field = new Photo();
        else if ("vnd.android.cursor.item/group_membership".equals(dataMimeType)) field = new GroupMembership();
        else if ("vnd.android.cursor.item/nickname".equals(dataMimeType))         field = new Nickname();
        else if (ANDROID_MIMETYPE_X_SIPADDRESS.equals(dataMimeType))              field = new SipAddress();
        else if (ANDROID_MIMETYPE_X_SOCIALNETWORK.equals(dataMimeType))           field = new SocialNetwork();
        // Unknown MIME types stop here, so no hook is called on a null field.
        if (field == null) return field;

        // Subclass hooks decide which columns feed flag and value; Organization, for example,
        // reads data1 and data4 into a JSON value.
        field.fetchFlagFromData(data);
        field.fetchValueFromData(data);


        field._id = data._id;
        field.cid = data.raw_contact_id;
        field.starred = data.starred;
        field.custom_ringtone=data.custom_ringtone;
        // Only phone and name rows get a display string: a phone gets the number built from data1,
        // a name gets the contact name from MergeContactUtil, and every other kind keeps null.
        field.displayNameOrPhoneNum = null;
        if ("vnd.android.cursor.item/phone_v2".equals(dataMimeType)) {
            field.displayNameOrPhoneNum = MergeContactUtil.buildPhoneNumber(data.data1);
        } else if ("vnd.android.cursor.item/name".equals(dataMimeType)) {
            field.displayNameOrPhoneNum = MergeContactUtil.getContactName(data);
        }
        field.is_primary=data.is_primary;
        field.is_super_primary=data.is_super_primary;

        return field;
    }

    /**
     * Parses the JSON form: "t" gives the protocol type name, then "f" the flag and "v" the value
     * through the overridable hooks. Ids, starred and ringtone are not read.
     */
    public static Field newInstance(JSONObject jsonfield) {
        Field field = null;

        if (jsonfield == null) return field;

        // optString gives an empty string when "t" is missing, which matches no type and so yields
        // null below.
        String mimetype = jsonfield.optString("t");
        field = newInstance(mimetype);
        if (field == null) return field;

        field.fetchFlagFromJson(jsonfield);
        field.fetchValueFromJson(jsonfield);

        return field;
    }

    /**
     * Converts back to a Data row. Only the flag and value columns, _id, the Android MIME type and
     * the two primary markers are written; cid, starred and custom_ringtone are not copied.
     */
    public Data toData() {

        Data data = new Data();

        flagToData(data);
        valueToData(data);

        data._id = this._id;
        // Translated through the table; a name with no entry, such as MIMETYPE_IDENTITY, falls
        // back to the note MIME type.
        data.mimetype = mimetypeProtocol2Android(this.mimetype);
        data.is_primary=this.is_primary;
        data.is_super_primary=this.is_super_primary;
        return data;
    }

    /**
     * Flag name to Android type id; returning null makes flagToData write the flag as a custom
     * label.
     */
    protected Integer getTypeId(String flagStr) {
        return null;
    }

    /**
     * Public form of the lookup with -1 in place of null; a Phone with flag "MOBILE" gives 2 from
     * its table.
     */
    public int getTypeId() {
        Integer result = getTypeId(flag);
        return result != null ? result : -1;
    }

    /**
     * Android type id to flag name; the base returns null, so fetchFlagFromData falls back to
     * getNullFlagValue for any non-zero id.
     */
    protected String getFlagName(int flagId) {
        return null;
    }

    private static String mimetypeProtocol2Android(String protocol) {
        String androidtype = lenovo2androidMimeType.get(protocol);
        if (androidtype == null) {
            androidtype = "vnd.android.cursor.item/note";
        }
        return androidtype;
    }

    public String mimetype;
    public String flag;
    /**
     * Payload, taken from data1 by default; Organization keeps a JSONObject here and Photo a
     * Base64 string.
     */
    public Object value;

    /**
     * Row id of the Data item; cid below holds the raw contact id it belongs to.
     */
    public long _id;
    public long cid;
    public String sid;
    public int starred;
    public String displayNameOrPhoneNum;
    public String custom_ringtone;
    public int is_primary;
    public int is_super_primary;

    protected void fetchValueFromData(Data data) {
        value = data.data1;
    }

    /**
     * opt returns the raw JSON value, so value may be a String, a number, a JSONObject or null.
     */
    protected void fetchValueFromJson(JSONObject jsonfield) {
        value = jsonfield.opt("v");
    }

    /**
     * Reads the Android type id from data2: 0 means a custom label taken from data3, any other id
     * is named by getFlagName. A missing or non-numeric data2, a null custom label or an id that
     * getFlagName returns null for leaves flag null, and the subclass default applies. For Phone,
     * data2 "2" gives "MOBILE", data2 "0" with data3 "Gym" gives "Gym", and data2 "abc" gives
     * "WORK".
     */
    protected void fetchFlagFromData(Data data) {
        if (data != null && data.data2 != null) {
            try {
                int flagId = Integer.parseInt(data.data2);
                if ( flagId == 0) {
                    this.flag = data.data3;
                } else {
                    this.flag = getFlagName(flagId);
                }
            } catch (Exception e) {}
        }
        // Also covers a parse failure, whose exception is swallowed above.
        if (this.flag == null) {
            this.flag = getNullFlagValue();
        }
    }

    /**
     * Default flag when the row gives none; Phone, Nickname, Organization and Relation return
     * their own labels instead of NA_FLAG.
     */
    protected String getNullFlagValue() {
        return NA_FLAG;
    }

    /**
     * A missing "f" becomes an empty string rather than null, and no subclass default is applied
     * here.
     */
    protected void fetchFlagFromJson(JSONObject jsonField) {
        this.flag = jsonField.optString("f");
    }

    /**
     * Inverse of fetchFlagFromData: a flag with a table id writes that id to data2; a flag the
     * lookup returns null for is written as type 0 with its text in data3, so "Gym" reads back
     * unchanged. For a Phone flag "HOME", data2 becomes "1" and data3 is left as it was.
     */
    protected void flagToData(Data data) {
        Integer flagId = getTypeId(flag);
        if (flagId == null) {
            data.data2 = String.valueOf(0);
            data.data3 = this.flag;
        } else {
            data.data2 = flagId.toString();
        }
    }

    /**
     * Writes the string form of value to data1, keeping null as null; a number value becomes its
     * decimal text.
     */
    protected void valueToData(Data data) {
        data.data1 = (value == null ? null : String.valueOf(value));
    }

    /**
     * Gives an empty string for a null value; JSON values go through the key-sorted form so key
     * order does not affect comparisons.
     */
    @Override
    public String toString() {
        String value_str = "";

        if (this.value == null) return value_str;

        boolean isJson = this.value instanceof JSONObject;

        value_str = isJson ? jsonToChecksumString((JSONObject) value) : String.valueOf(value);

        return value_str;
    }

    /**
     * Holds the first result of jsonToChecksumString for this instance; later calls return it
     * without reading the JSON again.
     */
    private String sortCacheString = null;

    /**
     * Orders by mimetype, then flag, then toString, each compared lexicographically with null read
     * as empty; a null argument sorts before this. Two HOME phones "010-2000" and "0102000"
     * compare equal because Phone.toString keeps only digits.
     */
    @Override
    public int compareTo(Field f) {

        int result = 0;
        if (f == null) {
            result = 1;
        } else {

            String tV = null;
            String fV = null;

            tV = this.mimetype == null ? "" : this.mimetype;
            fV = f.mimetype == null ? "" : f.mimetype;
            if (!tV.equals(fV)) {
                result = tV.compareTo(fV);
                return result;
            }

            tV = this.flag == null ? "" : this.flag;
            fV = f.flag == null ? "" : f.flag;
            if (!tV.equals(fV)) {
                result = tV.compareTo(fV);
                return result;
            }

            tV = this.toString();
            fV = f.toString();
            result = tV.compareTo(fV);
        }

        return result;
    }

    /**
     * Builds a canonical text for a JSON value: keys sorted alphabetically, entries whose string
     * value is empty dropped, each key and value formatted through JSONUtil, joined with commas
     * inside braces. So {"title":"CEO","company":"Acme","dept":""} and
     * {"company":"Acme","title":"CEO"} give the same text.
     */
    protected String jsonToChecksumString (JSONObject json) {

        String checksum = "";

        // A null object gives an empty string; otherwise any cached result is returned without
        // looking at json.
        if (json == null) return checksum;
        else if (sortCacheString != null) return sortCacheString;

        Iterator<String> keys = json.keys();
        StringBuffer string = new StringBuffer("{");

        // Sized from length() so every key fits; keys are copied out because the iterator's order
        // is not defined.
        String[] list = new String[json.length()];
        int counter = 0;
        while (keys.hasNext()) {
            String key = keys.next();
            list[counter++] = key;
        }

        Arrays.sort(list);

        for (int i = 0; i < list.length; i++) {
            String key = list[i];
            String vo = json.optString(key);
            // Empty values count as absent, matching putIfNotEmpty, which never stores them.
            if (vo == null || vo.length() == 0) continue;
            if (string.length() > 1) string.append(',');
            string.append(JSONUtil.quote(key));
            string.append(':');
            string.append(JSONUtil.valueToString(vo));
        }
        string.append('}');
        // Stored so later toString and compareTo calls skip rebuilding.
        sortCacheString = string.toString();
        return sortCacheString;
    }

    /**
     * A missing key adds nothing, since optString gives an empty string for it.
     */
    protected void appendIfNotEmpty(StringBuilder sb, JSONObject json, String key) {
        String n = json.optString(key);
        if (! TextUtils.isEmpty(n)) sb.append(n);
    }

    /**
     * Skips null and empty values so the JSON holds only keys with content.
     */
    protected void putIfNotEmpty(JSONObject json, String key, String value) throws JSONException {
        if (! TextUtils.isEmpty(value)) json.put(key, value);
    }

}
