/*
 * Finds duplicate contacts and merges them in the platform contacts provider.
 * getAllMergeContactsBySimple scans every contact through the nested finder. It then builds two
 * group lists: exact duplicates (same name and numbers), and contacts linked by a shared
 * normalized number, minus the groups the user ignored. A merge run starts with beforeAutoMerge or
 * beforeManualMerge, which reset the cancel flag and refill MergeCache. Per-group merge calls then
 * queue ContentProviderOperations in ops and apply them, and afterAutoMerge or afterManualMerge
 * apply anything left and clear the cache. Fields read from the provider are cached in MergeCache
 * both by data id and under their raw contact id.
 */
package com.lenovo.ideafriend.entities.CombineContact.service;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.AggregationExceptions;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.ideafriend.entities.CombineContact.field.Field;
import com.lenovo.ideafriend.entities.CombineContact.model.Data;
import com.lenovo.ideafriend.entities.CombineContact.util.MergeContactUtil;
import com.lenovo.ideafriend.entities.CombineContact.util.ProgressListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The program's merge data access: finds duplicate contacts, and merges them automatically (the
 * plan comes from MergeCache.buildAutoMergeCacheForRawiIds) or as the user chose them in
 * ManualMergeActivity. Writes are collected in one batch and applied by commit(). MergeCache
 * reads the database through this object (getContentResolver, getFieldByFieldId).
 */
public class MergeContactDaoImpl implements MergeContactDao {
    private static final String TAG = "MergeContactDaoImpl";
    /**
     * Projection read by queryFields, whose cursor indexes (0 for _id up to 21 for
     * is_super_primary) depend on this exact order; adding or moving a column means shifting every
     * index there.
     */
    private static final String[] CONTACT_DATA_FIELDS = new String[]{"_id",
            Phone.MIMETYPE, Phone.RAW_CONTACT_ID, Phone.DATA1, Phone.DATA2, Phone.DATA3, Phone.DATA4,
            Phone.DATA5, Phone.DATA6, Phone.DATA7, Phone.DATA8, Phone.DATA9, Phone.DATA10, Phone.DATA11, Phone.DATA12,
            Phone.DATA13, Phone.DATA14, Phone.DATA15, "starred", "custom_ringtone", "is_primary",
            "is_super_primary",};
    /** Columns copied when a data row moves to the kept raw contact. */
    private static final String[] COPY_DATA_FIELDS = new String[]{ContactsContract.Data.MIMETYPE,
            ContactsContract.Data.IS_PRIMARY, ContactsContract.Data.IS_SUPER_PRIMARY,
            Phone.DATA1, Phone.DATA2, Phone.DATA3, Phone.DATA4, Phone.DATA5, Phone.DATA6, Phone.DATA7,
            Phone.DATA8, Phone.DATA9, Phone.DATA10, Phone.DATA11, Phone.DATA12, Phone.DATA13,
            Phone.DATA14, Phone.DATA15,};
    public final static Uri CONTENT_URI_RAWCONTACT = RawContacts.CONTENT_URI;
    public final static Uri CONTENT_URI_DATA = ContactsContract.Data.CONTENT_URI;
    /**
     * Read and written only through the synchronized setCancel and isCancel, so a cancel from
     * another thread is seen by the next merge call.
     */
    private boolean isCancel = false;
    private ProgressListener taskListener = null;
    /**
     * Pending provider writes shared by every merge method; commit applies a copy and then empties
     * it, and clearBatchApply drops them unapplied. The list itself has no locking.
     */
    final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
    /**
     * Along with mAutoMergeDelRawIds, collects the deleted ids of every group in one auto merge
     * run; beforeAutoMerge and afterAutoMerge empty both sets.
     */
    HashSet<Long> mAutoMergeDelDataIds = new HashSet<Long>();
    HashSet<Long> mAutoMergeDelRawIds = new HashSet<Long>();
    /**
     * Each entry is the raw id set of one group the user chose to ignore; created on first
     * addIgnoreRawIds and matched by set equality in filteIgnoreManualMergeList.
     */
    private List<HashSet<Long>> mIgnoreRawIds = null;
    /** The groups found by the last getAllMergeContactsBySimple, which the merge screens share. */
    private List<List<ContactSimpleInfo>> mAutoMergeList = null;
    private List<List<ContactSimpleInfo>> mManualMergeList = null;
    private Context context;
    /** The project's contact scan and duplicate finder. */
    private final com.lenovo.ideafriend.contacts.CombineContact.service.MergeContactDaoImpl mFinder =
            new com.lenovo.ideafriend.contacts.CombineContact.service.MergeContactDaoImpl();

    public MergeContactDaoImpl() {
    }

    public MergeContactDaoImpl(Context context) {
        this.context = context;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Null without a context; the query methods call through it directly, so a missing context
     * ends in their catch block, which logs and returns their empty or null result.
     */
    public ContentResolver getContentResolver() {
        return context == null ? null : context.getContentResolver();
    }

    /**
     * Asked on each call with the current context, so every method works on whatever cache
     * MergeCache returns for that context.
     */
    private MergeCache cache() {
        return MergeCache.getMergeCache(context);
    }

    /**
     * Takes the new context and reloads the raw contact to account and contact maps.
     */
    @Override
    public void refreshDaoForUsername(Context context) {
        // The context is stored before the refresh so the finder and later queries use the same
        // one the cache was rebuilt from.
        this.context = context;
        cache().refresh(context);
    }

    @Override
    public void clear() {
        // Only resets the cancel flag, here and in the finder; queued ops, ignore sets and merge
        // caches are left alone.
        this.setCancel(false);
    }

    @Override
    public synchronized void setCancel(boolean v) {
        this.isCancel = v;
        // Passed on so the finder's scan sees the same cancel state as this object.
        mFinder.setCancel(v);
    }

    public synchronized boolean isCancel() {
        return isCancel;
    }

    @Override
    public void setTaskListener(ProgressListener proressListener) {
        this.taskListener = proressListener;
    }

    /**
     * Groups contacts into duplicate sets by name and numbers, with the project's finder
     * (contacts.CombineContact's findAutoCombineContactIds) run on copies of their ids, names and
     * numbers; each group holds this map's own entries. Null when there are none.
     */
    private List<List<ContactSimpleInfo>> findAutoCombineContactIds(Map<Long, ContactSimpleInfo> allSimpleMap) {
        // The finder works on its own ContactSimpleInfo type, so only id, name and numbers are
        // copied; null entries are skipped and can never appear in a group.
        Map<Long, com.lenovo.ideafriend.contacts.CombineContact.service.ContactSimpleInfo> copies =
                new HashMap<Long, com.lenovo.ideafriend.contacts.CombineContact.service.ContactSimpleInfo>();
        for (Map.Entry<Long, ContactSimpleInfo> entry : allSimpleMap.entrySet()) {
            ContactSimpleInfo info = entry.getValue();
            if (info == null) {
                continue;
            }
            com.lenovo.ideafriend.contacts.CombineContact.service.ContactSimpleInfo copy =
                    new com.lenovo.ideafriend.contacts.CombineContact.service.ContactSimpleInfo();
            copy.setContactId(entry.getKey());
            copy.setName(info.getName());
            copy.setAllPhoneNumber(info.getAllPhoneNumber());
            copies.put(entry.getKey(), copy);
        }
        List<List<com.lenovo.ideafriend.contacts.CombineContact.service.ContactSimpleInfo>> found =
                mFinder.findAutoCombineContactIds(copies);
        if (found == null) {
            return null;
        }
        List<List<ContactSimpleInfo>> all = new ArrayList<List<ContactSimpleInfo>>();
        for (List<com.lenovo.ideafriend.contacts.CombineContact.service.ContactSimpleInfo> group : found) {
            List<ContactSimpleInfo> groupContact = new ArrayList<ContactSimpleInfo>();
            for (com.lenovo.ideafriend.contacts.CombineContact.service.ContactSimpleInfo copy : group) {
                // Each copy is mapped back by contact id, so the groups carry this map's objects
                // with their photo and raw contact ids.
                groupContact.add(allSimpleMap.get(copy.getContactId()));
            }
            all.add(groupContact);
        }
        return all;
    }

    /**
     * Groups of contacts to merge: "auto_merge_list" holds contacts with the same name and numbers
     * (findAutoCombineContactIds); "manual_merge_list" holds the remaining contacts that share a
     * number under different names, for the user to decide, less the groups the user ignored.
     * Both lists are also kept as the merge caches. They are replaced, not emptied, because the
     * select screen may still show the previous lists while a refresh runs.
     */
    @Override
    public Map<String, List<List<ContactSimpleInfo>>> getAllMergeContactsBySimple() {
        Map<Long, ContactSimpleInfo> allSimpleMap = new HashMap<Long, ContactSimpleInfo>();
        // Also resets the cancel flag, so a cancel from a previous run does not cut this scan
        // short.
        getAllContactCache(allSimpleMap);
        Map<String, List<List<ContactSimpleInfo>>> result = new HashMap<String, List<List<ContactSimpleInfo>>>();
        List<List<ContactSimpleInfo>> autoList = findAutoCombineContactIds(allSimpleMap);
        if (autoList == null) {
            autoList = new ArrayList<List<ContactSimpleInfo>>();
        }
        // Contact ids already in an auto group are excluded from the manual search, so no contact
        // appears in both lists.
        HashSet<Long> inAuto = new HashSet<Long>();
        for (List<ContactSimpleInfo> group : autoList) {
            for (ContactSimpleInfo info : group) {
                inAuto.add(info.getContactId());
            }
        }
        List<List<ContactSimpleInfo>> manualList = findManualCombineContacts(allSimpleMap, inAuto);
        // The ignore filter is applied to the manual list only; auto groups are never dropped by
        // it.
        filteIgnoreManualMergeList(manualList);
        mAutoMergeList = autoList;
        mManualMergeList = manualList;
        result.put(AUTO_MERGE_LIST, autoList);
        result.put(MANUAL_MERGE_LIST, manualList);
        return result;
    }

    /**
     * Contacts not in an auto group that share at least one built number, joined transitively.
     */
    private List<List<ContactSimpleInfo>> findManualCombineContacts(Map<Long, ContactSimpleInfo> allSimpleMap,
            HashSet<Long> inAuto) {
        // First contact seen holding each normalized number; a later holder of the same number is
        // joined to it.
        HashMap<String, Long> number2Contact = new HashMap<String, Long>();
        // Union-find forest keyed by contact id, where a root maps to itself.
        HashMap<Long, Long> parent = new HashMap<Long, Long>();
        for (ContactSimpleInfo info : allSimpleMap.values()) {
            // Contacts without numbers, or already in an auto group, never enter the forest.
            if (info == null || inAuto.contains(info.getContactId())
                    || TextUtils.isEmpty(info.getAllPhoneNumber())) {
                continue;
            }
            long cid = info.getContactId();
            if (!parent.containsKey(cid)) parent.put(cid, cid);
            for (String num : info.getAllPhoneNumber().split("\n")) {
                // Numbers are compared after buildPhoneNumber; a number that builds to an empty
                // key links nothing.
                String key = MergeContactUtil.buildPhoneNumber(num);
                if (TextUtils.isEmpty(key)) continue;
                Long other = number2Contact.get(key);
                if (other == null) {
                    number2Contact.put(key, cid);
                } else {
                    // Joins this contact's tree under the tree of the number's first holder.
                    // Example: A has 123, B has 123 and 456, C has 456; B joins A on 123, C joins
                    // B's root A on 456, so A, B and C form one group though A and C share no
                    // number. A contact repeating its own number links to itself and changes
                    // nothing.
                    parent.put(findRoot(parent, cid), findRoot(parent, other));
                }
            }
        }
        HashMap<Long, List<ContactSimpleInfo>> groups = new HashMap<Long, List<ContactSimpleInfo>>();
        for (Long cid : parent.keySet()) {
            // Groups by final root, so members joined in any order end up together.
            Long root = findRoot(parent, cid);
            List<ContactSimpleInfo> group = groups.get(root);
            if (group == null) {
                group = new ArrayList<ContactSimpleInfo>();
                groups.put(root, group);
            }
            group.add(allSimpleMap.get(cid));
        }
        List<List<ContactSimpleInfo>> all = new ArrayList<List<ContactSimpleInfo>>();
        for (List<ContactSimpleInfo> group : groups.values()) {
            // Contacts that shared no number with anyone form groups of one and are dropped.
            if (group.size() > 1) all.add(group);
        }
        return all;
    }

    /**
     * Follows parent links until an id maps to itself; an id missing from the map counts as its
     * own root. Links are not shortened, so the walk is as long as the chain.
     */
    private static Long findRoot(HashMap<Long, Long> parent, Long id) {
        Long p = parent.get(id);
        while (p != null && !p.equals(id)) {
            id = p;
            p = parent.get(id);
        }
        return id;
    }

    /**
     * Drops each group whose raw ids are exactly a set the user ignored.
     */
    @Override
    public void filteIgnoreManualMergeList(final List<List<ContactSimpleInfo>> allNeedMerge) {
        if (allNeedMerge == null || mIgnoreRawIds == null || mIgnoreRawIds.isEmpty()) {
            return;
        }
        Iterator<List<ContactSimpleInfo>> iter = allNeedMerge.iterator();
        while (iter.hasNext()) {
            List<ContactSimpleInfo> group = iter.next();
            // Compared as sets, so order and repeats in the group don't matter, but a group that
            // has gained or lost a raw contact since it was ignored no longer matches.
            HashSet<Long> ids = new HashSet<Long>();
            if (group != null) {
                for (ContactSimpleInfo info : group) {
                    if (info != null) ids.add(info.getRawContactId());
                }
            }
            // List.contains uses HashSet.equals, which compares contents, not identity.
            if (mIgnoreRawIds.contains(ids)) {
                iter.remove();
            }
        }
    }

    @Override
    public void addIgnoreRawIds(List<ContactSimpleInfo> needIgnoreLists) {
        if (needIgnoreLists == null) return;
        // Null members are skipped; an empty or all-null list adds an empty set, and the same set
        // may be added more than once.
        HashSet<Long> ids = new HashSet<Long>();
        for (ContactSimpleInfo info : needIgnoreLists) {
            if (info != null) ids.add(info.getRawContactId());
        }
        if (mIgnoreRawIds == null) {
            mIgnoreRawIds = new ArrayList<HashSet<Long>>();
        }
        mIgnoreRawIds.add(ids);
    }

    @Override
    public void clearIgnoreRawIds() {
        if (mIgnoreRawIds != null) {
            mIgnoreRawIds.clear();
        }
    }

    @Override
    public List<HashSet<Long>> getIgnoreRawIds() {
        // Hands out the field itself, not a copy, so caller changes reach the filter; null until
        // addIgnoreRawIds first runs.
        return mIgnoreRawIds;
    }

    @Override
    public List<List<ContactSimpleInfo>> getAutoMergeCache() {
        return mAutoMergeList;
    }

    @Override
    public void clearAutoMergeCache() {
        // Set to null rather than emptied, so a list already handed to a screen keeps its groups.
        mAutoMergeList = null;
    }

    @Override
    public List<List<ContactSimpleInfo>> getManualMergeCache() {
        return mManualMergeList;
    }

    @Override
    public void cleaManualMergeCache() {
        mManualMergeList = null;
    }

    @Override
    public long getRawContactId2ContactId(long firstRawContactId) {
        return cache().getRawContactId2ContactId(firstRawContactId);
    }

    /**
     * Loads the raw contact maps and the data ids of the raw contacts that are about to be merged.
     */
    @Override
    public void beforeAutoMerge(HashSet<Long> needMergeSet) {
        // The cancel flag is reset first; otherwise a cancel from an earlier run would make every
        // autoMergeFromRawContactIds call return at once.
        setCancel(false);
        mAutoMergeDelDataIds.clear();
        mAutoMergeDelRawIds.clear();
        // Refreshes the raw contact maps before loading field ids, so the field ids are read
        // against current raw contacts.
        cache().refresh(context);
        cache().initRawContactId2FieldIds(context, needMergeSet, true);
    }

    @Override
    public void beforeManualMerge(HashSet<Long> selIds) {
        setCancel(false);
        cache().refresh(context);
        cache().initRawContactId2FieldIds(context, selIds, false);
    }

    @Override
    public void initManualRawContactId2FieldIdsCache(final HashSet<Long> selIds) {
        // Loads field ids only; unlike beforeManualMerge it neither refreshes the maps nor resets
        // cancel.
        cache().initRawContactId2FieldIds(context, selIds, false);
    }

    /**
     * Merges one group: MergeCache chooses the raw contact to keep and the data to move and delete.
     */
    @Override
    public void autoMergeFromRawContactIds(HashSet<Long> realMergeRawContactIds) {
        // A group of fewer than two raw contacts has nothing to merge, and once cancelled every
        // later group is skipped without a trace.
        if (realMergeRawContactIds == null || realMergeRawContactIds.size() < 2 || isCancel()) {
            return;
        }
        MergeCache cache = cache();
        MergeCache.AutoMergeCacheData plan = cache.getAllocAutoMergeCacheData();
        // MergeCache fills the plan and reads the database through this object, which is why this
        // is passed in.
        cache.buildAutoMergeCacheForRawiIds(this, plan, realMergeRawContactIds, true);
        if (plan.delDataIds != null) mAutoMergeDelDataIds.addAll(plan.delDataIds);
        if (plan.delRawIds != null) mAutoMergeDelRawIds.addAll(plan.delRawIds);
        // Only the auto path passes phoneNumInfo, so only here are type and primary flags of moved
        // numbers rewritten.
        applyMerge(plan.remainRawId, plan.updateDataIds, plan.delDataIds, plan.delRawIds,
                plan.updateContactIds, plan.starred, plan.customRingTone, plan.phoneNumInfo);
        // Each group is applied as its own batch; a failing group is logged and dropped while
        // later groups still run.
        commit();
    }

    /**
     * remainRawId is kept; the data rows of updateDataIds move to it, delDataIds and the raw
     * contacts of delRawIds are deleted, and the contact updateContactIds gets the starred flag and
     * ringtone.
     */
    @Override
    public void manualMergeFromRawContactIds(long remainRawId, HashSet<Long> updateDataIds,
            HashSet<Long> delDataIds, HashSet<Long> delRawIds, long updateContactIds, int starred,
            String customRingTone) {
        // Moved numbers keep their own type and primary flags here, since no phone info is given.
        applyMerge(remainRawId, updateDataIds, delDataIds, delRawIds, updateContactIds, starred,
                customRingTone, null);
        commit();
    }

    private void applyMerge(long remainRawId, HashSet<Long> updateDataIds, HashSet<Long> delDataIds,
            HashSet<Long> delRawIds, long updateContactId, int starred, String customRingTone,
            HashMap<Long, MergeCache.UpdatePhoneNumInfo> phoneNumInfo) {
        // -1 means no raw contact was chosen to keep, and nothing is queued.
        if (remainRawId == -1) {
            return;
        }
        MergeCache cache = cache();
        if (updateDataIds != null) {
            for (Long dataId : updateDataIds) {
                // A row listed both to move and to delete is only deleted.
                if (dataId == null || (delDataIds != null && delDataIds.contains(dataId))) continue;
                // Read from the provider now, before the batch runs, so the copy reflects the row
                // as it is at queue time.
                ContentValues values = readDataRow(dataId);
                if (values == null) continue;
                values.put(ContactsContract.Data.RAW_CONTACT_ID, remainRawId);
                MergeCache.UpdatePhoneNumInfo info = phoneNumInfo == null ? null : phoneNumInfo.get(dataId);
                // Overrides the moved number's type and primary flags with what MergeCache decided
                // for the merged contact.
                if (info != null) {
                    values.put(Phone.TYPE, info.phoneNumType);
                    values.put(ContactsContract.Data.IS_PRIMARY, info.isPrimary ? 1 : 0);
                    values.put(ContactsContract.Data.IS_SUPER_PRIMARY, info.isSuperPrimary ? 1 : 0);
                }
                // A move is an insert of a copy plus a delete of the original, so the moved row
                // gets a new data id and any field cached under the old id no longer matches a row
                // once the batch is applied.
                ops.add(ContentProviderOperation.newInsert(CONTENT_URI_DATA).withValues(values).build());
                ops.add(ContentProviderOperation.newDelete(
                        ContentUris.withAppendedId(CONTENT_URI_DATA, dataId)).build());
            }
        }
        if (delDataIds != null) {
            for (Long dataId : delDataIds) {
                if (dataId == null) continue;
                ops.add(ContentProviderOperation.newDelete(
                        ContentUris.withAppendedId(CONTENT_URI_DATA, dataId)).build());
            }
        }
        if (delRawIds != null) {
            for (Long rawId : delRawIds) {
                // The kept raw contact is never deleted, even when delRawIds lists it.
                if (rawId == null || rawId == remainRawId) continue;
                ops.add(ContentProviderOperation.newDelete(
                        ContentUris.withAppendedId(CONTENT_URI_RAWCONTACT, rawId)).build());
                // Cache entries for the deleted raw contact are dropped at once, before the batch
                // is applied.
                cache.clearById(rawId);
                cache.delRawContactId2ContactId(rawId);
            }
        }
        if (updateContactId != -1) {
            ContentValues values = new ContentValues();
            // Starred is only ever set to 1; a zero leaves an existing star as it is.
            if (starred != 0) values.put(ContactsContract.Contacts.STARRED, 1);
            if (!TextUtils.isEmpty(customRingTone)) {
                values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, customRingTone);
            }
            // No update is queued when there is neither a star nor a ringtone to set.
            if (values.size() > 0) {
                ops.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(
                        ContactsContract.Contacts.CONTENT_URI, updateContactId)).withValues(values).build());
            }
        }
        // The kept raw contact's cached field ids are dropped because its data rows change with
        // this batch.
        cache.clearById(remainRawId);
    }

    /** The copyable columns of one data row, or null when it is gone. */
    private ContentValues readDataRow(long dataId) {
        Cursor c = null;
        try {
            c = getContentResolver().query(ContentUris.withAppendedId(CONTENT_URI_DATA, dataId),
                    COPY_DATA_FIELDS, null, null, null);
            if (c == null || !c.moveToFirst()) return null;
            ContentValues values = new ContentValues();
            for (int i = 0; i < COPY_DATA_FIELDS.length; i++) {
                // Null columns are left out, so the inserted copy gets the provider's default for
                // them.
                if (c.isNull(i)) continue;
                // data15 is binary in some kinds (a photo, for one), so it is copied as a blob;
                // every other column goes through as a string.
                if (Phone.DATA15.equals(COPY_DATA_FIELDS[i])) {
                    values.put(COPY_DATA_FIELDS[i], c.getBlob(i));
                } else {
                    values.put(COPY_DATA_FIELDS[i], c.getString(i));
                }
            }
            return values;
        } catch (Exception e) {
            Log.e(TAG, "readDataRow " + dataId, e);
            return null;
        } finally {
            if (c != null) c.close();
        }
    }

    /**
     * Joins the raw contacts into one contact (KEEP_TOGETHER with the first one); the manual
     * choice applies the batch at once.
     */
    @Override
    public void joinContactsFromRawContactIds(List<Long> needMergeContactIds, boolean mannulChoise) {
        // Fewer than two ids means nothing to join.
        if (needMergeContactIds == null || needMergeContactIds.size() < 2) return;
        Long first = needMergeContactIds.get(0);
        for (int i = 1; i < needMergeContactIds.size(); i++) {
            Long other = needMergeContactIds.get(i);
            // Null ids and an id equal to the first are skipped, so no raw contact is paired with
            // itself.
            if (first == null || other == null || first.equals(other)) continue;
            // Every other raw contact is paired with the first, which is enough for the provider
            // to put all of them into one contact.
            ops.add(ContentProviderOperation.newUpdate(AggregationExceptions.CONTENT_URI)
                    .withValue(AggregationExceptions.TYPE, AggregationExceptions.TYPE_KEEP_TOGETHER)
                    .withValue(AggregationExceptions.RAW_CONTACT_ID1, first)
                    .withValue(AggregationExceptions.RAW_CONTACT_ID2, other).build());
        }
        // Without the manual flag the pairs stay queued until a later commit, such as the one in
        // afterAutoMerge.
        if (mannulChoise) {
            commit();
        }
    }

    @Override
    public void afterAutoMerge() {
        // Queued writes, such as join pairs, are applied before the cache is cleared.
        commit();
        cache().clear();
        mAutoMergeDelDataIds.clear();
        mAutoMergeDelRawIds.clear();
    }

    @Override
    public void afterManualMerge() {
        commit();
        cache().clear();
    }

    /** Applies the collected writes in one batch. */
    @Override
    public void commit() {
        // With no context the queued writes are kept, not dropped, and go out on a later commit
        // once a context is set.
        if (ops.isEmpty() || context == null) {
            return;
        }
        try {
            // A copy is passed so the list can be cleared in finally independent of the batch.
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, new ArrayList<ContentProviderOperation>(ops));
        } catch (Exception e) {
            Log.e(TAG, "commit failed", e);
        } finally {
            // Cleared whether or not the batch succeeded, so a failed batch is logged and its
            // operations are gone.
            ops.clear();
        }
    }

    @Override
    public void clearBatchApply() {
        ops.clear();
    }

    /**
     * Phone numbers of each local raw contact: raw contact id to (data id to number).
     */
    @Override
    public Map<Long, HashMap<Long, String>> getAllContactSimpleInfoOnlyPhone() {
        Map<Long, HashMap<Long, String>> result = new HashMap<Long, HashMap<Long, String>>();
        Cursor c = null;
        try {
            // Reads phone rows whose indicate_phone_or_sim_contact is -1, in data id order; the
            // HashMap below does not keep that order.
            c = getContentResolver().query(CONTENT_URI_DATA,
                    new String[]{ContactsContract.Data._ID, ContactsContract.Data.RAW_CONTACT_ID, Phone.NUMBER},
                    ContactsContract.Data.MIMETYPE + "=? AND indicate_phone_or_sim_contact=-1",
                    new String[]{Phone.CONTENT_ITEM_TYPE}, ContactsContract.Data._ID);
            while (c != null && c.moveToNext()) {
                long rawId = c.getLong(1);
                HashMap<Long, String> numbers = result.get(rawId);
                if (numbers == null) {
                    numbers = new HashMap<Long, String>();
                    result.put(rawId, numbers);
                }
                // Keyed by data id, so numbers of one raw contact never overwrite each other.
                numbers.put(c.getLong(0), c.getString(2));
            }
        } catch (Exception e) {
            Log.e(TAG, "getAllContactSimpleInfoOnlyPhone", e);
        } finally {
            if (c != null) c.close();
        }
        return result;
    }

    /**
     * Data ids of numbers that occur more than once in one contact; the row with the lowest id of
     * each number stays.
     */
    @Override
    public HashSet<Long> findDuplicatePhoneNumInEachContact(Map<Long, HashMap<Long, String>> allContactPhoneMap) {
        HashSet<Long> result = new HashSet<Long>();
        if (allContactPhoneMap == null) return result;
        for (HashMap<Long, String> numbers : allContactPhoneMap.values()) {
            // A raw contact with fewer than two numbers cannot hold a duplicate.
            if (numbers == null || numbers.size() < 2) continue;
            List<Long> ids = new ArrayList<Long>(numbers.keySet());
            // Sorting restores data id order lost in the HashMap. Example: ids 12, 5 and 9 with
            // the same key sort to 5, 9, 12; 5 stays and 9 and 12 are returned.
            java.util.Collections.sort(ids);
            HashSet<String> seen = new HashSet<String>();
            for (Long id : ids) {
                String key = MergeContactUtil.buildPhoneNumber(numbers.get(id));
                // Numbers that build to an empty key are never counted as duplicates.
                if (TextUtils.isEmpty(key)) continue;
                if (!seen.add(key)) {
                    result.add(id);
                }
            }
        }
        return result;
    }

    @Override
    public void mergeDuplicatePhoneNumInEachContact(HashSet<Long> duplicatePhoneDataIdSet) {
        if (duplicatePhoneDataIdSet == null) return;
        for (Long dataId : duplicatePhoneDataIdSet) {
            if (dataId == null) continue;
            // Queued with any writes already pending and applied together by the commit below.
            ops.add(ContentProviderOperation.newDelete(
                    ContentUris.withAppendedId(CONTENT_URI_DATA, dataId)).build());
        }
        commit();
    }

    /** The title of the group whose row id (data1 of a membership) is given, or the id itself. */
    @Override
    public String getGroupName(String groupSourceId) {
        Cursor c = null;
        try {
            // Looked up by the group's row id, not its source id, despite the parameter name.
            c = getContentResolver().query(Groups.CONTENT_URI, new String[]{Groups.TITLE},
                    Groups._ID + "=?", new String[]{groupSourceId}, null);
            if (c != null && c.moveToFirst() && !TextUtils.isEmpty(c.getString(0))) {
                return c.getString(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getGroupName", e);
        } finally {
            if (c != null) c.close();
        }
        // Reached when there is no such group, its title is empty or the query failed.
        return groupSourceId;
    }

    /**
     * The data ids of a raw contact (ManualMergeActivity passes the kept raw id), loaded when not
     * cached.
     */
    @Override
    public HashSet<Long> getFullContactDataById(long phoneBookContactId) {
        // On a cache miss only this raw contact is loaded, then the cache is asked again.
        HashSet<Long> ids = cache().getFullFiledIdByRawContactId(phoneBookContactId);
        if (ids == null) {
            HashSet<Long> raw = new HashSet<Long>();
            raw.add(phoneBookContactId);
            cache().initRawContactId2FieldIds(context, raw, false);
            ids = cache().getFullFiledIdByRawContactId(phoneBookContactId);
        }
        // Never returns null, so callers can iterate the result directly.
        return ids == null ? new HashSet<Long>() : ids;
    }

    @Override
    public void initCachePhotoFieldByFieldIds(Set<Long> photoFieldIds) {
        if (photoFieldIds == null) return;
        for (Long id : photoFieldIds) {
            // Called only to fill MergeCache; the returned fields are discarded.
            if (id != null) getFieldByFieldId(id);
        }
    }

    /**
     * The field of one data row, from MergeCache or read from the provider and cached.
     */
    @Override
    public Field getFieldByFieldId(long fieldId) {
        MergeCache cache = cache();
        Field field = cache.getFieldByFieldId(fieldId);
        if (field != null) {
            return field;
        }
        // A miss reads the single row by data id, and queryFields caches it for the next call.
        List<Field> fields = queryFields(ContactsContract.Data._ID + "=?",
                new String[] { String.valueOf(fieldId) });
        // Null when the row is gone or Field.newInstance rejected it.
        return fields.isEmpty() ? null : fields.get(0);
    }

    /**
     * All fields of the given raw contacts, in data id order.
     */
    @Override
    public List<Field> getSelectContactByIds(List<Long> phoneIds) {
        if (phoneIds == null || phoneIds.isEmpty()) {
            return new ArrayList<Field>();
        }
        List<String> ids = new ArrayList<String>();
        for (Long id : phoneIds) {
            // Null ids are skipped. Example: ids [3, 7] give the selection raw_contact_id IN (?,?)
            // with args "3" and "7".
            if (id == null) continue;
            ids.add(String.valueOf(id.longValue()));
        }
        return queryFields(ContactsContract.Data.RAW_CONTACT_ID + " IN ("
                + TextUtils.join(",", java.util.Collections.nCopies(ids.size(), "?")) + ")",
                ids.toArray(new String[ids.size()]));
    }

    /** Reads the data rows of the selection and its args into fields and caches them. */
    private List<Field> queryFields(String selection, String[] selectionArgs) {
        List<Field> result = new ArrayList<Field>();
        MergeCache cache = cache();
        Cursor c = null;
        try {
            c = getContentResolver().query(CONTENT_URI_DATA, CONTACT_DATA_FIELDS, selection, selectionArgs,
                    ContactsContract.Data._ID);
            while (c != null && c.moveToNext()) {
                Data data = new Data();
                data._id = c.getLong(0);
                data.mimetype = c.getString(1);
                data.raw_contact_id = c.getLong(2);
                data.data1 = c.getString(3);
                data.data2 = c.getString(4);
                data.data3 = c.getString(5);
                data.data4 = c.getString(6);
                data.data5 = c.getString(7);
                data.data6 = c.getString(8);
                data.data7 = c.getString(9);
                data.data8 = c.getString(10);
                data.data9 = c.getString(11);
                data.data10 = c.getString(12);
                data.data11 = c.getString(13);
                data.data12 = c.getString(14);
                data.data13 = c.getString(15);
                data.data14 = c.getString(16);
                // data15 is read as a blob to match readDataRow's handling of binary content.
                data.data15 = c.getBlob(17);
                data.starred = c.getInt(18);
                data.custom_ringtone = c.getString(19);
                data.is_primary = c.getInt(20);
                data.is_super_primary = c.getInt(21);
                Field field = Field.newInstance(data);
                // Rows for which Field.newInstance returns null are neither cached nor returned.
                if (field == null) continue;
                // Cached both by data id and under its raw contact, so getFieldByFieldId and
                // getFullContactDataById find it later without a query.
                cache.setFieldByFieldId(data._id, field);
                cache.addOneFiledIdByRawContactId(data.raw_contact_id, data._id);
                result.add(field);
            }
        } catch (Exception e) {
            Log.e(TAG, "queryFields", e);
        } finally {
            if (c != null) c.close();
        }
        return result;
    }

    /**
     * Reads every phone contact (names, numbers, photo) with the project's scan
     * (contacts.CombineContact's getAllContactCache), keyed by contact id.
     */
    private void getAllContactCache(Map<Long, ContactSimpleInfo> allSimpleMap) {
        this.clear();
        Map<Long, com.lenovo.ideafriend.contacts.CombineContact.service.ContactSimpleInfo> found =
                new HashMap<Long, com.lenovo.ideafriend.contacts.CombineContact.service.ContactSimpleInfo>();
        // The finder gets the current context before it scans, since it queries the provider on
        // its own.
        mFinder.setContext(context);
        mFinder.getAllContactCache(found);
        for (Map.Entry<Long, com.lenovo.ideafriend.contacts.CombineContact.service.ContactSimpleInfo> entry
                : found.entrySet()) {
            com.lenovo.ideafriend.contacts.CombineContact.service.ContactSimpleInfo info = entry.getValue();
            ContactSimpleInfo item = new ContactSimpleInfo();
            item.setName(info.getName());
            item.setAllPhoneNumber(info.getAllPhoneNumber());
            item.setPhotoId(info.getPhotoId());
            item.setRawContactId(info.getRawContactId());
            item.setContactId(info.getContactId());
            // Keyed by the finder's key, which findAutoCombineContactIds later treats as the
            // contact id.
            allSimpleMap.put(entry.getKey(), item);
        }
    }
}
