/*
 * Keeps the first SIM's records as rows of TelephonyDb's adn table, stored in the columns idx,
 * name and anrs. Projections map index, tag and additionalNumber onto them, and update and delete
 * selections map index and tag. A new record takes the lowest free index from 1 up, and the size
 * is fixed at CAPACITY, where a real card reports its own.
 */
package devicehost;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * Stand-in for the SIM phone book provider (authority icc): the ADN records of the one SIM (slot
 * 0: adn, adn1) kept in TelephonyDb, columns index, name, number, emails, additionalNumber / anrs
 * and groupIds; the card holds CAPACITY records. The second slot (adn2, adn_sub2) has no card.
 */
public class IccStandIn extends ContentProvider {
    public static final int CAPACITY = 250;

    @Override
    public boolean onCreate() {
        return true;
    }

    private SQLiteDatabase db() {
        return TelephonyDb.get(getContext()).getWritableDatabase();
    }

    private static boolean isFirstSim(Uri uri) {
        List<String> seg = uri.getPathSegments();
        String book = seg.isEmpty() ? "" : seg.get(0);
        return "adn".equals(book) || "adn1".equals(book);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/sim-contact";
    }

    private static String column(String name) {
        if ("index".equals(name)) return "idx AS \"index\"";
        if ("additionalNumber".equals(name)) return "anrs AS additionalNumber";
        if ("tag".equals(name)) return "name AS tag";
        return name;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String[] names = projection != null ? projection
                : new String[] { "name", "number", "emails", "_id" };
        if (!isFirstSim(uri)) {
            return new MatrixCursor(names);
        }
        String[] cols = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            cols[i] = column(names[i]);
        }
        // Query selections go to SQLite as given, where the platform's IccProvider ignores them
        // and returns every record.
        return db().query("adn", cols, selection, selectionArgs, null, null,
                sortOrder == null ? "idx" : sortOrder);
    }

    /** Takes the name as "tag" or "name"; answers content://icc/adn/<index>, or null when full. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!isFirstSim(uri)) {
            return null;
        }
        SQLiteDatabase db = db();
        long used = DatabaseUtils.queryNumEntries(db, "adn");
        if (used >= CAPACITY) {
            return null;
        }
        long index = DatabaseUtils.longForQuery(db, "SELECT ifnull(min(a.idx + 1), 1) FROM"
                + " (SELECT 0 AS idx UNION SELECT idx FROM adn) a WHERE a.idx + 1 NOT IN"
                + " (SELECT idx FROM adn)", null);
        ContentValues v = new ContentValues();
        String name = values.containsKey("tag") ? values.getAsString("tag") : values.getAsString("name");
        v.put("idx", index);
        v.put("name", name);
        v.put("number", values.getAsString("number"));
        v.put("emails", values.getAsString("emails"));
        String anr = values.containsKey("anrs") ? values.getAsString("anrs")
                : values.containsKey("anr") ? values.getAsString("anr") : values.getAsString("additionalNumber");
        v.put("anrs", anr);
        v.put("groupIds", values.getAsString("groupIds"));
        db.insert("adn", null, v);
        getContext().getContentResolver().notifyChange(uri, null, false);
        return Uri.withAppendedPath(uri, String.valueOf(index));
    }

    /** Selection as the SIM phone book takes it: by index, or by tag/name and number. */
    private static String where(String selection) {
        if (TextUtils.isEmpty(selection)) {
            return null;
        }
        return selection.replaceAll("\\bindex\\b", "idx").replaceAll("\\btag\\b", "name");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!isFirstSim(uri)) {
            return 0;
        }
        ContentValues v = new ContentValues();
        if (values.containsKey("newTag")) v.put("name", values.getAsString("newTag"));
        if (values.containsKey("newNumber")) v.put("number", values.getAsString("newNumber"));
        if (values.containsKey("newEmails")) v.put("emails", values.getAsString("newEmails"));
        if (values.containsKey("newAnrs")) v.put("anrs", values.getAsString("newAnrs"));
        String w = where(selection);
        if (w == null && values.containsKey("tag")) {
            w = "name = ? AND number = ?";
            selectionArgs = new String[] { values.getAsString("tag"), values.getAsString("number") };
        }
        int count = v.size() == 0 ? 0 : db().update("adn", v, w, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null, false);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!isFirstSim(uri)) {
            return 0;
        }
        int count = db().delete("adn", where(selection), selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null, false);
        }
        return count;
    }
}
