/*
 * Routes each Uri by its sUriMatcher code. Paths of the app's own tables go to a local SQLite
 * database. Dialer search paths are answered in memory as a MatrixCursor. Any unmatched Uri is
 * passed to the contacts provider with only the authority changed. The search cache and locale are
 * static, are replaced as a whole under sSearchCacheLock, and are read by each search as a
 * snapshot. sInstance, set in onCreate, lets the static updaters notify observers of the dialer
 * search Uri. Matched paths that have no table accept no writes.
 */
package com.lenovo.ideafriend.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * The app's own provider. It keeps the app's tables (frequent numbers, group ring tones, chat
 * backgrounds, common numbers, location weather, SIM info), mirrors the contacts provider under
 * its own authority, and answers the dialer search from the search cache that
 * ContactsCacheSyncService builds (contacts, call log and yellow page entries).
 */
public class IdeaFriendProvider extends ContentProvider {
    private static final String DATABASE_NAME = "ideafriend.db";
    /**
     * onUpgrade is empty, so raising this version leaves the existing tables unchanged.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_FREQUENT = "frequent_number";
    private static final String TABLE_GROUP_DATASET = "group_dataset";
    private static final String TABLE_CHAT_BG = "chat_bg";
    private static final String TABLE_COMMON_NUM = "common_num";
    private static final String TABLE_LOCATION_WEATHER = "location_weather";
    private static final String TABLE_SIMINFO = "siminfo";

    /**
     * Match codes. tableFor and isItemUri group them, so a new path needs entries there as well as
     * in the matcher.
     */
    private static final int FREQUENT = 1;
    private static final int FREQUENT_ID = 2;
    private static final int GROUP_DATASET = 3;
    private static final int GROUP_DATASET_ID = 4;
    private static final int CHAT_BG = 5;
    private static final int COMMON_NUM = 6;
    private static final int LOCATION_WEATHER = 7;
    private static final int LOCATION_WEATHER_ID = 8;
    private static final int SIMINFO = 9;
    private static final int SIMINFO_ID = 10;
    private static final int DIALER_SEARCH = 11;
    private static final int DIALER_SEARCH_EMPTY = 12;
    private static final int DIALER_SEARCH_NUMBER = 13;
    private static final int DIALER_SEARCH_HIGHT = 14;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        final String a = IdeaFriendProviderContract.AUTHORITY;
        sUriMatcher.addURI(a, "frequent_number", FREQUENT);
        sUriMatcher.addURI(a, "frequent_number/#", FREQUENT_ID);
        sUriMatcher.addURI(a, "group_dataset", GROUP_DATASET);
        sUriMatcher.addURI(a, "group_dataset/#", GROUP_DATASET_ID);
        sUriMatcher.addURI(a, "chat_bg", CHAT_BG);
        // Only this exact path reaches the common number table; there is no form with an item id.
        sUriMatcher.addURI(a, "common_num/number", COMMON_NUM);
        sUriMatcher.addURI(a, "location_weather", LOCATION_WEATHER);
        sUriMatcher.addURI(a, "location_weather/#", LOCATION_WEATHER_ID);
        sUriMatcher.addURI(a, "siminfo", SIMINFO);
        sUriMatcher.addURI(a, "siminfo/#", SIMINFO_ID);
        // With no filter segment the search gives an empty cursor. The '*' below matches one
        // segment, which is the raw typed text.
        sUriMatcher.addURI(a, "dialer_search/filter", DIALER_SEARCH_EMPTY);
        sUriMatcher.addURI(a, "dialer_search/filter/*", DIALER_SEARCH);
        // A number-only search, with no name matching.
        sUriMatcher.addURI(a, "dialer_search_number/filter/*", DIALER_SEARCH_NUMBER);
        // Like dialer_search, but limited to the contact ids passed as selectionArgs.
        sUriMatcher.addURI(a, "dialer_search_hight/filter/*", DIALER_SEARCH_HIGHT);
    }

    /** The dialer search cursor; the order is the one DialerSearchQuery reads by index. */
    private static final String[] DIALER_SEARCH_PROJECTION = new String[] {
            IdeaFriendProviderContract.DialerSearch._ID,
            IdeaFriendProviderContract.DialerSearch.CONTACT_ID,
            IdeaFriendProviderContract.DialerSearch.DATE,
            IdeaFriendProviderContract.DialerSearch.CALLLOG_ID,
            IdeaFriendProviderContract.DialerSearch.CALL_TYPE,
            IdeaFriendProviderContract.DialerSearch.GEOCODE,
            IdeaFriendProviderContract.DialerSearch.CALL_SIM_ID,
            IdeaFriendProviderContract.DialerSearch.VT_CALL,
            IdeaFriendProviderContract.DialerSearch.CONTACT_INDICATE_PHONE_SIM,
            IdeaFriendProviderContract.DialerSearch.CONTACT_STARRED,
            IdeaFriendProviderContract.DialerSearch.PHOTO_ID,
            IdeaFriendProviderContract.DialerSearch.NUMBER_TYPE,
            IdeaFriendProviderContract.DialerSearch.DISP_NAME,
            IdeaFriendProviderContract.DialerSearch.DISP_NUM,
            IdeaFriendProviderContract.DialerSearch.LOOKUP_URI,
            IdeaFriendProviderContract.DialerSearch.IS_SDN_CONTACT,
            IdeaFriendProviderContract.DialerSearch.MATCHED_DATA_OFFSETS,
            IdeaFriendProviderContract.DialerSearch.MATCHED_NAME_OFFSETS,
            IdeaFriendProviderContract.DialerSearch.MAIN_SORTKEY,
            IdeaFriendProviderContract.DialerSearch.YELLOWPAGE_SOURCEID,
            IdeaFriendProviderContract.DialerSearch.YELLOWPAGE_SYSTEMID,
    };

    /** Heads of the pinyin column, as DialerSearchQuery.highlightPinyin reads them. */
    private static final String HEAD_FIRST_PY = "10";
    private static final String HEAD_ITCODE_PY = "11";
    private static final String HEAD_FULL_PY = "12";

    /**
     * Guards both sSearchCache and sLocale. Readers copy the references under the lock and then
     * work on that snapshot.
     */
    private static final Object sSearchCacheLock = new Object();
    /**
     * The list is replaced, never changed in place here, so a snapshot stays usable after the lock
     * is released. A list passed to updateDialerSearchCache is kept by reference, so the caller
     * must not change it afterwards.
     */
    private static ArrayList<SearchCacheItem> sSearchCache = new ArrayList<SearchCacheItem>();
    private static Locale sLocale = Locale.getDefault();
    /**
     * Null until onCreate has run; notifications are skipped until then.
     */
    private static IdeaFriendProvider sInstance;

    private DatabaseHelper mDbHelper;

    /**
     * Replaces the whole search cache; the next dialer search filters the new items.
     */
    public static void updateDialerSearchCache(ArrayList<SearchCacheItem> items) {
        synchronized (sSearchCacheLock) {
            // Null is turned into an empty list, so a search never iterates over null.
            sSearchCache = items != null ? items : new ArrayList<SearchCacheItem>();
        }
        notifyDialerSearchChanged();
    }

    /**
     * The locale changed: the dialer search answers anew (its upper-casing of pinyin follows the
     * locale).
     */
    public static void changeLocale(Locale locale) {
        synchronized (sSearchCacheLock) {
            sLocale = locale != null ? locale : Locale.getDefault();
        }
        notifyDialerSearchChanged();
    }

    private static void notifyDialerSearchChanged() {
        IdeaFriendProvider provider = sInstance;
        if (provider != null && provider.getContext() != null) {
            // The third argument false asks for no network sync. The search cursors set no
            // notification Uri, so only observers registered on this Uri hear of the change.
            provider.getContext().getContentResolver().notifyChange(
                    IdeaFriendProviderContract.DIALER_SEARCH_FILTER_URI, null, false);
        }
    }

    @Override
    public boolean onCreate() {
        // SQLiteOpenHelper opens, and if needed creates, the database on the first
        // getReadableDatabase or getWritableDatabase call.
        mDbHelper = new DatabaseHelper(getContext());
        sInstance = this;
        return true;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // times_contacted starts at 1 and slot at -1 when an insert does not give them.
            db.execSQL("CREATE TABLE " + TABLE_FREQUENT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "number TEXT,type INTEGER,date INTEGER,times_contacted INTEGER DEFAULT 1,"
                    + "slot INTEGER DEFAULT -1)");
            db.execSQL("CREATE TABLE " + TABLE_GROUP_DATASET + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "group_id INTEGER,ringtone_title TEXT,ringtone_address TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_CHAT_BG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "address TEXT,image_uri TEXT,is_local INTEGER,local_res_id INTEGER,"
                    + "used_for_all INTEGER)");
            db.execSQL("CREATE TABLE " + TABLE_COMMON_NUM + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "name TEXT,number TEXT,type INTEGER)");
            db.execSQL("CREATE TABLE " + TABLE_LOCATION_WEATHER + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "location_weather TEXT,date INTEGER,contact_id INTEGER,contact_phonenum TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_SIMINFO + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "icc_id TEXT,display_name TEXT,name TEXT,number TEXT,color INTEGER DEFAULT 0,"
                    + "slot INTEGER DEFAULT -1,type TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /** The table of an own path, or null for the contacts mirror. */
    private static String tableFor(int match) {
        switch (match) {
            case FREQUENT:
            case FREQUENT_ID:
                return TABLE_FREQUENT;
            case GROUP_DATASET:
            case GROUP_DATASET_ID:
                return TABLE_GROUP_DATASET;
            case CHAT_BG:
                return TABLE_CHAT_BG;
            case COMMON_NUM:
                return TABLE_COMMON_NUM;
            case LOCATION_WEATHER:
            case LOCATION_WEATHER_ID:
                return TABLE_LOCATION_WEATHER;
            case SIMINFO:
            case SIMINFO_ID:
                return TABLE_SIMINFO;
            default:
                // Dialer search codes and NO_MATCH both give null; callers tell them apart by the
                // match code.
                return null;
        }
    }

    private static boolean isItemUri(int match) {
        return match == FREQUENT_ID || match == GROUP_DATASET_ID || match == LOCATION_WEATHER_ID
                || match == SIMINFO_ID;
    }

    private static String withId(Uri uri, int match, String selection) {
        // Only the four item paths add an id condition; collection paths keep the caller's
        // selection as it is.
        if (!isItemUri(match)) {
            return selection;
        }
        String idSel = "_id=?";
        // For example, selection "number=?" on frequent_number/5 gives "_id=? AND (number=?)", and
        // withIdArgs makes the args start with "5".
        return TextUtils.isEmpty(selection) ? idSel : idSel + " AND (" + selection + ")";
    }

    /** The args of withId's selection: the uri's id, then the caller's args. */
    private static String[] withIdArgs(Uri uri, int match, String[] selectionArgs) {
        if (!isItemUri(match)) {
            return selectionArgs;
        }
        // The id comes first so it binds to the "_id=?" that withId puts first.
        return DatabaseUtils.appendSelectionArgs(
                new String[] { String.valueOf(ContentUris.parseId(uri)) },
                selectionArgs == null ? new String[0] : selectionArgs);
    }

    /** The same path and query on the contacts provider. */
    private static Uri toContactsUri(Uri uri) {
        // Path and query are kept and only the authority changes, e.g. the contacts/3 path is
        // asked of com.android.contacts.
        return uri.buildUpon().authority(ContactsContract.AUTHORITY).build();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = sUriMatcher.match(uri);
        switch (match) {
            case DIALER_SEARCH_EMPTY:
                // Nothing typed: an empty cursor that still has every search column.
                return new MatrixCursor(DIALER_SEARCH_PROJECTION);
            case DIALER_SEARCH:
                return dialerSearch(uri.getLastPathSegment(), true, null);
            case DIALER_SEARCH_NUMBER:
                return dialerSearch(uri.getLastPathSegment(), false, null);
            case DIALER_SEARCH_HIGHT:
                // Here selectionArgs carry contact ids, not arguments for a selection, and
                // selection is ignored.
                return dialerSearch(uri.getLastPathSegment(), true, idsOf(selectionArgs));
            default:
                break;
        }
        String table = tableFor(match);
        if (table == null) {
            // Only unmatched uris reach this point, because every dialer search code has already
            // returned above.
            return getContext().getContentResolver().query(toContactsUri(uri), projection,
                    selection, selectionArgs, sortOrder);
        }
        Cursor c = mDbHelper.getReadableDatabase().query(table, projection,
                withId(uri, match, selection), withIdArgs(uri, match, selectionArgs), null, null,
                sortOrder);
        // Cursors on the app's own tables watch the request Uri for the notifyChange calls made by
        // insert, update and delete.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        String table = tableFor(sUriMatcher.match(uri));
        if (table != null) {
            // Every own table gives a dir type, even for an item Uri, e.g. frequent_number/5 gives
            // a type ending in ".frequent_number".
            return "vnd.android.cursor.dir/vnd.ideafriend." + table;
        }
        if (sUriMatcher.match(uri) != UriMatcher.NO_MATCH) {
            // Dialer search paths have no type.
            return null;
        }
        return getContext().getContentResolver().getType(toContactsUri(uri));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = sUriMatcher.match(uri);
        String table = tableFor(match);
        if (table == null) {
            if (match != UriMatcher.NO_MATCH) {
                // A matched path without a table, such as a dialer search path, cannot be written:
                // insert gives null here, and delete and update give 0.
                return null;
            }
            Uri inserted = getContext().getContentResolver().insert(toContactsUri(uri), values);
            // The contacts provider's Uri is returned under this provider's authority, so the
            // caller keeps addressing the row through this provider.
            return inserted == null ? null : inserted.buildUpon()
                    .authority(IdeaFriendProviderContract.AUTHORITY).build();
        }
        long id = mDbHelper.getWritableDatabase().insert(table, null, values);
        // SQLiteDatabase.insert returns -1 when the row could not be added.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // The new row id is appended to the request Uri, e.g. id 7 on frequent_number gives
        // frequent_number/7.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = sUriMatcher.match(uri);
        String table = tableFor(match);
        if (table == null) {
            if (match != UriMatcher.NO_MATCH) {
                return 0;
            }
            return getContext().getContentResolver().delete(toContactsUri(uri), selection,
                    selectionArgs);
        }
        // As in query, an item Uri limits the rows to its own id in addition to any selection.
        int count = mDbHelper.getWritableDatabase().delete(table, withId(uri, match, selection),
                withIdArgs(uri, match, selectionArgs));
        // Observers are told only when at least one row changed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = sUriMatcher.match(uri);
        String table = tableFor(match);
        if (table == null) {
            if (match != UriMatcher.NO_MATCH) {
                return 0;
            }
            return getContext().getContentResolver().update(toContactsUri(uri), values, selection,
                    selectionArgs);
        }
        int count = mDbHelper.getWritableDatabase().update(table, values,
                withId(uri, match, selection), withIdArgs(uri, match, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Arguments that are not longs are skipped, so null or non-numeric args give an empty set. A
     * non-null empty set filters out every item, so such a search returns no rows.
     */
    private static HashSet<Long> idsOf(String[] args) {
        HashSet<Long> ids = new HashSet<Long>();
        if (args != null) {
            for (String arg : args) {
                try {
                    ids.add(Long.parseLong(arg));
                } catch (NumberFormatException e) {
                    // not an id
                }
            }
        }
        return ids;
    }

    // ---- dialer search: the filter the native DialerSearcheFiltItems did, in Java ----

    private static class Match {
        SearchCacheItem item;
        /**
         * Sort key: lower values come first in the cursor.
         */
        int matchType;
        String number;
        /**
         * Offsets are strings of (start, end, 0) char triples built by triple.
         */
        String dataOffsets;
        String nameOffsets;
        String pinyin;
    }

    /**
     * Filters the cache by the typed digits: names by pinyin initials, full pinyin or both mixed
     * (keypad digits), numbers by the digits they contain. ids, when given, keep only those
     * contacts.
     */
    private Cursor dialerSearch(String filter, boolean byName, HashSet<Long> ids) {
        MatrixCursor cursor = new MatrixCursor(DIALER_SEARCH_PROJECTION);
        // Only dialer symbols are kept, e.g. "7-26 4" becomes "7264". Input without any of them
        // gives an empty cursor.
        String digits = filter == null ? "" : filter.replaceAll("[^0-9+*#]", "");
        if (digits.length() == 0) {
            return cursor;
        }
        ArrayList<SearchCacheItem> items;
        Locale locale;
        synchronized (sSearchCacheLock) {
            // Only the reference is copied. This works because the cache list is replaced, never
            // changed, by updateDialerSearchCache.
            items = sSearchCache;
            locale = sLocale;
        }
        ArrayList<Match> matches = new ArrayList<Match>();
        for (SearchCacheItem item : items) {
            if (ids != null && !ids.contains(item.mContactId)) {
                continue;
            }
            Match m = null;
            // A name match is preferred; the numbers are tried only when the name fails or byName
            // is false.
            if (byName) {
                m = matchName(item, digits, locale);
            }
            if (m == null) {
                m = matchNumber(item, digits);
            }
            if (m != null) {
                matches.add(m);
            }
        }
        // Rows are ordered by match type, then by mIndex, the cache position, which also becomes
        // the row _id.
        Collections.sort(matches, new Comparator<Match>() {
            @Override
            public int compare(Match a, Match b) {
                if (a.matchType != b.matchType) {
                    return a.matchType - b.matchType;
                }
                return a.item.mIndex - b.item.mIndex;
            }
        });
        for (Match m : matches) {
            SearchCacheItem item = m.item;
            // The date stays 0 when it is missing or does not parse.
            long date = 0;
            if (!TextUtils.isEmpty(item.mDate)) {
                try {
                    // the call log items keep the date inverted (newest first)
                    date = Long.MAX_VALUE - Long.parseLong(item.mDate);
                } catch (NumberFormatException e) {
                    date = 0;
                }
            }
            // Values follow the DIALER_SEARCH_PROJECTION order. Geocode is always null, and
            // starred and the SDN flag are always 0 here.
            cursor.addRow(new Object[] {
                    item.mIndex, item.mContactId, date, item.mCalllogId, item.mCallType, null,
                    item.mCallSimId, item.mVTCall, item.mIndicatePhoneSim, 0, item.mPhotoId,
                    item.mNumberType, item.mName, m.number, item.mLookupKey, 0, m.dataOffsets,
                    m.nameOffsets, m.pinyin, item.mSourceId, item.mSystemId
            });
        }
        return cursor;
    }

    private static int baseMatchType(SearchCacheItem item, int call, int contact, int yp) {
        // The yellow page type is checked first. Otherwise a contact id above 0 or the contact
        // type gives the contact code, and anything else gives the call code.
        if (item.mType == DialerSearchUtils.TYPE_YELLOWPAGE) {
            return yp;
        }
        return item.mContactId > 0 || item.mType == DialerSearchUtils.TYPE_CONTACT ? contact : call;
    }

    private static Match matchNumber(SearchCacheItem item, String digits) {
        for (String number : item.mNumbers) {
            if (number == null) {
                continue;
            }
            // Separators and spaces are dropped, while pause and wait letters are kept, e.g.
            // "(010) 8765-4321" becomes "01087654321", where "8765" is found at 3.
            String plain = number.replaceAll("[^0-9+*#,;pPwW]", "");
            int start = plain.indexOf(digits);
            if (start >= 0) {
                Match m = new Match();
                m.item = item;
                m.number = number;
                m.matchType = item.mType == DialerSearchUtils.TYPE_YELLOWPAGE
                        ? DialerSearchUtils.MATCH_TYPE_YELLOW_PAGE_NUM
                        : (item.mContactId > 0 ? DialerSearchUtils.MATCH_TYPE_SAVED_NUM
                                : DialerSearchUtils.MATCH_TYPE_NOT_SAVED_CALL_NUM);
                // Offsets point into the stripped number, not the stored one, e.g. start 3 with
                // four digits gives (3, 6).
                m.dataOffsets = triple(start, start + digits.length() - 1);
                // Only the first number of the item that contains the digits is reported.
                return m;
            }
        }
        return null;
    }

    private static String triple(int start, int end) {
        // Each value is held in one char, so positions must stay below 65536.
        return new String(new char[] { (char) start, (char) end, (char) 0 });
    }

    /**
     * One syllable of a name: the keypad digits of its pinyin (or of an English word) and the
     * positions in the name of its characters.
     */
    private static class Syllable {
        String digits;
        /**
         * -1 when the key has more units than the name has usable characters.
         */
        int nameStart;
        int nameEnd;
    }

    /**
     * Splits one quan pin key ('^' before each syllable; English letters each followed by '.')
     * into syllables, placed on the name's characters in order (characters that give no key,
     * such as spaces, are skipped).
     */
    private static List<Syllable> syllablesOf(String qp, String name) {
        ArrayList<Syllable> result = new ArrayList<Syllable>();
        ArrayList<Integer> positions = new ArrayList<Integer>();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Only letters, digits and these symbols count as characters that the key's syllables
            // are laid on.
            if (Character.isLetterOrDigit(c) || "+,;*#".indexOf(c) >= 0) {
                positions.add(i);
            }
        }
        int unit = 0;
        // For example, "^94264^726" on a two-character name gives syllables 94264 at (0,0) and 726
        // at (1,1). The empty piece before the first '^' is skipped.
        String[] words = qp.split("\\^");
        for (String word : words) {
            if (word.length() == 0) {
                continue;
            }
            Syllable s = new Syllable();
            if (word.indexOf('.') >= 0) {
                String[] letters = word.split("\\.");
                StringBuilder sb = new StringBuilder();
                for (String l : letters) {
                    sb.append(l);
                }
                s.digits = sb.toString();
                s.nameStart = unit < positions.size() ? positions.get(unit) : -1;
                // An English word uses one name character per letter: "^2.2.3." on "Ace" gives one
                // syllable "223" spanning (0,2).
                unit += letters.length;
                s.nameEnd = unit - 1 < positions.size() ? positions.get(unit - 1) : -1;
            } else {
                s.digits = word;
                s.nameStart = s.nameEnd = unit < positions.size() ? positions.get(unit) : -1;
                unit++;
            }
            if (s.digits.length() > 0) {
                result.add(s);
            }
        }
        return result;
    }

    /**
     * The digits taken from each syllable, from syllable i on, to spell the rest of digits from
     * pos; null when they can't. Each syllable gives a leading part of its digits.
     */
    private static int[] spell(List<Syllable> syllables, int i, String digits, int pos) {
        // All digits are used: success, with no further syllables taken.
        if (pos == digits.length()) {
            return new int[0];
        }
        // The syllables ran out while digits were left.
        if (i >= syllables.size()) {
            return null;
        }
        String d = syllables.get(i).digits;
        int max = Math.min(d.length(), digits.length() - pos);
        // The longest prefix is tried first, then shorter ones. For syllables 94264 and 726 with
        // digits 9472, 4 and 3 digits fail, 2 ("94") fits, and then "72" from 726 ends it, giving
        // [2,2]. Syllables are used one after another, and none may be skipped.
        for (int len = max; len >= 1; len--) {
            if (!digits.regionMatches(pos, d, 0, len)) {
                continue;
            }
            int[] rest = spell(syllables, i + 1, digits, pos + len);
            if (rest != null) {
                int[] taken = new int[rest.length + 1];
                taken[0] = len;
                System.arraycopy(rest, 0, taken, 1, rest.length);
                return taken;
            }
        }
        return null;
    }

    private static Match matchName(SearchCacheItem item, String digits, Locale locale) {
        if (TextUtils.isEmpty(item.mName)) {
            return null;
        }
        int variants = item.mNameQP.size();
        for (int v = 0; v < variants; v++) {
            List<Syllable> syllables = syllablesOf(item.mNameQP.get(v), item.mName);
            // Each start syllable is tried, so a match may begin inside the name but then runs
            // over consecutive syllables.
            for (int start = 0; start < syllables.size(); start++) {
                int[] taken = spell(syllables, start, digits, 0);
                if (taken == null) {
                    continue;
                }
                boolean initialsOnly = true;
                boolean fullOnly = true;
                StringBuilder offsets = new StringBuilder();
                for (int k = 0; k < taken.length; k++) {
                    Syllable s = syllables.get(start + k);
                    // initialsOnly means every syllable gave exactly one digit. fullOnly means
                    // every syllable except the last gave all of its digits. For [2,2] on 94264
                    // and 726 both are false, which gives the mixed, jianpin type.
                    if (taken[k] != 1) {
                        initialsOnly = false;
                    }
                    if (taken[k] != s.digits.length() && k != taken.length - 1) {
                        fullOnly = false;
                    }
                    if (s.nameStart >= 0) {
                        offsets.append(triple(s.nameStart, s.nameEnd));
                    }
                }
                Match m = new Match();
                m.item = item;
                // A name match carries the item's first number, or null when it has none.
                m.number = item.mNumbers.isEmpty() ? null : item.mNumbers.get(0);
                m.nameOffsets = offsets.toString();
                String head;
                if (initialsOnly) {
                    head = HEAD_FIRST_PY;
                    m.matchType = baseMatchType(item,
                            DialerSearchUtils.MATCH_TYPE_CALL_NAME_SHOUZIMU,
                            DialerSearchUtils.MATCH_TYPE_CONTACT_NAME_SHOUZIMU,
                            DialerSearchUtils.MATCH_TYPE_YELLOW_PAGE_NAME_SHOUZIMU);
                } else if (fullOnly) {
                    head = HEAD_FULL_PY;
                    m.matchType = baseMatchType(item,
                            DialerSearchUtils.MATCH_TYPE_CALL_NAME_QUANPIN,
                            DialerSearchUtils.MATCH_TYPE_CONTACT_NAME_QUANPIN,
                            DialerSearchUtils.MATCH_TYPE_YELLOW_PAGE_NAME_QUANPIN);
                } else {
                    head = HEAD_ITCODE_PY;
                    m.matchType = baseMatchType(item,
                            DialerSearchUtils.MATCH_TYPE_CALL_NAME_JIANPIN,
                            DialerSearchUtils.MATCH_TYPE_CONTACT_NAME_JIANPIN,
                            DialerSearchUtils.MATCH_TYPE_YELLOW_PAGE_NAME_JIANPIN);
                }
                // The sort key of the same variant is used; when it is missing, only the head is
                // stored as pinyin.
                String sortKey = v < item.mNameSortKeys.size() ? item.mNameSortKeys.get(v) : "";
                m.pinyin = head + pinyinFrom(sortKey, start, locale);
                // The first variant and start syllable that spell the digits win; the rest are not
                // tried.
                return m;
            }
        }
        return null;
    }

    /**
     * The pinyin of the name from the matched syllable on, one capitalised segment each, as
     * highlightPinyin shows it.
     */
    private static String pinyinFrom(String sortKey, int start, Locale locale) {
        // Splits on runs of characters other than ASCII letters and digits, e.g. "ab cd ef" with
        // start 1 gives "Cd Ef".
        String[] segments = sortKey.split("[^0-9A-Za-z]+");
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (String seg : segments) {
            // A leading separator gives an empty first segment, which is skipped and not counted.
            if (seg.length() == 0) {
                continue;
            }
            if (n++ < start) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // The first letter is upper-cased with the snapshot locale, which changeLocale sets.
            sb.append(seg.substring(0, 1).toUpperCase(locale)).append(seg.substring(1));
        }
        return sb.toString();
    }
}
