/*
 * Keeps shared caches for merging contacts: raw contact to contact id and account key, a second
 * account map for SIM-type and other listed accounts, keep-together aggregation groups, Data row
 * ids per raw contact, parsed Field objects, photos, and the auto and manual merge group lists.
 * refresh() clears everything and reloads the account, contact and aggregation maps from the
 * contacts provider, while initRawContactId2FieldIds loads Data ids on demand for chosen raw ids.
 * buildAutoMergeCacheForRawiIds then reads those ids, resolves each to a Field through
 * MergeContactDaoImpl, picks the raw contact to keep, and fills an AutoMergeCacheData with Data
 * ids to update or delete, raw ids to delete and contact-level flags. The maps are static, so
 * every caller of the singleton shares them.
 */
package com.lenovo.ideafriend.entities.CombineContact.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.ContactsContract.AggregationExceptions;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.lenovo.ideafriend.contacts.model.AccountTypeManager;
import com.lenovo.ideafriend.contacts.model.AccountTypeWithDataSet;
import com.lenovo.ideafriend.contacts.model.AccountWithDataSet;
import com.lenovo.ideafriend.entities.CombineContact.CombineMainActivity;
import com.lenovo.ideafriend.entities.CombineContact.field.Field;
import com.lenovo.ideafriend.entities.CombineContact.util.MergeContactUtil;
import com.lenovo.ideafriend.utils.openmarket.OpenMarketUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * One instance is created when the class loads and handed out by getMergeCache; the caches below
 * are static, while the two merge lists and autoMergeCache belong to that instance.
 */
public class MergeCache {
    /**
     * Raw contact id to the set of Data row ids read for it. Entries stay until clear() or
     * clearById() removes them, and callers must treat null as "not loaded".
     */
    private static Map<Long, HashSet<Long>> rawContactId2FiledIdsMap = new HashMap<Long, HashSet<Long>>();

    /**
     * Data row id to the parsed Field. It is weakly keyed, so a hit is never
     * guaranteed.
     */
    private static Map<Long, Field> fieldId2FieldMap = new WeakHashMap<Long, Field>();

    /**
     * Raw contact id to its ContactSimpleInfo, weakly keyed like fieldId2FieldMap; written by
     * setSimpleContactDataById and dropped by clearById, and no method of this class reads it
     * back.
     */
    private static Map<Long, ContactSimpleInfo> simpleContactDataMap = new WeakHashMap<Long, ContactSimpleInfo>();

    /**
     * Raw contact id to an account key built as account_type + "_" + account_name, with an empty
     * part for a null or empty value; filled by initRawContactId2AccountAndContact.
     */
    private static HashMap<Long, String> rawContactId2Account = new HashMap<Long, String>();

    /**
     * Same key format as rawContactId2Account, but filled only for the raw contacts found by
     * initRawContactId2ReadAccountAndContact.
     */
    private static HashMap<Long, String> rawContactId2ReadAccount = new HashMap<Long, String>();

    /**
     * Raw contact id to contact id for each raw contact loaded by refresh; its key set is also
     * what getAllRawContactIds returns.
     */
    private static HashMap<Long, Long> rawContactId2ContactId = new HashMap<Long, Long>();

    /**
     * Initialized when the class loads, so getMergeCache finds it already set.
     */
    private static MergeCache mergeCache = new MergeCache();

    /**
     * Groups of raw ids joined by keep-together aggregation exceptions, built by
     * initAggRawContactIds and matched by equalsAggException.
     */
    private static List<HashSet<Long>> aggRawContactIds = new ArrayList<HashSet<Long>>();

    // Contains all previously inserted mContactPhotoId2Bitmap in this session.
    private static HashMap<Long, SoftReference<Bitmap>> mContactPhotoId2Bitmap = new HashMap<Long, SoftReference<Bitmap>>();

    /*
     * All raw_contacts fields for requested ContactSimpleInfo
     */
    private static final String[] CONTACT_RAW_CONTACT_FIELDS = new String[] {
            RawContacts._ID,
            RawContacts.CONTACT_ID,
            RawContacts.ACCOUNT_TYPE,
            RawContacts.ACCOUNT_NAME
            };

    /**
     * Merge groups for the automatic and manual flows; each inner list is one group of contacts,
     * null until set and null again after a clear.
     */
    List<List<ContactSimpleInfo>> mAutoMergeCacheList = null;
    List<List<ContactSimpleInfo>> mManualMergeCacheList = null;

    private MergeCache() {

    }

    /**
     * Returns the one shared instance, so every caller sees the same caches and merge lists.
     */
    public static MergeCache getMergeCache(Context mContext) {
        if (mergeCache == null) {
            synchronized (MergeCache.class) {
                mergeCache = new MergeCache();
            }
        }
        return mergeCache;
    }

    /**
     * The previous auto list, including each ContactSimpleInfo in it, is cleared before the new
     * one is stored; passing the list that is already stored would therefore empty it first.
     */
    public void setAutoMergeCacheList(List<List<ContactSimpleInfo>> list) {
        clearAutoMergeCacheList();

        mAutoMergeCacheList = list;
    }

    public List<List<ContactSimpleInfo>> getAutoMergeCacheList() {
        return mAutoMergeCacheList;

    }

    /**
     * Same order as setAutoMergeCacheList: the old manual list and its entries are emptied before
     * the new list is stored.
     */
    public void setManualMergeCacheList(List<List<ContactSimpleInfo>> list) {
        clearManualMergeCacheList();

        mManualMergeCacheList = list;
    }

    public List<List<ContactSimpleInfo>> getManualMergeCacheList() {
        return mManualMergeCacheList;
    }

    /**
     * Empties a merge list in place from the inside out: each ContactSimpleInfo is cleared, then
     * each group, then the outer list. Null groups and entries are skipped, a null or empty list
     * returns at once, and anyone still holding the list sees it empty.
     */
    private void clearContactSimpleInfo(List<List<ContactSimpleInfo>> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        for (List<ContactSimpleInfo> i : list) {
            if (i != null) {
                for (ContactSimpleInfo j : i) {
                    if (j != null) {
                        j.clear();
                    }
                }

                i.clear();
            }
        }

        list.clear();
    }

    /**
     * Empties the stored auto list through clearContactSimpleInfo and then drops the reference, so
     * getAutoMergeCacheList returns null afterwards.
     */
    public void clearAutoMergeCacheList() {
        clearContactSimpleInfo(mAutoMergeCacheList);

        mAutoMergeCacheList = null;
    }

    public void clearManualMergeCacheList() {
        clearContactSimpleInfo(mManualMergeCacheList);

        mManualMergeCacheList = null;
    }

    /**
     * Returns the live key set of rawContactId2ContactId rather than a copy, so removing from it
     * removes map entries and a later refresh changes what the caller sees.
     */
    public Set<Long> getAllRawContactIds() {
        return rawContactId2ContactId != null ? rawContactId2ContactId.keySet() : null;
    }

    public void addRawContactId2ContactId(long rawContactId, long contactid) {
        if (rawContactId2ContactId != null) {
            rawContactId2ContactId.put(rawContactId, contactid);
        }
    }

    public void delRawContactId2ContactId(long rawContactId) {
        if (rawContactId2ContactId != null) {
            rawContactId2ContactId.remove(rawContactId);
        }
    }

    /**
     * Gives -1 when the raw id was never added or has been removed, so -1 is the "unknown" value
     * callers must test for.
     */
    public long getRawContactId2ContactId(long rawContactId) {
        long result = -1;

        if (rawContactId2ContactId != null) {
            Long i = rawContactId2ContactId.get(rawContactId);
            if (i != null) {
                result = i;
            }
        }

        return result;
    }

    /**
     * Builds the account key from type and name: type T and name N give "T_N", a null name gives
     * "T_", and both empty give "_". A second call for the same raw id replaces the key.
     */
    public void addRawContactId2AccountIds(long rawContactId, String account_type, String account_name) {
        if (rawContactId2Account != null) {
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(account_type)) {
                sb.append(account_type);
            }
            sb.append("_");
            if (!TextUtils.isEmpty(account_name)) {
                sb.append(account_name);
            }

            rawContactId2Account.put(rawContactId, sb.toString());
        }
    }

    /**
     * Same key format as addRawContactId2AccountIds, stored in the separate
     * rawContactId2ReadAccount map.
     */
    public void addRawContactId2ReadAccount(long rawContactId, String account_type, String account_name) {
        if (rawContactId2ReadAccount != null) {
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(account_type)) {
                sb.append(account_type);
            }
            sb.append("_");
            if (!TextUtils.isEmpty(account_name)) {
                sb.append(account_name);
            }

            rawContactId2ReadAccount.put(rawContactId, sb.toString());
        }
    }

    public void delRawContactId2AccountIds(long rawContactId) {
        if (rawContactId2Account != null) {
            rawContactId2Account.remove(rawContactId);
        }
    }

    /**
     * Returns the key built by addRawContactId2AccountIds, or null when none was stored for this
     * raw id.
     */
    public String getRawContactId2AccountIds(long rawContactId) {
        String result = null;
        if (rawContactId2Account != null) {
            result = rawContactId2Account.get(rawContactId);
        }
        return result;
    }

    /**
     * Returns null for any raw id not loaded by initRawContactId2ReadAccountAndContact.
     */
    public String getRawContactId2ReadAccount(long rawContactId) {
        String result = null;
        if (rawContactId2ReadAccount != null) {
            result = rawContactId2ReadAccount.get(rawContactId);
        }
        return result;
    }

    /*
     * Caches, for every non-deleted raw contact that qualifies, its contact id
     * and its account (account_type and account_name).
     */
    private void initRawContactId2AccountAndContact(Context context) {
        if (context == null) {
            return;
        }
        final ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return;
        }

        // Builds the selection as text. When isLnvDevice() is true it is "deleted <> '1' AND
        // account_name ='Phone'"; otherwise each account from getAccounts(true) adds
        // "(account_name <> ?) AND " with one bound arg, and the trailing five characters " AND "
        // are cut.
        StringBuilder sb = new StringBuilder();
        List<String> selectionArgs = new ArrayList<String>();
        sb.append(RawContacts.DELETED + " <> '1' AND ");
        if (OpenMarketUtils.isLnvDevice()) {
            sb.append("account_name ='Phone'");
        } else {
            List<AccountWithDataSet> accounts = AccountTypeManager.getInstance(context).getAccounts(true);
            if (accounts.size() > 0) {
                sb.append("(" + RawContacts.ACCOUNT_NAME + " IS NULL");
                sb.append(" OR (");
                for (AccountWithDataSet account : accounts) {
                    sb.append("(" + RawContacts.ACCOUNT_NAME + " <> ?) AND ");
                    selectionArgs.add(account.name);
                }
                // For two accounts A and B this yields "deleted <> '1' AND (account_name IS NULL
                // OR ((account_name <> ?) AND (account_name <> ?)))" with args [A, B], so raw
                // contacts with no account or with an account outside the list are loaded.
                sb.delete(sb.length() - 5, sb.length());
                sb.append("))");
            } else {
                // With no accounts only the trailing " AND " is cut, leaving "deleted <> '1'", so
                // each non-deleted raw contact is loaded.
                sb.delete(sb.length() - 5, sb.length());
            }
        }
        Cursor c = null;
        try {
            // Rows come sorted by raw id; selectionArgs is passed as null when empty because the
            // selection then has no ? placeholders.
            c = resolver.query(RawContacts.CONTENT_URI,
                    CONTACT_RAW_CONTACT_FIELDS, sb.toString(),
                    selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[selectionArgs.size()]),
                    RawContacts._ID);
            if (c != null) {
                while (c.moveToNext()) {
                    // Column indexes follow CONTACT_RAW_CONTACT_FIELDS (0 raw id, 1 contact id, 2
                    // account type, 3 account name), so reordering that array breaks these reads.
                    long id = c.getLong(0);
                    addRawContactId2ContactId(id, c.getLong(1));
                    addRawContactId2AccountIds(id, c.getString(2), c.getString(3));
                }
            }
        } catch (Exception e) {

        } finally {
            // A query or read failure is swallowed, leaving the maps with whatever rows were read
            // before it; the cursor is still closed here.
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                }
                c = null;
            }
        }
    }

    /**
     * Fills only rawContactId2ReadAccount, never the contact map. It takes the accounts from
     * getAccounts(false) that equal none of getAccounts(true), adds accounts of the SIM, USIM and
     * UIM types, and stores the account key of each non-deleted raw contact selected by the OR
     * list built below.
     */
    private void initRawContactId2ReadAccountAndContact(Context context) {
        if (context == null) {
            return;
        }
        final ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return;
        }
        StringBuilder sb = null;
        // A null or empty account list ends the load without any query.
        List<AccountWithDataSet> accounts = AccountTypeManager.getInstance(context).getAccounts(false);
        if (accounts == null || accounts.size() == 0) {
            return;// no account ,return
        }
        List<AccountWithDataSet> readAccounts = AccountTypeManager.getInstance(context).getAccounts(true);
        List<AccountWithDataSet> readonlyAccounts = accounts;
        // 1, find all readonly account
        if (readAccounts != null && readAccounts.size() != 0) {
            readonlyAccounts = new ArrayList<AccountWithDataSet>();
            // An account is added only when it matches no writable account.
            for (AccountWithDataSet i : accounts) {
                if (i != null) {
                    boolean writable = false;
                    for (AccountWithDataSet j : readAccounts) {
                        if (j == null) {
                            continue;
                        }
                        if (i.equals(j)) {
                            writable = true;
                        }
                    }
                    if (!writable) {
                        readonlyAccounts.add(i);
                    }
                }
            }
        }

        // Second pass: accounts whose type is one of the three SIM type strings are added as well,
        // whether or not the first pass already added them.
        AccountTypeWithDataSet accountTypeWithDataSet = null;
        String accountType = null;
        // 2, find all SIM account.
        for (AccountWithDataSet i : accounts) {
            if (i == null) {
                continue;
            }

            accountTypeWithDataSet = i.getAccountTypeWithDataSet();
            if (accountTypeWithDataSet == null) {
                continue;
            }

            accountType = accountTypeWithDataSet.accountType;
            if (accountType == null || accountType.length() == 0) {
                continue;
            }

            if ("SIM Account".equals(accountType)
                    || "USIM Account".equals(accountType)
                    || "UIM Account".equals(accountType)) {
                readonlyAccounts.add(i);
            }
        }

        if (readonlyAccounts == null || readonlyAccounts.size() == 0) {
            return;// no readonly or SIM account ,return.
        }

        sb = new StringBuilder();
        List<String> selectionArgs = new ArrayList<String>();

        // For two collected accounts this yields "deleted <> '1' AND (account_name =?  OR
        // account_name =? )", one bound arg per account with a non-empty type; first keeps " OR "
        // off the first term.
        sb.append(RawContacts.DELETED + " <> '1' AND (");

        boolean first = true;
        for (AccountWithDataSet i : readonlyAccounts) {
            if (i == null) {
                continue;
            }

            accountTypeWithDataSet = i.getAccountTypeWithDataSet();
            if (accountTypeWithDataSet == null) {
                continue;
            }

            accountType = accountTypeWithDataSet.accountType;
            if (accountType != null && accountType.length() != 0) {
                if (!first) {
                    sb.append(" OR " + RawContacts.ACCOUNT_NAME + " =? ");
                } else {
                    first = false;
                    sb.append(RawContacts.ACCOUNT_NAME + " =? ");
                }
                selectionArgs.add(accountType);
            }
        }

        sb.append(")");

        Cursor c = null;
        try {
            c = resolver.query(RawContacts.CONTENT_URI,
                    CONTACT_RAW_CONTACT_FIELDS, sb.toString(),
                    selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[selectionArgs.size()]),
                    RawContacts._ID);
            // Only the account columns are read here; the contact id in column 1 is stored by the
            // other loader.
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    long id = c.getLong(0);
                    addRawContactId2ReadAccount(id, c.getString(2), c.getString(3));
                }
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                }
                c = null;
            }
        }
    }

    /**
     * Turns a set of ids into an inline IN clause: {5, 9} gives "raw_contact_id IN (5,9)", in the
     * set's iteration order, and an empty set gives null. The ids are Long values, so they are
     * written into the text rather than bound.
     */
    private String getSelectRawIds(Set<Long> fieldIds) {
        StringBuilder ids = new StringBuilder();
        StringBuilder str = new StringBuilder();

        int selectCount = 0;
        for (Long filedId : fieldIds) {
            ids.append(filedId + ",");
            selectCount++;
        }

        String selection = null;
        if (selectCount > 0) {

            // Drops the trailing comma left by the loop.
            ids.deleteCharAt(ids.length() - 1);

            str.append(Data.RAW_CONTACT_ID + " IN (" + ids + ")");
            selection = str.toString();
        }
        return selection;
    }

    /*
     * Given a list of contacts' raw ids, caches the ids of their Data fields
     */
    public void initRawContactId2FieldIds(Context context, HashSet<Long> rawIds, boolean isAuto) {
        // Past this check rawIds is non-empty, so getSelectRawIds never returns null below and
        // both branches filter by raw id.
        if (context == null || rawIds == null || rawIds.size() == 0) {
            return;
        }

        final ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return;
        }

        final String _id = Data._ID;
        String[] project = new String[] {
                _id,
                Data.RAW_CONTACT_ID
        };

        String selection = getSelectRawIds(rawIds);
        StringBuilder where = new StringBuilder();
        String[] selectionArgs = null;
        if (isAuto) {
            // Either test holds for every row, so names and numbers stay in: the auto-merge plan
            // (buildAutoMergeCacheForRawiIds) reads them. The brackets keep to the given raw ids.
            where.append("(" + Data.MIMETYPE + "<> ? or ");
            where.append(Data.MIMETYPE + "<> ?)");
            if(!TextUtils.isEmpty(selection)){
                where.append(" and " + selection);
            }
            selectionArgs = new String[] {
                    StructuredName.CONTENT_ITEM_TYPE,
                    Phone.CONTENT_ITEM_TYPE
            };
        } else {
            // Without the mimetype test each Data row of the given raw ids is cached.
            if(!TextUtils.isEmpty(selection)){
                where.append(selection);
            }
        }

        Cursor c = null;
        try {
            c = resolver.query(Data.CONTENT_URI, project, where.toString(),
                    selectionArgs, null);
            // Ids are added to any set already cached for the raw id; nothing is cleared first, so
            // repeated calls only grow the sets, and a repeated id is stored once by the HashSet.
            if (c != null) {
                while (c.moveToNext()) {
                    long id = c.getLong(0);
                    long rawid = c.getLong(1);
                    // The set is fetched and stored again so that a new set is saved for a raw id
                    // seen for the first time.
                    HashSet<Long> dataIds = getFullFiledIdByRawContactId(rawid);
                    if (dataIds == null) {
                        dataIds = new HashSet<Long>();
                    }
                    dataIds.add(id);

                    addFullFiledIdByRawContactId(rawid, dataIds);
                }
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                }
                c = null;
            }
        }
    }

    /**
     * Each keep-together pair is added to the first group holding either id, or else starts a new
     * group; for pairs (1,2), (3,4), (2,5) the groups become {1,2,5} and {3,4}. Groups are
     * appended without clearing aggRawContactIds first, which is why refresh calls clear() before
     * this.
     */
    private void initAggRawContactIds(Context context) {
        Cursor c = null;
        try {
            if (context != null) {
                c = context.getContentResolver().query(
                        AggregationExceptions.CONTENT_URI, null,
                        AggregationExceptions.TYPE + " = "
                                + AggregationExceptions.TYPE_KEEP_TOGETHER,
                        null, null);
            }

            if (c == null) {
                return;
            }

            // On an empty cursor moveToFirst leaves it after the last row, so the loop body does
            // not run.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                Long rawContactId1 = MergeContactUtil.getLongFromCursor(c,
                        AggregationExceptions.RAW_CONTACT_ID1);
                Long rawContactId2 = MergeContactUtil.getLongFromCursor(c,
                        AggregationExceptions.RAW_CONTACT_ID2);

                // A row is skipped when getLongFromCursor gives null for either id.
                if (rawContactId1 != null && rawContactId2 != null) {
                    boolean find = false;
                    for (HashSet<Long> i : aggRawContactIds) {
                        if (i == null) {
                            continue;
                        }

                        if (i.contains(rawContactId1)) {
                            i.add(new Long(rawContactId2));
                            find = true;
                        } else if (i.contains(rawContactId2)) {
                            i.add(new Long(rawContactId1));
                            find = true;
                        }

                        if (find) {
                            break;
                        }
                    }

                    if (!find) {
                        HashSet<Long> t = new HashSet<Long>(2);
                        t.add(new Long(rawContactId1));
                        t.add(new Long(rawContactId2));
                        aggRawContactIds.add(t);
                    }
                }
                c.moveToNext();
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                }
                c = null;
            }
        }

    }

    /**
     * Clears every cache, including the aggregation groups, then reloads the account and
     * contact maps. The aggregation groups are rebuilt here as well.
     */
    public void refresh(Context context) {
        // clear() has to run first because the init methods only add entries, so raw ids that no
        // longer exist would otherwise remain.
        clear();
        initRawContactId2AccountAndContact(context);
        initRawContactId2ReadAccountAndContact(context);
        initAggRawContactIds(context);
    }

    /**
     * True only when some group has the same size as t and contains all of t, that is, when the
     * two sets are equal; {1,2} does not match the group {1,2,5}. A null or empty t gives false.
     */
    public boolean equalsAggException(HashSet<Long> t) {
        boolean result = false;

        if (t == null || t.size() == 0) {
            return result;
        }

        int sourceSize = t.size();

        if (aggRawContactIds != null) {
            for (HashSet<Long> i : aggRawContactIds) {
                if (i != null && i.size() == sourceSize) {
                    if (i.containsAll(t)) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Bitmaps in the photo cache are recycled before that map is dropped, and both merge lists are
     * emptied through their own clear methods.
     */
    public void clear() {
        if (aggRawContactIds != null) {
            for (HashSet<Long> i : aggRawContactIds) {
                i.clear();
            }

            aggRawContactIds.clear();
        }

        if (rawContactId2FiledIdsMap != null) {
            rawContactId2FiledIdsMap.clear();
        }

        if (fieldId2FieldMap != null) {
            fieldId2FieldMap.clear();
        }

        if (simpleContactDataMap != null) {
            simpleContactDataMap.clear();
        }

        clearContactPhotoId2Bitmap();

        clearRawContactId2AccountIds();

        clearRawContactId2ReadAccount();

        clearAutoMergeCacheList();

        clearManualMergeCacheList();

    }

    private void clearRawContactId2AccountIds() {
        if (rawContactId2Account != null) {
            rawContactId2Account.clear();
        }
    }

    private void clearRawContactId2ReadAccount() {
        if (rawContactId2ReadAccount != null) {
            rawContactId2ReadAccount.clear();
        }
    }

    /**
     * Recycles each bitmap still held by its soft reference before dropping the map, so a bitmap
     * returned earlier by getContactPhotoByFieldId can no longer be drawn after clear().
     */
    private void clearContactPhotoId2Bitmap() {
        if (mContactPhotoId2Bitmap == null) {
            return;
        }

        Iterator<Map.Entry<Long, SoftReference<Bitmap>>> iter = mContactPhotoId2Bitmap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Long, SoftReference<Bitmap>> entry = iter.next();
            SoftReference<Bitmap> val = entry.getValue();
            if (val != null) {
                Bitmap bitmap = val.get();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }

        mContactPhotoId2Bitmap.clear();
    }

    /**
     * Removes a raw contact's field ids, the Field objects for those ids, and its simple info. It
     * skips entries of the weak maps that were already collected.
     */
    public void clearById(long rawContactId) {
        // The field id set has to be read before its entry is removed, since it is the only record
        // of which Field entries belong to this raw id.
        HashSet<Long> allFiled = rawContactId2FiledIdsMap.get(rawContactId);
        if (allFiled != null) {
            for (Long fieldId : allFiled) {
                fieldId2FieldMap.remove(fieldId);
            }
        }
        rawContactId2FiledIdsMap.remove(rawContactId);
        simpleContactDataMap.remove(rawContactId);
    }

    /**
     * Returns the stored set itself, so adding to it changes the cache; null means nothing was
     * loaded for the raw id.
     */
    public HashSet<Long> getFullFiledIdByRawContactId(long rawContactId) {
        return rawContactId2FiledIdsMap.get(rawContactId);
    }

    /**
     * Replaces any set stored for the raw id; a null set is ignored rather than stored.
     */
    public void addFullFiledIdByRawContactId(long rawContactId, HashSet<Long> allField) {
        if (rawContactId2FiledIdsMap != null && allField != null) {
            rawContactId2FiledIdsMap.put(rawContactId, allField);
        }
    }

    /**
     * Adds one Data id, creating a one-element set the first time the raw id is seen; unlike
     * addFullFiledIdByRawContactId it keeps the ids already stored.
     */
    public void addOneFiledIdByRawContactId(long rawContactId, long fieldId) {
        if (rawContactId2FiledIdsMap != null) {
            HashSet<Long> i = rawContactId2FiledIdsMap.get(rawContactId);
            if (i == null) {
                HashSet<Long> n = new HashSet<Long>(1);
                if (n != null) {
                    n.add(new Long(fieldId));
                    rawContactId2FiledIdsMap.put(rawContactId, n);
                }
            } else {
                i.add(new Long(fieldId));
            }
        }
    }

    public void setSimpleContactDataById(long rawContactId,
            ContactSimpleInfo contactSimpleInfo) {
        simpleContactDataMap.put(rawContactId, contactSimpleInfo);
    }

    /*
     * return a filed which cached by the fieldId,if not return null.
     */
    public Field getFieldByFieldId(long fieldId) {
        return fieldId2FieldMap.get(fieldId);
    }

    /**
     * A null field is ignored, so a null from getFieldByFieldId never comes from a stored null.
     */
    public void setFieldByFieldId(long fieldId, Field field) {
        if (fieldId2FieldMap != null && field != null) {
            fieldId2FieldMap.put(fieldId, field);
        }
    }

    /**
     * Returns null when no reference was stored, when the garbage collector cleared the soft
     * reference, or when the bitmap was recycled, for example by clear() or
     * removeContactPhotoByFieldId.
     */
    public Bitmap getContactPhotoByFieldId(long fieldId) {
        if (mContactPhotoId2Bitmap != null) {
            SoftReference<Bitmap> softReference = mContactPhotoId2Bitmap.get(fieldId);
            if (softReference != null) {
                Bitmap bitmap = softReference.get();
                if (bitmap != null && !bitmap.isRecycled()) {
                    return bitmap;
                }
            }
        }

        return null;
    }

    /**
     * Null or recycled bitmaps are not stored; the map holds only a soft reference, so the bitmap
     * can still be collected under memory pressure.
     */
    public void addContactPhotoByFieldId(long fieldId, Bitmap bitmap) {
        if (mContactPhotoId2Bitmap != null
                && bitmap != null
                && !bitmap.isRecycled()) {
            mContactPhotoId2Bitmap.put(fieldId, new SoftReference<Bitmap>(bitmap));
        }
    }

    /**
     * Recycles the bitmap before removing its entry, so a caller still holding it must not draw it
     * afterwards.
     */
    public void removeContactPhotoByFieldId(long fieldId) {
        if (mContactPhotoId2Bitmap != null) {
            SoftReference<Bitmap> softReference = mContactPhotoId2Bitmap.get(fieldId);
            if (softReference != null) {
                Bitmap bitmap = softReference.get();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

            mContactPhotoId2Bitmap.remove(fieldId);
        }
    }

    /**
     * Plan for merging one group: the raw contact to keep, Data ids to update or delete, raw ids
     * to delete, and contact-level starred and ringtone values. A value of -1 in remainRawId or
     * updateContactIds means not set.
     */
    public class AutoMergeCacheData {
        public long remainRawId = -1; // candidate remain rawid of auto merge
        public HashSet<Long> updateDataIds = null; // candidate update dataids
                                                   // of auto merge
        public HashSet<Long> delDataIds = null; // candidate del dataids of auto
                                                // merge
        public HashSet<Long> delRawIds = null; // candidate del rawids of auto
                                               // merge
        public long updateContactIds = -1; // candidate updated contactid of
                                           // auto merge
        public int starred = 0; // candidate is need starred of auto merge
        public String customRingTone = null;
        public HashMap<Long, UpdatePhoneNumInfo> phoneNumInfo = null;

        /**
         * Resets the plan for reuse; the id sets are emptied before being set to null, so any
         * other holder of one of those sets also sees it empty.
         */
        public void clear()
        {
            remainRawId = -1;

            if (updateDataIds != null) {
                updateDataIds.clear();
                updateDataIds = null;
            }

            if (delDataIds != null) {
                delDataIds.clear();
                delDataIds = null;

            }

            if (delRawIds != null) {
                delRawIds.clear();
                delRawIds = null;
            }

            updateContactIds = -1;
            starred = 0;
            customRingTone = null;
        }

    }

    public class UpdatePhoneNumInfo {
        /**
         * Field initializers run before this body, so the defaults declared below are always
         * overwritten by the arguments.
         */
        public UpdatePhoneNumInfo(int phoneNumType, boolean isPrimary, boolean isSuperPrimary) {
            this.phoneNumType = phoneNumType;
            this.isPrimary = isPrimary;
            this.isSuperPrimary = isSuperPrimary;
        }

        public int phoneNumType = Phone.TYPE_MOBILE;
        public boolean isPrimary = false;
        public boolean isSuperPrimary = false;
    }

    /**
     * One AutoMergeCacheData per merge group, appended by addAutoMergeCacheForRawiIds in group
     * order; getAutoMergeCache returns this list itself.
     */
    private ArrayList<AutoMergeCacheData> autoMergeCache = new ArrayList<AutoMergeCacheData>();

    public ArrayList<AutoMergeCacheData> getAutoMergeCache() {
        return autoMergeCache;
    }

    /**
     * Returns a new, empty plan that is not added to autoMergeCache.
     */
    public AutoMergeCacheData getAllocAutoMergeCacheData() {
        return new AutoMergeCacheData();
    }

    /**
     * Clears the id sets of the existing plans and then builds one plan for each non-empty group
     * in list.
     */
    public void refreshAutoMergeCache(MergeContactDaoImpl context, List<List<ContactSimpleInfo>> list) {
        clearAutoMergeCache();
        initAutoMergeCache(context, list);
    }

    /**
     * Empties the three id sets but keeps the set objects, remainRawId and the other scalar
     * values.
     */
    private void clearAutoMergeData(AutoMergeCacheData data) {
        if (data == null) {
            return;
        }

        if (data.updateDataIds != null) {
            data.updateDataIds.clear();
        }

        if (data.delDataIds != null) {
            data.delDataIds.clear();
        }

        if (data.delRawIds != null) {
            data.delRawIds.clear();
        }
    }

    private void clearAutoMergeCache() {
        if (autoMergeCache != null) {
            for (AutoMergeCacheData i : autoMergeCache) {
                clearAutoMergeData(i);
            }
        }
    }

    /**
     * Plans the merge of one group of raw ids into curData. It reads each raw id's cached Data
     * ids, resolves them to Fields through context, and keeps the first raw contact found holding
     * an IMAGE field, else the one with the most Data ids. It then records which Data ids to
     * update or delete, which raw ids to delete, and whether the contact's starred or ringtone
     * value must change. With isAutoMerge true it also builds a log and leaves NAME and PHONE
     * fields to their own rules.
     */
    public void buildAutoMergeCacheForRawiIds(MergeContactDaoImpl context,
            AutoMergeCacheData curData,
            HashSet<Long> rawIds,
            boolean isAutoMerge) {
        // Returns with curData untouched when any input is missing or rawIds is empty.
        if (rawIds == null || rawIds.size() == 0 || context == null || curData == null) {
            return;
        }

        // Non-IMAGE Fields of the whole group keyed by mimetype string, filled in the second pass
        // and read by the name, phone and generic comparison steps.
        HashMap<String, HashSet<Field>> mime2fieldmap = new HashMap<String, HashSet<Field>>();

        int maxFieldIds = 0;

        long remainRawIdStarred = 0;

        String remainCustomRingtone = null;// return identifying the ringtone
                                           // for this contact.

        long remainContactPhotoDataId = -1;
        long remainContactPhotoRawId = -1;

        // Data ids, and raw ids taken from each Field's cid, of NAME fields whose trimmed text
        // starts with an upper-case letter.
        HashSet<Long> remainContactNameDataIds = null;
        HashSet<Long> remainContactNameRawIds = null;

        HashSet<Long> allFieldDataIds = new HashSet<Long>();

        boolean find = false;

        StringBuilder log = new StringBuilder();

        // First pass: finds the first IMAGE field in iteration order and collects the upper-case
        // NAME fields. The break ends only the scan of that raw id, so the photo holder's later
        // fields are not examined for names.
        for (Long i : rawIds) {
            HashSet<Long> fieldIds = getFullFiledIdByRawContactId(i);
            if (fieldIds == null || fieldIds.size() == 0) {
                continue;
            }

            for (Long j : fieldIds) {
                Field item = context.getFieldByFieldId(j);
                if (item == null) {
                    continue;
                }

                if (TextUtils.isEmpty(item.mimetype)) {
                    continue;
                }

                allFieldDataIds.add(j);

                if (isAutoMerge) {
                    log.append("did=" + j);
                }

                if ("NAME".equals(item.mimetype)) {
                    String basename = item.displayNameOrPhoneNum;
                    if (!TextUtils.isEmpty(basename)) {
                        if (isAutoMerge) {
                            log.append(" n=" + basename);
                        }
                        basename = basename.trim();
                        if (!TextUtils.isEmpty(basename)) {
                            // For example " john" trims to "john" and is not recorded, while
                            // "John" is.
                            if (true == Character.isUpperCase(basename.charAt(0))) {
                                if (remainContactNameDataIds == null) {
                                    remainContactNameDataIds = new HashSet<Long>();
                                }
                                remainContactNameDataIds.add(item._id);
                                if (remainContactNameRawIds == null) {
                                    remainContactNameRawIds = new HashSet<Long>();
                                }
                                remainContactNameRawIds.add(item.cid);
                            }
                        }
                    }
                } else if ("PHONE".equals(item.mimetype)) {
                    if (isAutoMerge) {
                        String basename = item.displayNameOrPhoneNum;
                        if (!TextUtils.isEmpty(basename)) {
                            log.append(" num=" + basename);
                        }
                    }
                }

                if (isAutoMerge) {
                    log.append("\n");
                }

                // 优先选择有头像的联系人为主联系人
                if ("IMAGE".equals(item.mimetype) && -1 == remainContactPhotoDataId) {
                    // remainRawId is fixed here; the second pass changes it only when no photo was
                    // found.
                    remainContactPhotoDataId = item._id;
                    remainContactPhotoRawId = item.cid;
                    curData.remainRawId = remainContactPhotoRawId;// important

                    break;
                }
            }
        }

        // 再选择字段多的作为主联系人 Default选择字段多的首先作为主联系人通讯录
        for (Long i : rawIds) {
            HashSet<Long> fieldIds = getFullFiledIdByRawContactId(i);
            // fieldIds null or blank ,ignore raw
            if (fieldIds == null || fieldIds.size() == 0) {
                continue;
            }

            // find becomes true as soon as any raw id has cached Data ids and decides whether the
            // fallback choice below runs.
            find = true;

            int fieldIdSize = fieldIds.size();
            // Strict > keeps the first raw id reached on a tie: for sizes 3, 5, 5 in iteration
            // order the second raw id is kept. As remainRawId can still change later in this loop,
            // earlier raw ids' fields are read before the final choice is known.
            if (-1 == remainContactPhotoRawId && fieldIdSize > maxFieldIds) {
                maxFieldIds = fieldIdSize;
                curData.remainRawId = i;// important
                // maybe next raw more longer,reset variable.
            }

            for (Long j : fieldIds) {
                Field item = context.getFieldByFieldId(j);
                if (item == null) {
                    continue;
                }

                // remainRawIdStarred and remainCustomRingtone come from fields whose cid equals
                // remainRawId when they are visited; a raw id chosen in this loop is assigned
                // before its own fields are scanned.
                if (-1 != curData.remainRawId && item.cid == curData.remainRawId) {
                    remainRawIdStarred = item.starred;
                    remainCustomRingtone = item.custom_ringtone;
                }

                // curData.starred becomes 1 if any field in the group is starred, and
                // customRingTone keeps the first non-empty ringtone met.
                if (0 == curData.starred && 0 != item.starred) {
                    curData.starred = 1;
                }

                if (null == curData.customRingTone && !TextUtils.isEmpty(item.custom_ringtone)) {
                    curData.customRingTone = item.custom_ringtone;
                }

                // IMAGE fields stay out of mime2fieldmap, so photos are handled only through
                // remainContactPhotoDataId.
                if (curData != null
                        && !TextUtils.isEmpty(item.mimetype)
                        && !"IMAGE".equals(item.mimetype)) {
                    HashSet<Field> fields = mime2fieldmap.get(item.mimetype);
                    if (fields == null) {
                        fields = new HashSet<Field>(1);
                        fields.add(item);
                        mime2fieldmap.put(item.mimetype, fields);
                    } else {
                        fields.add(item);
                    }
                }
            }
        }// for loop

        // When no raw id has cached Data ids, the first non-null raw id in iteration order is kept
        // so the deletion step below still has a survivor.
        if (!find) {
            boolean first = false;
            for (Long i : rawIds) {
                if (i == null) {
                    continue;
                }
                if (!first) {
                    first = true;
                    curData.remainRawId = i;// important, first non-null raw id
                    break;
                }
            }
        }

        // The invalid name data - 无效Name多条数据
        // 如果下列条件都满足
        // 0、主联系人校验通过 remainRawId != -1
        // 1、备份的名字数据按名字本身去除前后空格之后非空 check local done.
        // 2、按上述条件的名字本身去除前后空格首字母为大写 check local done.
        // 3、存在头像的联系人不属于1、2范畴 (这个条件先排除)
        // 4、存在非无效名字的联系人集合
        // 5、存在无效名字的联系人
        // 6、存在无效名字的联系人有名字Mime类型
        if (-1 != curData.remainRawId
                && remainContactNameRawIds != null
                && remainContactNameRawIds.size() > 0
                && !remainContactNameRawIds.contains(curData.remainRawId)
                && remainContactNameDataIds != null
                && remainContactNameDataIds.size() > 0) {
            // Worked case: raw A has the name "john" and 8 Data ids, raw B has "John" and 3, and
            // there is no photo. A is kept, B holds the only upper-case name, so A's name row goes
            // to delDataIds and B's name row to updateDataIds.
            long remainDataId = -1;

            if (mime2fieldmap != null) {
                // Finds the kept raw contact's NAME field; if it has none, remainDataId stays -1
                // and nothing changes.
                HashSet<Field> nameFields = mime2fieldmap.get("NAME");
                if (nameFields != null && nameFields.size() > 0) {
                    Iterator<Field> iter2 = nameFields.iterator();
                    Field c1 = null;
                    while (iter2.hasNext()) {
                        c1 = iter2.next();
                        if (c1 != null && c1.cid == curData.remainRawId) {
                            remainDataId = c1._id;
                            break;
                        }
                    }
                }
            }

            if (-1 != remainDataId && !remainContactNameDataIds.contains(remainDataId)) {
                if (curData.delDataIds == null) {
                    curData.delDataIds = new HashSet<Long>();
                }
                curData.delDataIds.add(remainDataId);

                Iterator<Long> iter = remainContactNameDataIds.iterator();
                // Only one upper-case name is carried over, the first the iterator returns; the
                // set is non-empty by the condition above, so next() has an element.
                Long instDataId = iter.next();
                if (instDataId != null) {
                    if (curData.updateDataIds == null) {
                        curData.updateDataIds = new HashSet<Long>();
                    }
                    curData.updateDataIds.add(instDataId);
                }
            }
        }

        // update phone because same number count is more that 1.
        if (-1 != curData.remainRawId && mime2fieldmap != null
                && mime2fieldmap.get("PHONE") != null) {
            HashSet<Field> phoneFields = mime2fieldmap.get("PHONE");
            if (phoneFields != null && phoneFields.size() > 0) {
                Iterator<Field> iter2 = phoneFields.iterator();

                // Phone step: these sets hold the kept raw contact's phone Fields and their number
                // texts.
                HashSet<Field> remainPhoneNums = new HashSet<Field>();
                HashSet<String> remainDisplayPhoneNum = new HashSet<String>();
                Field c1 = null;

                // Get the main contact all numbers and their user-defined
                // information.
                while (iter2.hasNext()) {
                    c1 = iter2.next();
                    if (c1 != null && c1.cid == curData.remainRawId) {
                        remainPhoneNums.add(c1);
                        remainDisplayPhoneNum.add(c1.displayNameOrPhoneNum);
                    }
                }

                // 1, numbers of other contacts that the main contact lacks
                // are kept
                if (remainDisplayPhoneNum != null) {
                    iter2 = phoneFields.iterator();

                    // A number on another raw contact is scheduled for update only when its text
                    // is not exactly one of the kept contact's numbers; this test is
                    // case-sensitive, while the attribute merge below uses equalsIgnoreCase.
                    while (iter2.hasNext()) {
                        c1 = iter2.next();
                        if (c1 != null
                                && c1.cid != curData.remainRawId
                                && !remainDisplayPhoneNum.contains(c1.displayNameOrPhoneNum)) {
                            if (curData.updateDataIds == null) {
                                curData.updateDataIds = new HashSet<Long>();
                            }
                            curData.updateDataIds.add(c1._id);
                        }
                    }
                }

                // 2, if the same number contacts there is more than 1 and
                // different configuration, merge configuration
                if (remainPhoneNums != null && remainPhoneNums.size() > 0) {
                    // For each kept number, scans the other raw contacts' phones with the same
                    // text, remembering the first match's id, the first non-MOBILE type, and the
                    // first non-zero primary and super-primary values.
                    for (Field temp : remainPhoneNums) {
                        if (temp == null) {
                            continue;
                        }

                        // A kept phone with empty text cannot be matched, so it is skipped.
                        if (true == TextUtils.isEmpty(temp.displayNameOrPhoneNum)) {
                            continue;
                        }

                        String phoneNumType = null;
                        int is_primary = 0;
                        int is_super_primary = 0;
                        long updatePhoneNumId = -1;

                        Iterator<Field> iter3 = phoneFields.iterator();
                        while (iter3.hasNext()) {
                            c1 = iter3.next();
                            if (c1 == null) {
                                continue;
                            }

                            // Main contact skip
                            if (c1.cid == curData.remainRawId) {
                                continue;
                            }

                            if (true == TextUtils.isEmpty(c1.displayNameOrPhoneNum)) {
                                continue;
                            }

                            if (!c1.displayNameOrPhoneNum
                                    .equalsIgnoreCase(temp.displayNameOrPhoneNum)) {
                                continue;
                            }

                            if (-1 == updatePhoneNumId) {
                                updatePhoneNumId = c1._id;
                            }

                            // Stops early once a non-MOBILE type and both primary values are
                            // found, since later matches cannot change them.
                            if (phoneNumType != null && !phoneNumType.equalsIgnoreCase("MOBILE")
                                    && is_primary != 0 && is_super_primary != 0) {
                                break;
                            }

                            String flag = c1.flag;
                            if (flag != null && !flag.equalsIgnoreCase("MOBILE")
                                    && null == phoneNumType) {
                                phoneNumType = flag;
                            }

                            if (0 != c1.is_primary && 0 == is_primary) {
                                is_primary = c1.is_primary;
                            }

                            if (0 != c1.is_super_primary && 0 == is_super_primary) {
                                is_super_primary = c1.is_super_primary;
                            }
                        }

                        // Whether the need to merge the tag
                        if ((!TextUtils.isEmpty(temp.flag)
                                && true == temp.flag.equalsIgnoreCase("MOBILE")
                                && !TextUtils.isEmpty(phoneNumType) && !temp.flag
                                    .equalsIgnoreCase(phoneNumType))
                                || (0 != is_primary && temp.is_primary != is_primary)
                                || (0 != is_super_primary && temp.is_super_primary != is_super_primary)) {
                            // Worked case: the kept phone "123" is MOBILE with is_primary 0;
                            // another raw contact has "123" typed WORK with is_primary 1 and id
                            // 77. The scan gives updatePhoneNumId 77, phoneNumType WORK and
                            // is_primary 1, so the merge test holds: id 77 goes to updateDataIds
                            // and the kept phone's id to delDataIds.
                            if (-1 != updatePhoneNumId) {
                                // f1 is changed in place: it takes the kept phone's primary values
                                // where the others had none, and a MOBILE type is replaced by the
                                // collected type.
                                Field f1 = context.getFieldByFieldId(updatePhoneNumId);
                                if (f1 != null) {
                                    if (0 == is_primary && 0 != temp.is_primary) {
                                        is_primary = temp.is_primary;
                                    }

                                    if (0 == is_super_primary && 0 != temp.is_super_primary) {
                                        is_super_primary = temp.is_super_primary;
                                    }

                                    if (!TextUtils.isEmpty(f1.flag)
                                            && true == f1.flag.equalsIgnoreCase("MOBILE")
                                            && !TextUtils.isEmpty(phoneNumType)
                                            && !f1.flag.equalsIgnoreCase(phoneNumType)) {
                                        f1.flag = phoneNumType;
                                    }

                                    if (0 != is_primary && f1.is_primary != is_primary) {
                                        f1.is_primary = is_primary;
                                    }

                                    if (0 != is_super_primary
                                            && f1.is_super_primary != is_super_primary) {
                                        f1.is_super_primary = is_super_primary;
                                    }

                                    // Saving to update the corresponding phone
                                    // number tag
                                    if (curData.updateDataIds == null) {
                                        curData.updateDataIds = new HashSet<Long>();
                                    }
                                    curData.updateDataIds.add(updatePhoneNumId);
                                }
                            }

                            // The kept raw contact's copy of the number is deleted, and the other
                            // raw contact's row survives carrying the merged settings.
                            if (curData.delDataIds == null) {
                                curData.delDataIds = new HashSet<Long>();
                            }
                            curData.delDataIds.add(temp._id);
                        }// need merge true
                    }
                }
            }
        }

        // delete all rawIds the remainRawId not equal.
        Iterator<Long> iterator = rawIds.iterator();
        // Each raw id other than the kept one goes to delRawIds; nothing is added while
        // remainRawId is -1.
        while (iterator.hasNext()) {
            Long i = iterator.next();
            if (i != null && -1 != curData.remainRawId) {
                if (curData.remainRawId != i) {
                    if (curData.delRawIds == null) {
                        curData.delRawIds = new HashSet<Long>();
                    }
                    curData.delRawIds.add(i);// del rawid not equals to main
                                             // contact
                }
            }
        }

        // upate contactId if need
        if (-1 != curData.remainRawId) {
            // The contact needs an update when the group is starred but the kept raw contact is
            // not, or when the group has a ringtone the kept contact lacks; updateContactIds is -1
            // if rawContactId2ContactId has no entry.
            if ((1 == curData.starred && 0 == remainRawIdStarred)
                    || (!TextUtils.isEmpty(curData.customRingTone) && TextUtils.isEmpty(remainCustomRingtone))) {
                curData.updateContactIds = getRawContactId2ContactId(curData.remainRawId);// important
            }
        }

        // update main photo and other data if necessary.
        if (-1 != curData.remainRawId && -1 != remainContactPhotoDataId) {
            if (remainContactPhotoRawId != curData.remainRawId) {
                if (curData.updateDataIds == null) {
                    curData.updateDataIds = new HashSet<Long>();
                }
                curData.updateDataIds.add(remainContactPhotoDataId);
            }
        }

        Collection<HashSet<Field>> c = mime2fieldmap.values();
        Iterator<HashSet<Field>> iter = c.iterator();

        // All Fields of the kept raw contact, used by hasContainField to skip data it already
        // holds.
        HashSet<Field> remainFieldSet = new HashSet<Field>();

        if (-1 != curData.remainRawId) {

            HashSet<Long> fieldIds = getFullFiledIdByRawContactId(curData.remainRawId);
            // fieldIds null or blank ,ignore raw
            if (fieldIds != null && fieldIds.size() > 0) {

                iterator = fieldIds.iterator();
                while (iterator.hasNext()) {
                    Long j = iterator.next();
                    Field item = context.getFieldByFieldId(j);
                    if (item == null) {
                        continue;
                    }

                    if (!remainFieldSet.contains(item)) {
                        remainFieldSet.add(item);
                    }
                }
            }
        }

        // Generic step: within each mimetype group, a Field j that another Field compares unequal
        // to is added to updateDataIds, unless j belongs to the kept raw contact or matches one of
        // its Fields by compareTo. In auto mode NAME and PHONE are skipped because the steps above
        // handle them.
        while (iter.hasNext()) {
            HashSet<Field> fields = iter.next();
            if (fields != null) {
                for (Field i : fields) {
                    if (i == null) {
                        continue;
                    }

                    if (isAutoMerge && ("NAME".equalsIgnoreCase(i.mimetype)
                            || "PHONE".equalsIgnoreCase(i.mimetype))) {
                        continue;
                    }

                    Iterator<Field> iterator2 = fields.iterator();
                    while (iterator2.hasNext()) {
                        Field j = iterator2.next();
                        if (j == null || i == j) {
                            continue;
                        }

                        if (isAutoMerge && ("NAME".equalsIgnoreCase(j.mimetype)
                                || "PHONE".equalsIgnoreCase(j.mimetype))) {
                            continue;
                        }

                        if (i.compareTo(j) != 0) {
                            // updateDataIds is created here even when j is then rejected, so a
                            // caller can get an empty set rather than null.
                            if (curData.updateDataIds == null) {
                                curData.updateDataIds = new HashSet<Long>();
                            }
                            if (-1 != curData.remainRawId
                                    && j.cid != curData.remainRawId
                                    && !hasContainField(remainFieldSet, j)) {
                                curData.updateDataIds.add(j._id);
                            }
                        }
                    }
                }
            }
        }

        // The log lists the kept raw contact's Data ids, then the ids to update (labelled "ins")
        // and to delete, and is passed to CombineMainActivity.combineLog.
        if (isAutoMerge) {
            if (-1 != curData.remainRawId) {
                log.append(" remain id");
                HashSet<Long> ids = getFullFiledIdByRawContactId(curData.remainRawId);
                if (ids != null && ids.size() > 0) {
                    Iterator<Long> iterator3 = ids.iterator();
                    Long j = null;
                    while (iterator3.hasNext()) {
                        j = iterator3.next();
                        if (j != null) {
                            log.append("," + j);
                        }
                    }
                }
                log.append("\n");
            }

            if (curData.updateDataIds != null && curData.updateDataIds.size() > 0) {
                log.append(" ins id");
                Iterator<Long> ids = curData.updateDataIds.iterator();
                Long j = null;
                while (ids.hasNext()) {
                    j = ids.next();
                    if (j != null) {
                        log.append("," + j);
                    }
                }
            }
            log.append("\n");

            if (curData.delDataIds != null && curData.delDataIds.size() > 0) {
                log.append(" del id");
                Iterator<Long> ids = curData.delDataIds.iterator();
                Long j = null;
                while (ids.hasNext()) {
                    j = ids.next();
                    if (j != null) {
                        log.append("," + j);
                    }
                }
            }
            CombineMainActivity.combineLog(log.toString());
        }

    }

    /**
     * True when any Field in the set compares equal to j by compareTo, not equals; a null or empty
     * set or a null j gives false.
     */
    private boolean hasContainField(HashSet<Field> remainFieldSet, Field j) {
        boolean result = false;

        if (remainFieldSet == null || remainFieldSet.size() == 0 || j == null) {
            return result;
        }

        for (Field i : remainFieldSet) {
            if (i != null && i.compareTo(j) == 0) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Plans one group with isAutoMerge false, so no log is built and NAME and PHONE fields also go
     * through the generic comparison, then appends the plan to autoMergeCache.
     */
    private void addAutoMergeCacheForRawiIds(MergeContactDaoImpl context, HashSet<Long> rawIds) {
        AutoMergeCacheData curData = new AutoMergeCacheData();

        buildAutoMergeCacheForRawiIds(context, curData, rawIds, false);

        autoMergeCache.add(curData);
    }

    /**
     * Builds one plan per non-empty group from the raw ids given by getRawContactId. One ids set
     * is reused across groups, which works because buildAutoMergeCacheForRawiIds only reads rawIds
     * and keeps no reference to it.
     */
    private void initAutoMergeCache(MergeContactDaoImpl context, List<List<ContactSimpleInfo>> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        HashSet<Long> ids = new HashSet<Long>();

        Iterator<List<ContactSimpleInfo>> iter = list.iterator();
        while (iter.hasNext()) {
            List<ContactSimpleInfo> i = iter.next();

            if (i == null || i.size() == 0) {
                continue;
            }

            ids.clear();
            for (ContactSimpleInfo j : i) {
                if (j != null) {
                    ids.add(j.getRawContactId());
                }
            }

            addAutoMergeCacheForRawiIds(context, ids);
        }
    }
    /**
     * Lower-cases only the first character: "John" gives "john", and a string already starting in
     * lower case is returned as is. str must be non-null and non-empty, because charAt(0) is read
     * first.
     */
    public static String toLowerCaseFirstOne(String str){
        if(Character.isLowerCase(str.charAt(0))) {
            return str;
        } else {
            return new StringBuilder().append(
                    Character.toLowerCase(str.charAt(0))).append(str.substring(1))
                    .toString();
        }
    }

    /**
     * Upper-cases only the first character: "john" gives "John", while a first character with no
     * case, as in "1ab", comes back unchanged in a new string. Same non-null, non-empty
     * requirement as toLowerCaseFirstOne.
     */
    public static String toUpperCaseFirstOne(String str){
        if(Character.isUpperCase(str.charAt(0))) {
            return str;
        } else {
            return new StringBuilder().append(Character.toUpperCase(str.charAt(0)))
                    .append(str.substring(1)).toString();
        }
    }
}
