/*
 * Declares string constants for app scenes: an SMS search action, the "app_scene" key with values
 * naming contact screens (dial, list, detail, personal center, SMS list, SMS content), and keys
 * for a contact's name, id and phone number.
 */
package com.lenovo.levoice.appscene;

public class Constant {
    public static final String ACTION_SEARCH_SMS = "com.lenovo.levoice.voicecontact.ACTION_SEARCH_SMS";
    public static final String APP_SCENE_KEY = "app_scene";
    public static final String CONTACT_DIAL_VALUE = "contact_dial";
    public static final String CONTACT_CONTACTLIST_VALUE = "contact_contactlist";
    public static final String CONTACT_CONTACTDETAIL_VALUE = "contact_contactdetail";
    public static final String CONTACT_PERSONALCENTER_VALUE = "contact_personalcenter";
    public static final String CONTACT_SMSLIST_VALUE = "contact_smslist";
    public static final String CONTACT_SMSCONTENT_VALUE = "contact_smscontent";

    public static final String CONTACT_NAME_KEY = "contact_name_key";
    public static final String CONTACT_ID_KEY = "contact_id_key";
    public static final String CONTACT_PHONENUMBER_KEY = "phonenumber_key";
}
