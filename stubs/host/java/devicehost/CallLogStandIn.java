package devicehost;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's call log provider (authority call_log): the calls table in HostDb with
 * the MediaTek columns the program reads (simid, vtcall, ip_prefix, raw_contact_id, data_id), and
 * MediaTek's callsjoindataview (each call with its matching contact).
 */
public class CallLogStandIn extends ContentProvider {
    private static final int CALLS = 1, CALL_ID = 2, CALLS_FILTER = 3, CALLS_SEARCH = 4,
            CALLS_JOIN_DATA = 5;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
        MATCHER.addURI(CallLog.AUTHORITY, "calls/#", CALL_ID);
        MATCHER.addURI(CallLog.AUTHORITY, "calls/filter/*", CALLS_FILTER);
        MATCHER.addURI(CallLog.AUTHORITY, "calls/search_filter/*", CALLS_SEARCH);
        MATCHER.addURI(CallLog.AUTHORITY, "callsjoindataview", CALLS_JOIN_DATA);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private SQLiteDatabase db() {
        return HostDb.get(getContext()).getWritableDatabase();
    }

    @Override
    public String getType(Uri uri) {
        return MATCHER.match(uri) == CALL_ID ? CallLog.Calls.CONTENT_ITEM_TYPE : CallLog.Calls.CONTENT_TYPE;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        List<String> where = new ArrayList<String>();
        List<String> args = new ArrayList<String>();
        String table = "calls";
        switch (MATCHER.match(uri)) {
        case CALLS:
            break;
        case CALLS_JOIN_DATA:
            table = "view_calls_join_data";
            break;
        case CALL_ID:
            where.add("_id = ?");
            args.add(uri.getLastPathSegment());
            break;
        case CALLS_FILTER: {
            String number = uri.getLastPathSegment();
            where.add("(number = ? OR min_match = ?)");
            args.add(number);
            args.add(PhoneNumberUtils.toCallerIDMinMatch(number));
            break;
        }
        case CALLS_SEARCH: {
            String filter = uri.getLastPathSegment();
            where.add("(number LIKE ? OR name LIKE ?)");
            args.add("%" + filter + "%");
            args.add("%" + filter + "%");
            break;
        }
        default:
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        String w = HostDb.where(where, args, selection, selectionArgs);
        String limit = uri.getQueryParameter("limit");
        Cursor c = db().query(table, projection, w,
                args.toArray(new String[args.size()]), null, null,
                sortOrder == null ? CallLog.Calls.DEFAULT_SORT_ORDER : sortOrder, limit);
        c.setNotificationUri(getContext().getContentResolver(), CallLog.CONTENT_URI);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != CALLS) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        ContentValues v = new ContentValues(values);
        if (!v.containsKey("date")) {
            v.put("date", System.currentTimeMillis());
        }
        keyNumber(v);
        long id = db().insertOrThrow("calls", null, v);
        notifyChange();
        return ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, id);
    }

    /** The number's match key, kept for the filter and the contact join. */
    private static void keyNumber(ContentValues v) {
        if (v.containsKey("number")) {
            v.put("min_match", PhoneNumberUtils.toCallerIDMinMatch(v.getAsString("number")));
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        values = new ContentValues(values);
        keyNumber(values);
        int count = db().update("calls", values, where(uri, selection), args(uri, selectionArgs));
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db().delete("calls", where(uri, selection), args(uri, selectionArgs));
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    private static String where(Uri uri, String selection) {
        if (MATCHER.match(uri) == CALL_ID) {
            return TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
        }
        if (MATCHER.match(uri) != CALLS) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return TextUtils.isEmpty(selection) ? "1" : selection;
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (MATCHER.match(uri) != CALL_ID) {
            return selectionArgs;
        }
        List<String> a = new ArrayList<String>();
        a.add(uri.getLastPathSegment());
        if (selectionArgs != null) {
            for (String s : selectionArgs) {
                a.add(s);
            }
        }
        return a.toArray(new String[a.size()]);
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null, false);
    }
}
