package devicehost;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the device's contacts2.db: the one SQLite file that the contacts and call log
 * stand-in providers share (as on the device, where the call log lives in the contacts database).
 */
public class HostDb extends SQLiteOpenHelper {
    private static HostDb sInstance;

    /**
     * A URI's conditions (w, with their values in args) and the caller's selection, joined with
     * AND; the caller's values follow the URI's in args. Null when there is no condition.
     */
    static String where(List<String> w, List<String> args, String selection, String[] selectionArgs) {
        if (!TextUtils.isEmpty(selection)) {
            w.add("(" + selection + ")");
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return w.isEmpty() ? null : TextUtils.join(" AND ", w);
    }

    static synchronized HostDb get(Context context) {
        if (sInstance == null) {
            sInstance = new HostDb(context.getApplicationContext());
        }
        return sInstance;
    }

    /** Called by DeviceHost.install(): each host (each test) starts with its own file. */
    static synchronized void reset() {
        if (sInstance != null) {
            sInstance.close();
        }
        sInstance = null;
    }

    private HostDb(Context context) {
        super(context, "host_contacts2.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER,"
                + " account_name TEXT, account_type TEXT, data_set TEXT, sourceid TEXT,"
                + " version INTEGER NOT NULL DEFAULT 1, dirty INTEGER NOT NULL DEFAULT 0,"
                + " deleted INTEGER NOT NULL DEFAULT 0, aggregation_mode INTEGER NOT NULL DEFAULT 0,"
                + " display_name TEXT, display_name_alt TEXT, display_name_source INTEGER NOT NULL DEFAULT 0,"
                + " phonetic_name TEXT, sort_key TEXT, sort_key_alt TEXT,"
                + " starred INTEGER NOT NULL DEFAULT 0, times_contacted INTEGER NOT NULL DEFAULT 0,"
                + " last_time_contacted INTEGER, custom_ringtone TEXT, send_to_voicemail INTEGER NOT NULL DEFAULT 0,"
                + " is_profile INTEGER NOT NULL DEFAULT 0,"
                + " indicate_phone_or_sim_contact INTEGER NOT NULL DEFAULT -1,"
                + " index_in_sim INTEGER NOT NULL DEFAULT -1, is_sdn_contact INTEGER NOT NULL DEFAULT 0,"
                + " timestamp INTEGER)");
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, name_raw_contact_id INTEGER,"
                + " photo_id INTEGER, photo_file_id INTEGER, custom_ringtone TEXT,"
                + " send_to_voicemail INTEGER NOT NULL DEFAULT 0, times_contacted INTEGER NOT NULL DEFAULT 0,"
                + " last_time_contacted INTEGER, starred INTEGER NOT NULL DEFAULT 0,"
                + " has_phone_number INTEGER NOT NULL DEFAULT 0, has_email INTEGER NOT NULL DEFAULT 0,"
                + " lookup TEXT, contact_last_updated_timestamp INTEGER,"
                + " indicate_phone_or_sim_contact INTEGER NOT NULL DEFAULT -1,"
                + " index_in_sim INTEGER NOT NULL DEFAULT -1, is_sdn_contact INTEGER NOT NULL DEFAULT 0,"
                + " is_profile INTEGER NOT NULL DEFAULT 0)");
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL,"
                + " is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0,"
                + " data_version INTEGER NOT NULL DEFAULT 0, min_match TEXT,"
                + " is_additional_number INTEGER NOT NULL DEFAULT 0");
        for (int i = 1; i <= 15; i++) {
            data.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
        }
        for (int i = 1; i <= 4; i++) {
            data.append(", data_sync").append(i).append(" TEXT");
        }
        db.execSQL(data.append(")").toString());
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                + " account_name TEXT, account_type TEXT, data_set TEXT, sourceid TEXT, notes TEXT,"
                + " system_id TEXT, version INTEGER NOT NULL DEFAULT 1, dirty INTEGER NOT NULL DEFAULT 0,"
                + " deleted INTEGER NOT NULL DEFAULT 0, group_visible INTEGER NOT NULL DEFAULT 1,"
                + " should_sync INTEGER NOT NULL DEFAULT 1, auto_add INTEGER NOT NULL DEFAULT 0,"
                + " favorites INTEGER NOT NULL DEFAULT 0, group_is_read_only INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
                + " presentation INTEGER NOT NULL DEFAULT 1, date INTEGER, duration INTEGER,"
                + " data_usage INTEGER, type INTEGER, features INTEGER NOT NULL DEFAULT 0,"
                + " subscription_component_name TEXT, subscription_id TEXT, new INTEGER, name TEXT,"
                + " numbertype INTEGER, numberlabel TEXT, countryiso TEXT, voicemail_uri TEXT,"
                + " is_read INTEGER, geocoded_location TEXT, lookup_uri TEXT, matched_number TEXT,"
                + " normalized_number TEXT, photo_id INTEGER NOT NULL DEFAULT 0, photo_uri TEXT,"
                + " formatted_number TEXT, transcription TEXT, last_modified INTEGER,"
                + " simid INTEGER NOT NULL DEFAULT -1, vtcall INTEGER NOT NULL DEFAULT 0,"
                + " ip_prefix TEXT, raw_contact_id INTEGER, data_id INTEGER, min_match TEXT)");

        // Photo URIs, presence and status columns are always NULL and in_visible_group is always 1
        // here. phonebook_label is just the uppercased first character of sort_key. The device's
        // provider fills these from photos, presence data, group visibility and a locale-aware
        // index.
        String contactCols = "c._id AS _id, c.name_raw_contact_id, c.photo_id, c.photo_file_id,"
                + " NULL AS photo_uri, NULL AS photo_thumb_uri, c.custom_ringtone, c.send_to_voicemail,"
                + " c.times_contacted, c.last_time_contacted, c.starred, c.has_phone_number, c.lookup,"
                + " c.contact_last_updated_timestamp, c.indicate_phone_or_sim_contact, c.index_in_sim,"
                + " c.is_sdn_contact, c.is_profile AS is_user_profile, 1 AS in_visible_group,"
                + " 0 AS in_default_directory, n.display_name, n.display_name_alt,"
                + " n.display_name_source, n.phonetic_name, n.sort_key, n.sort_key_alt,"
                + " NULL AS contact_presence, NULL AS contact_chat_capability, NULL AS contact_status,"
                + " NULL AS contact_status_ts, NULL AS contact_status_res_package,"
                + " NULL AS contact_status_label, NULL AS contact_status_icon,"
                + " substr(upper(n.sort_key), 1, 1) AS phonebook_label";
        db.execSQL("CREATE VIEW view_contacts AS SELECT " + contactCols
                + " FROM contacts c LEFT JOIN raw_contacts n ON n._id = c.name_raw_contact_id");
        db.execSQL("CREATE VIEW view_data AS SELECT d._id AS _id, d.raw_contact_id, d.mimetype,"
                + " d.is_primary, d.is_super_primary, d.data_version, d.min_match,"
                + " d.is_additional_number, d.data1, d.data2, d.data3, d.data4, d.data5, d.data6, d.data7, d.data8, d.data9,"
                + " d.data10, d.data11, d.data12, d.data13, d.data14, d.data15,"
                + " d.data_sync1, d.data_sync2, d.data_sync3, d.data_sync4,"
                + " r.contact_id, r.account_name, r.account_type, r.data_set, r.sourceid, r.version,"
                + " r.dirty, r.deleted, r.aggregation_mode, r.is_profile, 0 AS is_read_only,"
                + " c.display_name, c.display_name_alt, c.display_name_source, c.phonetic_name,"
                + " c.sort_key, c.sort_key_alt, c.photo_id, c.photo_uri, c.photo_thumb_uri,"
                + " c.lookup, c.starred, c.has_phone_number, c.times_contacted,"
                + " c.last_time_contacted, c.custom_ringtone, c.send_to_voicemail,"
                + " c.in_visible_group, c.name_raw_contact_id, c.indicate_phone_or_sim_contact,"
                + " c.index_in_sim, c.is_sdn_contact, c.contact_presence, c.contact_status,"
                + " c.contact_chat_capability, c.phonebook_label,"
                + " CASE WHEN d.mimetype = 'vnd.android.cursor.item/group_membership'"
                + " THEN (SELECT g.sourceid FROM groups g WHERE g._id = d.data1) END AS group_sourceid"
                + " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id"
                + " JOIN view_contacts c ON c._id = r.contact_id");
        // Each call with the contact whose phone number matches it (MediaTek's callsjoindataview).
        db.execSQL("CREATE VIEW view_calls_join_data AS SELECT c._id AS _id, c.number, c.date,"
                + " c.duration, c.type, c.countryiso, c.geocoded_location, c.simid, c.vtcall,"
                + " c.is_read, c.ip_prefix, c.new, c.voicemail_uri, c.name, c.numbertype,"
                + " c.numberlabel, c.presentation, c.features, c.formatted_number,"
                + " c.normalized_number, c.matched_number, c.lookup_uri, c.subscription_id,"
                + " c.subscription_component_name, c.data_usage, c.transcription, c.last_modified,"
                + " d.contact_id, d.display_name, d.data2, d.data3, d.lookup, d.photo_id,"
                + " d.photo_uri, d.indicate_phone_or_sim_contact, d.sort_key,"
                + " d.raw_contact_id AS raw_contact_id, d._id AS data_id"
                + " FROM calls c LEFT JOIN view_data d ON d._id = (SELECT p._id FROM data p"
                + " WHERE p.mimetype = 'vnd.android.cursor.item/phone_v2'"
                + " AND p.min_match = c.min_match ORDER BY p._id LIMIT 1)");
        // the device's phone_lookup index over the phone numbers, which the app's own SQL joins
        db.execSQL("CREATE VIEW phone_lookup AS SELECT _id AS data_id, raw_contact_id,"
                + " data4 AS normalized_number, min_match FROM data"
                + " WHERE mimetype = 'vnd.android.cursor.item/phone_v2'");
        db.execSQL("CREATE VIEW view_groups AS SELECT g.*, (SELECT count(DISTINCT r.contact_id)"
                + " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id"
                + " WHERE d.mimetype = 'vnd.android.cursor.item/group_membership'"
                + " AND d.data1 = g._id) AS summ_count,"
                + " (SELECT count(DISTINCT r.contact_id) FROM data d"
                + " JOIN raw_contacts r ON r._id = d.raw_contact_id JOIN contacts c ON c._id = r.contact_id"
                + " WHERE d.mimetype = 'vnd.android.cursor.item/group_membership'"
                + " AND d.data1 = g._id AND c.has_phone_number = 1) AS summ_phones"
                + " FROM groups g");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
