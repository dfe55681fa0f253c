package devicehost;

import android.content.ContentProvider;
import android.content.res.AssetFileDescriptor;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's contacts provider (authority com.android.contacts): raw contacts, data
 * (with mimetype), contacts (one per raw contact until joined through aggregation exceptions),
 * raw contact entities, groups, phone lookup, filters and the profile,
 * kept in SQLite (HostDb) with the MediaTek columns the program reads
 * (indicate_phone_or_sim_contact, index_in_sim, is_sdn_contact).
 */
public class ContactsStandIn extends ContentProvider {
    private static final int RAW_CONTACTS = 1, RAW_CONTACT_ID = 2, DATA = 3, DATA_ID = 4,
            PHONES = 5, PHONE_ID = 6, PHONES_FILTER = 7, EMAILS = 8, EMAILS_FILTER = 9,
            CONTACTS = 10, CONTACT_ID = 11, CONTACTS_FILTER = 12, CONTACT_DATA = 13,
            GROUPS = 14, GROUP_ID = 15, GROUPS_SUMMARY = 16, PHONE_LOOKUP = 17,
            PROFILE = 18, PROFILE_RAW_CONTACTS = 19, PROFILE_DATA = 20, PHONE_EMAIL = 21,
            CONTACT_LOOKUP = 22, EMAILS_LOOKUP = 23, RAW_CONTACT_ENTITY = 24, CONTACT_ENTITIES = 25,
            AGGREGATION_EXCEPTIONS = 26, AS_VCARD = 27, CONTACT_LOOKUP_ENTITIES = 28;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(a, "raw_contacts/#", RAW_CONTACT_ID);
        MATCHER.addURI(a, "raw_contacts/#/entity", RAW_CONTACT_ENTITY);
        MATCHER.addURI(a, "contacts/#/entities", CONTACT_ENTITIES);
        MATCHER.addURI(a, "aggregation_exceptions", AGGREGATION_EXCEPTIONS);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "data/#", DATA_ID);
        MATCHER.addURI(a, "data/phones", PHONES);
        MATCHER.addURI(a, "data/phones/#", PHONE_ID);
        MATCHER.addURI(a, "data/phones/filter", PHONES_FILTER);
        MATCHER.addURI(a, "data/phones/filter/*", PHONES_FILTER);
        MATCHER.addURI(a, "data/emails", EMAILS);
        MATCHER.addURI(a, "data/emails/filter", EMAILS_FILTER);
        MATCHER.addURI(a, "data/emails/filter/*", EMAILS_FILTER);
        MATCHER.addURI(a, "data/emails/lookup/*", EMAILS_LOOKUP);
        MATCHER.addURI(a, "data/phone_email", PHONE_EMAIL);
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "contacts/#", CONTACT_ID);
        MATCHER.addURI(a, "contacts/#/data", CONTACT_DATA);
        MATCHER.addURI(a, "contacts/filter", CONTACTS_FILTER);
        MATCHER.addURI(a, "contacts/filter/*", CONTACTS_FILTER);
        MATCHER.addURI(a, "contacts/lookup/*", CONTACT_LOOKUP);
        MATCHER.addURI(a, "contacts/as_vcard/*", AS_VCARD);
        MATCHER.addURI(a, "contacts/lookup/*/#", CONTACT_LOOKUP);
        MATCHER.addURI(a, "contacts/lookup/*/#/entities", CONTACT_LOOKUP_ENTITIES);
        MATCHER.addURI(a, "groups", GROUPS);
        MATCHER.addURI(a, "groups/#", GROUP_ID);
        MATCHER.addURI(a, "groups_summary", GROUPS_SUMMARY);
        MATCHER.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(a, "profile", PROFILE);
        MATCHER.addURI(a, "profile/raw_contacts", PROFILE_RAW_CONTACTS);
        MATCHER.addURI(a, "profile/data", PROFILE_DATA);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private SQLiteDatabase db() {
        return HostDb.get(getContext()).getWritableDatabase();
    }

    /** A contact's vCard (contacts/as_vcard/LOOKUP): its name, numbers and e-mails. */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != AS_VCARD) {
            throw new FileNotFoundException(uri.toString());
        }
        // Writes only FN, TEL and EMAIL lines in a 2.1 card, whereas the device's provider
        // composes a full vCard with N, type parameters and other data kinds.
        StringBuilder card = new StringBuilder("BEGIN:VCARD\r\nVERSION:2.1\r\n");
        Cursor c = db().rawQuery("SELECT d.mimetype, d.data1 FROM data d"
                + " JOIN raw_contacts r ON r._id = d.raw_contact_id"
                + " JOIN contacts c ON c._id = r.contact_id WHERE c.lookup = ?",
                new String[] { uri.getLastPathSegment() });
        try {
            while (c.moveToNext()) {
                String field = StructuredName.CONTENT_ITEM_TYPE.equals(c.getString(0)) ? "FN"
                        : Phone.CONTENT_ITEM_TYPE.equals(c.getString(0)) ? "TEL"
                        : Email.CONTENT_ITEM_TYPE.equals(c.getString(0)) ? "EMAIL" : null;
                if (field != null) {
                    card.append(field).append(':').append(c.getString(1)).append("\r\n");
                }
            }
        } finally {
            c.close();
        }
        try {
            File file = File.createTempFile("contact", ".vcf", getContext().getCacheDir());
            Files.write(file.toPath(), card.append("END:VCARD\r\n").toString().getBytes("UTF-8"));
            return new AssetFileDescriptor(ParcelFileDescriptor.open(file,
                    ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
        case CONTACTS: return ContactsContract.Contacts.CONTENT_TYPE;
        case CONTACT_ID: case CONTACT_LOOKUP: return ContactsContract.Contacts.CONTENT_ITEM_TYPE;
        case RAW_CONTACTS: return ContactsContract.RawContacts.CONTENT_TYPE;
        case RAW_CONTACT_ID: return ContactsContract.RawContacts.CONTENT_ITEM_TYPE;
        case PHONES: return Phone.CONTENT_TYPE;
        case PHONE_ID: return Phone.CONTENT_ITEM_TYPE;
        case AS_VCARD: return "text/x-vcard";
        case DATA_ID: {
            Cursor c = db().rawQuery("SELECT mimetype FROM data WHERE _id = ?",
                    new String[] { uri.getLastPathSegment() });
            try {
                return c.moveToFirst() ? c.getString(0) : null;
            } finally {
                c.close();
            }
        }
        default: return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String table;
        List<String> where = new ArrayList<String>();
        List<String> args = new ArrayList<String>();
        String groupBy = null;
        String[] proj = projection;
        switch (MATCHER.match(uri)) {
        case RAW_CONTACTS: table = "raw_contacts"; where.add("is_profile = 0"); break;
        case RAW_CONTACT_ID: table = "raw_contacts"; idClause(uri, "_id", where, args); break;
        case PROFILE_RAW_CONTACTS: table = "raw_contacts"; where.add("is_profile = 1"); break;
        case DATA: table = "view_data"; where.add("is_profile = 0"); break;
        case DATA_ID: table = "view_data"; idClause(uri, "_id", where, args); break;
        case PROFILE_DATA: table = "view_data"; where.add("is_profile = 1"); break;
        case PHONES: case PHONE_ID: case PHONES_FILTER:
            table = "view_data";
            where.add("mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
            where.add("is_profile = 0");
            if (MATCHER.match(uri) == PHONE_ID) {
                idClause(uri, "_id", where, args);
            } else if (MATCHER.match(uri) == PHONES_FILTER) {
                filterClause(uri, true, where, args);
            }
            break;
        case EMAILS: case EMAILS_FILTER: case EMAILS_LOOKUP:
            table = "view_data";
            where.add("mimetype = '" + Email.CONTENT_ITEM_TYPE + "'");
            if (MATCHER.match(uri) == EMAILS_FILTER) {
                filterClause(uri, false, where, args);
            } else if (MATCHER.match(uri) == EMAILS_LOOKUP) {
                where.add("data1 = ?");
                args.add(uri.getLastPathSegment());
            }
            break;
        case PHONE_EMAIL:
            table = "view_data";
            where.add("mimetype IN ('" + Phone.CONTENT_ITEM_TYPE + "', '" + Email.CONTENT_ITEM_TYPE + "')");
            break;
        case CONTACTS: table = "view_contacts"; where.add("is_user_profile = 0"); break;
        case CONTACT_ID: table = "view_contacts"; idClause(uri, "_id", where, args); break;
        case CONTACT_LOOKUP: {
            table = "view_contacts";
            List<String> seg = uri.getPathSegments();
            // When an id follows the lookup key, only the id is used; the device's provider also
            // checks the key and falls back to it when the id does not match.
            if (seg.size() > 3) {
                where.add("_id = ?");
                args.add(seg.get(3));
            } else {
                where.add("lookup = ?");
                args.add(seg.get(2));
            }
            break;
        }
        case CONTACT_DATA:
            table = "view_data";
            where.add("contact_id = ?");
            args.add(uri.getPathSegments().get(1));
            break;
        case RAW_CONTACT_ENTITY: case CONTACT_ENTITIES: case CONTACT_LOOKUP_ENTITIES:
            // One row per data row (raw contact columns repeated), named as the entity names them.
            table = "(SELECT raw_contact_id AS _id, _id AS data_id, raw_contact_id, mimetype,"
                    + " is_primary, is_super_primary, data_version, data1, data2, data3, data4,"
                    + " data5, data6, data7, data8, data9, data10, data11, data12, data13, data14,"
                    + " data15, data_sync1, data_sync2, data_sync3, data_sync4, contact_id,"
                    + " account_name, account_type, data_set, sourceid, version, dirty, deleted,"
                    + " display_name, starred, lookup, photo_id, indicate_phone_or_sim_contact,"
                    + " index_in_sim FROM view_data)";
            where.add(MATCHER.match(uri) == RAW_CONTACT_ENTITY ? "raw_contact_id = ?" : "contact_id = ?");
            args.add(uri.getPathSegments().get(MATCHER.match(uri) == CONTACT_LOOKUP_ENTITIES ? 3 : 1));
            break;
        case CONTACTS_FILTER: {
            table = "view_contacts";
            where.add("is_user_profile = 0");
            String filter = uri.getPathSegments().size() > 2 ? uri.getLastPathSegment() : "";
            if (!TextUtils.isEmpty(filter)) {
                where.add("(display_name LIKE ? OR _id IN (SELECT contact_id FROM view_data"
                        + " WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "' AND data1 LIKE ?))");
                args.add("%" + filter + "%");
                args.add("%" + filter + "%");
            }
            break;
        }
        case GROUPS: case GROUPS_SUMMARY: table = "view_groups"; break;
        case GROUP_ID: table = "view_groups"; idClause(uri, "_id", where, args); break;
        case PHONE_LOOKUP: {
            table = "view_data";
            where.add("mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
            where.add("min_match = ?");
            args.add(PhoneNumberUtils.toCallerIDMinMatch(uri.getLastPathSegment()));
            proj = phoneLookupProjection(projection);
            break;
        }
        case PROFILE: table = "view_contacts"; where.add("is_user_profile = 1"); break;
        default:
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        String w = HostDb.where(where, args, selection, selectionArgs);
        String limit = uri.getQueryParameter("limit");
        Cursor c = db().query(table, proj, w,
                args.toArray(new String[args.size()]), groupBy, null, sortOrder, limit);
        c.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
        return c;
    }

    /** PhoneLookup names the contact id _id and the number "number"; data rows name them otherwise. */
    private static String[] phoneLookupProjection(String[] projection) {
        String[] names = projection != null ? projection : new String[] { "_id", "display_name",
                "lookup", "number", "type", "label", "normalized_number", "photo_id", "starred" };
        String[] out = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            String n = names[i];
            if ("_id".equals(n)) out[i] = "contact_id AS _id";
            else if ("number".equals(n)) out[i] = "data1 AS number";
            else if ("type".equals(n)) out[i] = "data2 AS type";
            else if ("label".equals(n)) out[i] = "data3 AS label";
            else if ("normalized_number".equals(n)) out[i] = "data4 AS normalized_number";
            else if ("data_id".equals(n)) out[i] = "_id AS data_id";
            else out[i] = n;
        }
        return out;
    }

    private static void idClause(Uri uri, String column, List<String> where, List<String> args) {
        where.add(column + " = ?");
        args.add(uri.getLastPathSegment());
    }

    private static void filterClause(Uri uri, boolean phone, List<String> where, List<String> args) {
        List<String> seg = uri.getPathSegments();
        String filter = seg.size() > 3 ? seg.get(3) : "";
        if (TextUtils.isEmpty(filter)) {
            return;
        }
        if (phone) {
            String digits = PhoneNumberUtils.stripSeparators(filter);
            where.add("(display_name LIKE ? OR data1 LIKE ? OR data4 LIKE ?)");
            args.add("%" + filter + "%");
            args.add("%" + digits + "%");
            args.add("%" + digits + "%");
        } else {
            where.add("(display_name LIKE ? OR data1 LIKE ?)");
            args.add("%" + filter + "%");
            args.add(filter + "%");
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = db();
        ContentValues v = new ContentValues(values);
        Uri result;
        switch (MATCHER.match(uri)) {
        case RAW_CONTACTS: case PROFILE_RAW_CONTACTS: {
            boolean profile = MATCHER.match(uri) == PROFILE_RAW_CONTACTS;
            long id = nextId(db, "raw_contacts", profile);
            v.put("_id", id);
            v.put("is_profile", profile ? 1 : 0);
            if (!v.containsKey("contact_id")) {
                v.put("contact_id", id);
            }
            v.put("timestamp", System.currentTimeMillis());
            db.insertOrThrow("raw_contacts", null, v);
            ContentValues c = new ContentValues();
            c.put("_id", v.getAsLong("contact_id"));
            c.put("name_raw_contact_id", id);
            c.put("lookup", "0r" + id);
            c.put("is_profile", profile ? 1 : 0);
            for (String k : new String[] { "starred", "custom_ringtone", "send_to_voicemail",
                    "indicate_phone_or_sim_contact", "index_in_sim", "is_sdn_contact" }) {
                if (v.containsKey(k)) {
                    c.put(k, v.getAsString(k));
                }
            }
            c.put("contact_last_updated_timestamp", System.currentTimeMillis());
            db.insertWithOnConflict("contacts", null, c, SQLiteDatabase.CONFLICT_IGNORE);
            result = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, id);
            break;
        }
        case DATA: case PROFILE_DATA: {
            prepareData(v);
            long id = db.insertOrThrow("data", null, v);
            refreshRawContact(db, v.getAsLong("raw_contact_id"));
            result = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
            break;
        }
        case GROUPS: {
            long id = db.insertOrThrow("groups", null, v);
            result = ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, id);
            break;
        }
        default:
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        notifyChange(uri);
        return result;
    }

    /**
     * Keeps the numbers' match keys the way the device's provider keeps them, and builds a
     * structured name's display name from its parts (prefix, given, middle, family, suffix) when
     * none is given.
     */
    private static void prepareData(ContentValues v) {
        // Parts are joined with spaces in one fixed order, whereas the device's provider orders
        // them by the name's style, for example family name first for Chinese names.
        if (StructuredName.CONTENT_ITEM_TYPE.equals(v.getAsString("mimetype"))
                && TextUtils.isEmpty(v.getAsString("data1"))) {
            StringBuilder name = new StringBuilder();
            for (String part : new String[] { "data4", "data2", "data5", "data3", "data6" }) {
                if (!TextUtils.isEmpty(v.getAsString(part))) {
                    name.append(name.length() > 0 ? " " : "").append(v.getAsString(part));
                }
            }
            if (name.length() > 0) {
                v.put("data1", name.toString());
            }
        }
        if (Phone.CONTENT_ITEM_TYPE.equals(v.getAsString("mimetype")) && v.containsKey("data1")) {
            String number = v.getAsString("data1");
            v.put("min_match", PhoneNumberUtils.toCallerIDMinMatch(number));
            if (!v.containsKey("data4") && number != null) {
                v.put("data4", PhoneNumberUtils.normalizeNumber(number));
            }
        }
    }

    private static long nextId(SQLiteDatabase db, String table, boolean profile) {
        long min = ContactsContract.Profile.MIN_ID;
        long max = DatabaseUtils.longForQuery(db, "SELECT ifnull(max(_id), 0) FROM " + table
                + (profile ? " WHERE _id >= " + min : " WHERE _id < " + min), null);
        return profile ? Math.max(max + 1, min) : max + 1;
    }

    /** Display name, sort key and the has-number flag follow the raw contact's data. */
    private static void refreshRawContact(SQLiteDatabase db, Long rawId) {
        if (rawId == null) {
            return;
        }
        String id = String.valueOf(rawId);
        String name = null;
        Cursor c = db.rawQuery("SELECT mimetype, data1 FROM data WHERE raw_contact_id = ?"
                + " ORDER BY CASE mimetype WHEN ? THEN 0 WHEN ? THEN 1 ELSE 2 END, _id",
                new String[] { id, StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE });
        try {
            // Only a structured name, phone or e-mail can supply the display name, and sort keys
            // simply copy it; the device's provider also uses nicknames and organizations and
            // builds locale-aware sort keys.
            if (c.moveToFirst() && (StructuredName.CONTENT_ITEM_TYPE.equals(c.getString(0))
                    || Phone.CONTENT_ITEM_TYPE.equals(c.getString(0))
                    || Email.CONTENT_ITEM_TYPE.equals(c.getString(0)))) {
                name = c.getString(1);
            }
        } finally {
            c.close();
        }
        if (name != null) {
            db.execSQL("UPDATE raw_contacts SET display_name = ?, display_name_alt = ?, sort_key = ?,"
                    + " sort_key_alt = ? WHERE _id = ?", new Object[] { name, name, name, name, rawId });
        }
        db.execSQL("UPDATE contacts SET has_phone_number = EXISTS (SELECT 1 FROM data d"
                + " JOIN raw_contacts r ON r._id = d.raw_contact_id WHERE r.contact_id = contacts._id"
                + " AND d.mimetype = ?), has_email = EXISTS (SELECT 1 FROM data d"
                + " JOIN raw_contacts r ON r._id = d.raw_contact_id WHERE r.contact_id = contacts._id"
                + " AND d.mimetype = ?), contact_last_updated_timestamp = ?"
                + " WHERE _id = (SELECT contact_id FROM raw_contacts WHERE _id = ?)",
                new Object[] { Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE,
                        System.currentTimeMillis(), rawId });
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = db();
        ContentValues v = new ContentValues(values);
        int count;
        switch (MATCHER.match(uri)) {
        case RAW_CONTACTS: case RAW_CONTACT_ID:
            count = db.update("raw_contacts", v, where(uri, selection), args(uri, selectionArgs));
            break;
        case DATA: case DATA_ID: case PHONES: case PHONE_ID: {
            prepareData(v);
            List<Long> raws = rawIds(db, "data", where(uri, selection), args(uri, selectionArgs));
            count = db.update("data", v, where(uri, selection), args(uri, selectionArgs));
            for (Long r : raws) {
                refreshRawContact(db, r);
            }
            break;
        }
        case CONTACTS: case CONTACT_ID:
            count = db.update("contacts", v, where(uri, selection), args(uri, selectionArgs));
            ContentValues raw = new ContentValues();
            for (String k : new String[] { "starred", "custom_ringtone", "send_to_voicemail",
                    "times_contacted", "last_time_contacted" }) {
                if (v.containsKey(k)) {
                    raw.put(k, v.getAsString(k));
                }
            }
            if (raw.size() > 0) {
                db.update("raw_contacts", raw, "contact_id IN (SELECT _id FROM contacts WHERE "
                        + where(uri, selection) + ")", args(uri, selectionArgs));
            }
            break;
        case CONTACT_LOOKUP: {
            Uri contact = lookedUpContact(uri);
            return contact == null ? 0 : update(contact, values, selection, selectionArgs);
        }
        case GROUPS: case GROUP_ID:
            count = db.update("groups", v, where(uri, selection), args(uri, selectionArgs));
            break;
        case AGGREGATION_EXCEPTIONS:
            // TYPE_AUTOMATIC, and pairs already in the requested state, change nothing and count 0
            // here; the device's provider stores the exception and aggregates again.
            count = aggregate(db, v.getAsInteger("type"), v.getAsLong("raw_contact_id1"),
                    v.getAsLong("raw_contact_id2"));
            break;
        default:
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /**
     * Keep together: the second raw contact joins the first one's contact. Keep separate: the
     * second raw contact gets a contact of its own again.
     */
    private static int aggregate(SQLiteDatabase db, Integer type, Long raw1, Long raw2) {
        if (type == null || raw1 == null || raw2 == null) {
            return 0;
        }
        long contact1 = DatabaseUtils.longForQuery(db,
                "SELECT contact_id FROM raw_contacts WHERE _id = ?", new String[] { raw1.toString() });
        long contact2 = DatabaseUtils.longForQuery(db,
                "SELECT contact_id FROM raw_contacts WHERE _id = ?", new String[] { raw2.toString() });
        if (type == ContactsContract.AggregationExceptions.TYPE_KEEP_TOGETHER && contact1 != contact2) {
            db.execSQL("UPDATE raw_contacts SET contact_id = ? WHERE contact_id = ?",
                    new Object[] { contact1, contact2 });
            db.delete("contacts", "_id = ?", new String[] { String.valueOf(contact2) });
        } else if (type == ContactsContract.AggregationExceptions.TYPE_KEEP_SEPARATE
                && contact1 == contact2) {
            long id = DatabaseUtils.longForQuery(db, "SELECT max(_id) + 1 FROM contacts WHERE _id < "
                    + ContactsContract.Profile.MIN_ID, null);
            db.execSQL("UPDATE raw_contacts SET contact_id = ? WHERE _id = ?", new Object[] { id, raw2 });
            db.execSQL("INSERT INTO contacts (_id, name_raw_contact_id, lookup, starred,"
                    + " indicate_phone_or_sim_contact, index_in_sim, is_sdn_contact)"
                    + " SELECT ?, _id, '0r' || _id, starred, indicate_phone_or_sim_contact,"
                    + " index_in_sim, is_sdn_contact FROM raw_contacts WHERE _id = ?",
                    new Object[] { id, raw2 });
        } else {
            return 0;
        }
        refreshRawContact(db, raw1);
        refreshRawContact(db, raw2);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = db();
        int count;
        switch (MATCHER.match(uri)) {
        case RAW_CONTACTS: case RAW_CONTACT_ID: {
            String w = where(uri, selection);
            String[] a = args(uri, selectionArgs);
            // Rows are removed at once, whereas the device's provider marks raw contacts of synced
            // accounts as deleted when the caller is not a sync adapter.
            db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE " + w + ")", a);
            count = db.delete("raw_contacts", w, a);
            db.delete("contacts", "_id NOT IN (SELECT contact_id FROM raw_contacts)", null);
            break;
        }
        case CONTACTS: case CONTACT_ID: {
            String w = where(uri, selection);
            String[] a = args(uri, selectionArgs);
            db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE contact_id IN"
                    + " (SELECT _id FROM contacts WHERE " + w + "))", a);
            db.delete("raw_contacts", "contact_id IN (SELECT _id FROM contacts WHERE " + w + ")", a);
            count = db.delete("contacts", w, a);
            break;
        }
        case DATA: case DATA_ID: {
            List<Long> raws = rawIds(db, "data", where(uri, selection), args(uri, selectionArgs));
            count = db.delete("data", where(uri, selection), args(uri, selectionArgs));
            for (Long r : raws) {
                refreshRawContact(db, r);
            }
            break;
        }
        case CONTACT_LOOKUP: {
            Uri contact = lookedUpContact(uri);
            return contact == null ? 0 : delete(contact, selection, selectionArgs);
        }
        case GROUPS: case GROUP_ID: {
            String w = where(uri, selection);
            String[] a = args(uri, selectionArgs);
            db.delete("data", "mimetype = 'vnd.android.cursor.item/group_membership' AND data1 IN"
                    + " (SELECT _id FROM groups WHERE " + w + ")", a);
            count = db.delete("groups", w, a);
            break;
        }
        default:
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    private static List<Long> rawIds(SQLiteDatabase db, String table, String where, String[] args) {
        List<Long> ids = new ArrayList<Long>();
        Cursor c = db.query(true, table, new String[] { "raw_contact_id" }, where, args, null, null,
                null, null);
        try {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }

    /** For an item uri (…/#) the id joins the caller's selection. */
    /** As the platform's provider: the contact a lookup URI finds (its contact URI), or null. */
    private Uri lookedUpContact(Uri uri) {
        Cursor c = query(uri, new String[] { "_id" }, null, null, null);
        try {
            return c != null && c.moveToFirst()
                    ? ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, c.getLong(0)) : null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private static String where(Uri uri, String selection) {
        String id = itemId(uri);
        if (id == null) {
            return TextUtils.isEmpty(selection) ? "1" : selection;
        }
        return TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        String id = itemId(uri);
        if (id == null) {
            return selectionArgs;
        }
        List<String> a = new ArrayList<String>();
        a.add(id);
        if (selectionArgs != null) {
            for (String s : selectionArgs) {
                a.add(s);
            }
        }
        return a.toArray(new String[a.size()]);
    }

    private static String itemId(Uri uri) {
        switch (MATCHER.match(uri)) {
        case RAW_CONTACT_ID: case DATA_ID: case PHONE_ID: case CONTACT_ID: case GROUP_ID:
            return uri.getLastPathSegment();
        default:
            return null;
        }
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null, false);
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null, false);
    }
}
