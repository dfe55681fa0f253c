/*
 * Finds likely duplicate contacts on the device. getAllContactCache reads name, phone and photo
 * Data rows from the contacts provider into one ContactSimpleInfo per contact id, and
 * findAutoCombineContactIds buckets those by a string key built from the upper-cased name and the
 * built phone numbers. getAllMergeContactsBySimple chains the two and returns every bucket of two
 * or more contacts under "auto_merge_list". The key-lookup helpers all scan the one namePhoneMap
 * that findAutoCombineContactIds fills, so HashMap visiting order and the order in which helpers
 * are tried decide where a contact lands. A cancel flag, reset at the start of each load, lets
 * another thread stop the row loop early, and context must be set before loading.
 */
package com.lenovo.ideafriend.contacts.CombineContact.service;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.ideafriend.contacts.CombineContact.model.Data;
import com.lenovo.ideafriend.entities.CombineContact.util.MergeContactUtil;
import com.lenovo.ideafriend.entities.CombineContact.util.ProgressListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MergeContactDaoImpl implements MergeContactDao {
    private static final String[] CONTACT_DATA_FIELDS = new String[]{"_id",
            Phone.MIMETYPE, Phone.RAW_CONTACT_ID, Phone.DATA1, Phone.DATA2, Phone.DATA3, Phone.DATA4,
            Phone.DATA5, Phone.DATA6, Phone.DATA7, Phone.DATA8, Phone.DATA9, Phone.DATA10, Phone.DATA11, Phone.DATA12,
            Phone.DATA13, Phone.DATA14, Phone.DATA15, "starred", "custom_ringtone", "is_primary",
            "is_super_primary",};
    /**
     * getAllContactCache reads this projection by position, indexes 0 to 15, so reordering or
     * inserting columns before index 16 changes what each field receives.
     */
    private static final String[] INIT_CONTACT_DATA_FIELDS = new String[]{"_id",
            Phone.MIMETYPE, Phone.RAW_CONTACT_ID, Phone.DATA1, Phone.DATA2, Phone.DATA3, Phone.DATA4,
            Phone.DATA5, Phone.DATA6, "starred", "custom_ringtone", "is_primary",
            "is_super_primary",Phone.CONTACT_ID,Phone.LOOKUP_KEY,
            Phone.DISPLAY_NAME_PRIMARY,Photo.PHOTO_ID,};
    private static final String[] CONTACT_PHONE_DATA_FIELDS = new String[]{"_id"
            , Phone.RAW_CONTACT_ID, Phone.NUMBER,};
    private static final String[] CONTACT_FIELDS = new String[]{RawContacts._ID,
            RawContacts.STARRED, RawContacts.DELETED, RawContacts.SOURCE_ID, RawContacts.SYNC2,
            RawContacts.SYNC3, RawContacts.SYNC4, RawContacts.DIRTY, RawContacts.ACCOUNT_TYPE,
            RawContacts.ACCOUNT_NAME, RawContacts.VERSION, RawContacts.CONTACT_ID,};
    public final static Uri CONTENT_URI_RAWCONTACT = RawContacts.CONTENT_URI;
    public final static Uri CONTENT_URI_DATA = ContactsContract.Data.CONTENT_URI;
    /**
     * Read and written only through the synchronized setCancel and isCancel, so a cancel from
     * another thread is seen by the row loop.
     */
    private boolean isCancel = false;
    private ProgressListener taskListener = null;
    final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
    HashSet<Long> mAutoMergeDelDataIds = new HashSet<Long>();
    HashSet<Long> mAutoMergeDelRawIds = new HashSet<Long>();
    private List<HashSet<Long>> mIgnoreRawIds = null;
    private Context context;

    /**
     * Leaves context null; setContext or refreshDaoForUsername must run before getAllContactCache,
     * which calls context.getContentResolver().
     */
    public MergeContactDaoImpl() {
    }

    public MergeContactDaoImpl(Context context) {
        this.context = context;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void refreshDaoForUsername(Context context) {
        this.context = context;
    }

    /**
     * Only resets the cancel flag. getAllContactCache calls this first, so a cancel requested
     * before a load starts is discarded.
     */
    public void clear() {
        this.setCancel(false);
    }

    /**
     * Turns the newline-separated numbers from getAllContactCache into one key fragment. Each line
     * passes through MergeContactUtil.buildPhoneNumber and each non-null result is followed by
     * "_", so lines whose built forms are A and B give "A_B_". Lines that build to null are
     * dropped, so the result can be empty.
     */
    private String getAllDisplayPhoneNum(String allPhoneNum) {
        String displayPhoneNum = null;
        String[] allPhoneNumSplit = allPhoneNum.split("\n");
        if (allPhoneNumSplit != null && allPhoneNumSplit.length != 0) {
            StringBuilder phoneNumSb = new StringBuilder();
            for (String phoneNum : allPhoneNumSplit) {
                if (phoneNum != null) {
                    String temp = MergeContactUtil.buildPhoneNumber(phoneNum);
                    if (temp != null) {
                        phoneNumSb.append(temp).append("_");
                    }
                }
            }
            displayPhoneNum = phoneNumSb.toString();
        }
        return displayPhoneNum;
    }

    /**
     * For a contact with a name but no numbers, returns the first key, in HashMap order, that
     * starts with the upper-cased name plus "_" and is longer than that prefix, i.e. a same-name
     * key that carries numbers. Example: name "ann" gives "ANN_", which matches "ANN_123_" but
     * neither "ANN_" nor "ANNA_1_". tempNamePhonekey is only checked for emptiness.
     */
    private String getAlreadyHasNullPhonenumMapKey(HashMap<String, HashSet<Long>> namePhoneMap, String name, String tempNamePhonekey){
        String retKey = null;
        if (namePhoneMap == null || namePhoneMap.size() == 0 || true == TextUtils.isEmpty(name) || true == TextUtils.isEmpty(tempNamePhonekey)){
            return retKey;
        }
        Iterator<String> iterAllKeys = namePhoneMap.keySet().iterator();
        name = name.toUpperCase();
        name += "_";
        int len = name.length();
        while (iterAllKeys.hasNext()){
            String phoneNumber = iterAllKeys.next();
            if (!TextUtils.isEmpty(phoneNumber)){
                int tempLen = phoneNumber.length();
                if (tempLen > len && phoneNumber.startsWith(name)){
                    retKey = phoneNumber;
                    break;
                }
            }
        }
        return retKey;
    }

    // Returns a key with the same name that already holds all of this contact's numbers; keys whose
    // numbers are all contained in this contact's numbers are merged into tempNamePhonekey instead.
    private String getAlreadyMapKey(HashMap<String, HashSet<Long>> namePhoneMap,
                                  String name, String allPhoneNum, String displayPhoneNum, String tempNamePhonekey) {
        String retKey = null;
        if (namePhoneMap == null || namePhoneMap.size() == 0 || true == TextUtils.isEmpty(name) ||
                true == TextUtils.isEmpty(allPhoneNum) || true == TextUtils.isEmpty(tempNamePhonekey)){
            return retKey;
        }
        // phoneList holds the built numbers; a slot is null where buildPhoneNumber returned null,
        // and the isEmpty checks below skip such slots.
        String[] allPhoneNumSplit = allPhoneNum.split("\n");
        if (allPhoneNumSplit != null && allPhoneNumSplit.length != 0) {
            String phoneList[] = new String[allPhoneNumSplit.length];
            int i = 0;
            for (String phoneNum : allPhoneNumSplit) {
                if (phoneNum != null) {
                    String temp = MergeContactUtil.buildPhoneNumber(phoneNum);
                    phoneList[i] = temp;
                    i++;
                }
            }
            boolean needlast = false;
            Iterator<String> iterAllKeys = namePhoneMap.keySet().iterator();
            String name2 = name.toUpperCase();
            name2 += "_";
            int len = name2.length();
            HashSet<String> equalNameKey = null;
            while (iterAllKeys.hasNext()) {
                String key = iterAllKeys.next();
                if (!TextUtils.isEmpty(key)){
                    int tempLen = key.length();
                    if (tempLen <= len || !key.startsWith(name2)){
                        continue;
                    }
                    needlast = false;
                    // Superset test: every built number must appear in the key preceded by "_",
                    // checked by substring search.
                    for (String phoneNum : phoneList){
                        if (!TextUtils.isEmpty(phoneNum)){
                            if (key.contains("_" + phoneNum)){

                            }else{
                                needlast = true;
                                break;
                            }
                        }
                    }
                    // An early return skips the merge below, so subset keys collected from earlier
                    // keys stay in the map unchanged.
                    if (true != needlast){
                        return key;
                    }else{

                        // Example: "ANN_111_222_" splits to ["ANN", "111", "222"]; index 0 is the
                        // name and the trailing empty piece is dropped by split, so the loop
                        // starts at 1.
                        String phoneNumTemp[] = key.split("_");
                        if (phoneNumTemp != null &&phoneNumTemp.length > 1){
                            needlast = false;
                            for (int j = 1; j < phoneNumTemp.length; j++){
                                if (!TextUtils.isEmpty(phoneNumTemp[j])){
                                    // Subset test: each number token of the key must be a
                                    // substring of this contact's display string.
                                    if (displayPhoneNum.contains(phoneNumTemp[j])){

                                    }else{
                                        needlast = true;
                                        break;
                                    }
                                }
                            }
                            // The key's numbers are all within this contact's numbers, so the key
                            // is folded into the contact's own full key and that full key becomes
                            // the answer.
                            if (true != needlast){
                                if (null == equalNameKey){
                                    equalNameKey = new HashSet<String>();
                                }
                                equalNameKey.add(key);
                                retKey = tempNamePhonekey;
                            }
                        }
                    }
                }
            }
            // Subset keys are removed only after the keySet iteration ends, because removing them
            // inside the loop would make the iterator throw ConcurrentModificationException.
            // Example, if buildPhoneNumber leaves the digits as they are: map holds "ANN_111_",
            // contact ann has 111 and 222, so display is "111_222_"; "_222" is missing from the
            // key but token 111 is in the display, so "ANN_111_" is removed and its ids move to
            // "ANN_111_222_", which is returned.
            if (null != equalNameKey && equalNameKey.size() > 0){
                HashSet<Long> tempAllsst = new HashSet<Long>();
                for (String tempkeys : equalNameKey){
                    if (true != TextUtils.isEmpty(tempkeys)){
                        HashSet<Long> sst = namePhoneMap.remove(tempkeys);
                        if (null != sst){
                            tempAllsst.addAll(sst);
                        }
                    }
                }
                // An existing set under the full key is extended rather than replaced, so ids
                // already there are kept.
                HashSet<Long> tempKeySet = namePhoneMap.get(tempNamePhonekey);
                if (null == tempKeySet){
                    namePhoneMap.put(tempNamePhonekey, tempAllsst);
                }else {
                    tempKeySet.addAll(tempAllsst);
                    namePhoneMap.put(tempNamePhonekey, tempKeySet);
                }
            }
        }
        return retKey;
    }

    /**
     * Exact match on upper-cased name plus "_". A name-only contact, or a name-with-numbers contact
     * whose numbers all built to nothing, creates such a key.
     */
    private String getAlreadyNameMapkey(HashMap<String, HashSet<Long>> namePhoneMap, String name){
        if (namePhoneMap == null || namePhoneMap.size() == 0 || true == TextUtils.isEmpty(name) ){
            return null;
        }
        String retKey = null;
        Iterator<String> iterAllKeys = namePhoneMap.keySet().iterator();
        name = name.toUpperCase();
        name += "_";
        int len = name.length();
        while (iterAllKeys.hasNext()){
            String key = iterAllKeys.next();
            if ( !TextUtils.isEmpty(key) && key.length() == len && true == key.equalsIgnoreCase(name) ){
                retKey = key;
                break;
            }
        }
        return retKey;
    }

    /**
     * Whole-string match, case-insensitive, against the display string, so "111_222_" matches only
     * a key equal to it, which is the form a nameless contact's key takes. The length test is a
     * cheap filter before equalsIgnoreCase.
     */
    private String getAlreadyPhoneNumMapkey(HashMap<String, HashSet<Long>> namePhoneMap, String displayPhoneNum){
        if (namePhoneMap == null || namePhoneMap.size() == 0 || true == TextUtils.isEmpty(displayPhoneNum)){
            return null;
        }
        String retKey = null;
        Iterator<String> iterAllKeys = namePhoneMap.keySet().iterator();
        int len = displayPhoneNum.length();
        while (iterAllKeys.hasNext()){
            String key = iterAllKeys.next();
            if (!TextUtils.isEmpty(key) && key.length() == len && true == key.equalsIgnoreCase(displayPhoneNum)){
                retKey = key;
                break;
            }
        }
        return retKey;
    }

    /**
     * Matches "NAME_" itself or any longer key with that prefix. Its only caller tries it after
     * getAlreadyHasNullPhonenumMapKey found no longer same-name key, so there only the exact
     * "NAME_" key can match.
     */
    private String getAlreadyOnlyNameMapkey(HashMap<String, HashSet<Long>> namePhoneMap, String name){
        if (namePhoneMap == null || namePhoneMap.size() == 0 || true == TextUtils.isEmpty(name)){
            return null;
        }
        String retKey = null;
        Iterator<String> iterAllKeys = namePhoneMap.keySet().iterator();
        name = name.toUpperCase();
        name += "_";
        int len = name.length();
        while (iterAllKeys.hasNext()){
            String key = iterAllKeys.next();
            if (!TextUtils.isEmpty(key) && key.length() >= len && true == key.startsWith(name)){
                retKey = key;
                break;
            }
        }
        return retKey;
    }

    /**
     * Returns the first key, named or not, that contains the display string anywhere. Example:
     * "111_" is found inside "BOB_111_222_", so a nameless contact with 111 joins that bucket.
     */
    private String getAlreadyOnlyPhoneNumMapkey(HashMap<String, HashSet<Long>> namePhoneMap, String displayPhoneNum){
        if (namePhoneMap == null || namePhoneMap.size() == 0 || true == TextUtils.isEmpty(displayPhoneNum)){
            return null;
        }
        String retKey = null;
        Iterator<String> iterAllKeys = namePhoneMap.keySet().iterator();
        int len = displayPhoneNum.length();
        while (iterAllKeys.hasNext()){
            String key = iterAllKeys.next();
            if (!TextUtils.isEmpty(key) && key.length() >= len && true == key.contains(displayPhoneNum)){
                retKey = key;
                break;
            }
        }
        return retKey;
    }

    /**
     * Groups contacts into duplicate sets keyed by upper-cased name plus "_", digits built by
     * MergeContactUtil, or "NAME_num1_num2_". Only sets holding more than one contact id are
     * returned, and the result is null when there are none.
     */
    public List<List<ContactSimpleInfo>> findAutoCombineContactIds(Map<Long, ContactSimpleInfo> allSimpleMap) {
        // Maps a bucket key to the set of contact ids in it; the HashSet ignores an id added
        // twice.
        HashMap<String, HashSet<Long>> namePhoneMap = new HashMap<String, HashSet<Long>>();
        // HashMap value order is unspecified, and since helpers pick the first matching key,
        // visiting order can change which bucket a contact joins.
        Iterator<ContactSimpleInfo> iter = allSimpleMap.values().iterator();
        while (iter.hasNext()) {
            ContactSimpleInfo contactSimpleInfo = iter.next();
            if (contactSimpleInfo == null) {
                continue;
            }
            String name = contactSimpleInfo.getName();
            String allPhoneNum = contactSimpleInfo.getAllPhoneNumber();
            boolean nameIsEmpty = TextUtils.isEmpty(name);
            boolean allphoneisempty = TextUtils.isEmpty(allPhoneNum);
            // A contact with neither a name nor numbers cannot be keyed and is left out of every
            // group.
            if ( true == nameIsEmpty && true == allphoneisempty ){
                continue;
            }
            // A name with no numbers first joins a key that starts with "NAME_" and also carries
            // numbers. Failing that, it joins any key starting with "NAME_". Otherwise it gets its
            // own key, the upper-cased name followed by "_".
            if (!nameIsEmpty && allphoneisempty){
                String tempNamePhonekey = name.toUpperCase() + "_";
                String retKey = getAlreadyHasNullPhonenumMapKey(namePhoneMap, name, tempNamePhonekey);
                if (null == retKey || retKey.length() == 0){
                    retKey = getAlreadyOnlyNameMapkey(namePhoneMap, name);
                }
                if (true == TextUtils.isEmpty(retKey)){
                    // put is repeated even when the set already exists; it stores the same set
                    // again.
                    HashSet<Long> showList = namePhoneMap.get(tempNamePhonekey);

                    if (showList == null) {
                        showList = new HashSet<Long>();
                    }
                    showList.add(contactSimpleInfo.getContactId());
                    namePhoneMap.put(tempNamePhonekey, showList);
                }else {
                    HashSet<Long> showList = namePhoneMap.get(retKey);

                    if (showList == null) {
                        showList = new HashSet<Long>();
                    }
                    showList.add(contactSimpleInfo.getContactId());
                    namePhoneMap.put(retKey, showList);
                }

            }else if (nameIsEmpty && !allphoneisempty){
                // A nameless contact joins the first key containing its numbers string, as found
                // by getAlreadyOnlyPhoneNumMapkey, or else gets a key equal to that string, e.g.
                // "111_222_".
                String displayPhoneNum = getAllDisplayPhoneNum(allPhoneNum);
                if (displayPhoneNum != null) {
                    String retKey = getAlreadyOnlyPhoneNumMapkey(namePhoneMap, displayPhoneNum);
                    if (retKey != null && retKey.length() != 0){
                        HashSet<Long> showList = namePhoneMap.get(retKey);

                        if (showList == null) {
                            showList = new HashSet<Long>();
                        }
                        showList.add(contactSimpleInfo.getContactId());
                        namePhoneMap.put(retKey, showList);
                    }else{
                        HashSet<Long> showList = namePhoneMap.get(displayPhoneNum);

                        if (showList == null) {
                            showList = new HashSet<Long>();
                        }
                        showList.add(contactSimpleInfo.getContactId());
                        namePhoneMap.put(displayPhoneNum, showList);
                    }
                }
            }else if ( !nameIsEmpty && !allphoneisempty ){

                // Lookup order for a named contact with numbers: a same-name superset or subset
                // key, then the exact "NAME_" key of name-only contacts, then an exact
                // numbers-only key; failing all, it gets its own key.
                String displayPhoneNum = getAllDisplayPhoneNum(allPhoneNum);
                if (displayPhoneNum != null) {
                    // Example: name "ann" with display "111_222_" gives "ANN_111_222_"; an empty
                    // display gives "ANN_", the name-only form.
                    String tempNamePhonekey = name.toUpperCase() + "_" + displayPhoneNum;
                    String retKey = getAlreadyMapKey(namePhoneMap, name, allPhoneNum, displayPhoneNum, tempNamePhonekey);
                    if (null == retKey || retKey.length() == 0){
                        retKey = getAlreadyNameMapkey(namePhoneMap, name);
                    }
                    if (null == retKey || retKey.length() == 0){
                        retKey = getAlreadyPhoneNumMapkey(namePhoneMap, displayPhoneNum);
                    }
                    if (true == TextUtils.isEmpty(retKey)){
                        HashSet<Long> showList = namePhoneMap.get(tempNamePhonekey);

                        if (showList == null) {
                            showList = new HashSet<Long>();
                        }
                        showList.add(contactSimpleInfo.getContactId());
                        namePhoneMap.put(tempNamePhonekey, showList);
                    }else{
                        HashSet<Long> showList = namePhoneMap.get(retKey);

                        if (showList == null) {
                            showList = new HashSet<Long>();
                        }
                        showList.add(contactSimpleInfo.getContactId());
                        namePhoneMap.put(retKey, showList);
                    }

                }

            }


        }
        // Second phase: turns each bucket into a list of ContactSimpleInfo objects.
        Iterator<HashSet<Long>> valueIter = namePhoneMap.values().iterator();
        HashMap<String, HashSet<Long>> groupMap = null;
        List<List<ContactSimpleInfo>> all = null;
        while (valueIter.hasNext()) {
            Set<Long> value = valueIter.next();
            if (value == null) {
                continue;
            }
            Iterator<Long> contactIds = value.iterator();
            while (contactIds.hasNext()) {
                Long conId = contactIds.next();

            }
            int size = value.size();
            // Buckets with a single contact are not duplicates and produce no output.
            if (size > 1) {
                if (groupMap == null) {
                    groupMap = new HashMap<String, HashSet<Long>>();
                } else {
                    // groupMap is reused for each bucket, so it is emptied first to keep ids from
                    // the previous bucket out.
                    clearStringHashSetMap(groupMap);
                }
                // Every id goes into the one "phone" entry, so each bucket of more than one id
                // becomes exactly one list.
                for (Long key : value) {
                    HashSet<Long> groupIds = groupMap.get("phone");
                    if (groupIds == null) {
                        groupIds = new HashSet<Long>();
                        groupIds.add(key);
                        groupMap.put("phone", groupIds);

                    } else {
                        groupIds.add(key);
                    }

                }


                Long start = System.currentTimeMillis();
                Log.d("MergeContactDaoImpl", "findAutoCombineContactIds time:" + (System.currentTimeMillis() - start));
                Iterator<HashSet<Long>> groupValues = groupMap.values().iterator();
                while (groupValues.hasNext()) {
                    HashSet<Long> groupIds = groupValues.next();
                    if (groupIds == null || groupIds.size() <= 1) {
                        continue;
                    }
                    List<ContactSimpleInfo> groupContact = new ArrayList<ContactSimpleInfo>();
                    for (Long key : groupIds) {
                        // Ids in the buckets come from getContactId, which getAllContactCache sets
                        // to the same id it uses as the map key, so with a map from that method
                        // each lookup finds its item.
                        ContactSimpleInfo contactSimpleInfo = allSimpleMap.get(key);
                        groupContact.add(contactSimpleInfo);
                    }
                    if (all == null) {
                        all = new ArrayList<List<ContactSimpleInfo>>();
                    }
                    all.add(groupContact);
                }
            }
        }
        // The returned lists hold ContactSimpleInfo objects, not these sets, so clearing both maps
        // leaves the result intact.
        clearStringHashSetMap(groupMap);
        clearStringHashSetMap(namePhoneMap);
        // Null, not an empty list, when no bucket has two or more contacts.
        return all;
    }

    /**
     * Clears each value set and then the map; a null or empty map is a no-op.
     */
    private void clearStringHashSetMap(HashMap<String, HashSet<Long>> accountRawIds) {
        if (accountRawIds == null || accountRawIds.size() == 0) {
            return;
        }
        Iterator<Map.Entry<String, HashSet<Long>>> iter = accountRawIds.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, HashSet<Long>> item = iter.next();
            if (item != null) {
                HashSet<Long> ids = item.getValue();
                if (ids != null) {
                    ids.clear();
                }
            }
        }
        accountRawIds.clear();
    }

    @Override
    public Map<String, List<List<ContactSimpleInfo>>> getAllMergeContactsBySimple() {


        // A fresh map per call, so each result reflects only the current provider contents.
        Map<Long, ContactSimpleInfo> allSimpleMap = new HashMap<Long, ContactSimpleInfo>();
        getAllContactCache(allSimpleMap);
        Long start = System.currentTimeMillis();

        Map<String, List<List<ContactSimpleInfo>>> result = new HashMap<String, List<List<ContactSimpleInfo>>>();
        List<List<ContactSimpleInfo>> resultAutoMergeList;
        resultAutoMergeList = findAutoCombineContactIds(allSimpleMap);
        Log.d("MergeContactDaoImpl", "find  auto merge list time:" + (System.currentTimeMillis() - start));
        // The value may be null when no duplicates were found, so readers of "auto_merge_list"
        // must handle null.
        result.put("auto_merge_list", resultAutoMergeList);
        return result;
    }

    /**
     * Synchronized together with isCancel, so a cancel set from another thread is seen by the
     * loading loop.
     */
    public synchronized void setCancel(boolean v) {
        this.isCancel = v;
    }

    public synchronized boolean isCancel() {
        return isCancel;
    }

    /**
     * Requires a non-null context. Fills the caller's map keyed by contact id; an entry already
     * there for the same id is replaced.
     */
    public void getAllContactCache(Map<Long, ContactSimpleInfo> allSimpleMap) {
        Long start = System.currentTimeMillis();
        this.clear();
        // Only Data rows for structured names, phones and photos are read, ordered by contact id
        // and then raw contact id. Rows with the same contact id are folded into one ContactSimpleInfo.
        ContentResolver cr = context.getContentResolver();
        Cursor dataCursor = null;
        Data data = new Data();
        String[] selectionArgs = new String[]{
                StructuredName.CONTENT_ITEM_TYPE,
                Phone.CONTENT_ITEM_TYPE, Photo.CONTENT_ITEM_TYPE,};
        // Builds "(mimetype=? or mimetype=? or mimetype=? ) AND indicate_phone_or_sim_contact=-1
        // AND is_read_only=0"; the three placeholders bind to selectionArgs in order.
        StringBuilder selectionStringBuilder = new StringBuilder();
        selectionStringBuilder.append("(");
        selectionStringBuilder.append(ContactsContract.Data.MIMETYPE).append("=?").append(" or ");
        selectionStringBuilder.append(ContactsContract.Data.MIMETYPE).append("=?").append(" or ");
        selectionStringBuilder.append(ContactsContract.Data.MIMETYPE).append("=?").append(" )");
        selectionStringBuilder.append(" AND ").append("indicate_phone_or_sim_contact=-1");
        selectionStringBuilder.append(" AND ").append("is_read_only=0");
        // -1 marks that no row has been read yet, so the first row always starts a new item.
        long contactId = -1;
        ContactSimpleInfo item = null;
        try {
            // Sorting by contact id and then raw contact id keeps each contact's rows together,
            // which the folding below depends on.
            dataCursor = cr.query(CONTENT_URI_DATA, INIT_CONTACT_DATA_FIELDS, selectionStringBuilder.toString(),
                    selectionArgs, ContactsContract.Data.CONTACT_ID + "," + ContactsContract.Data.RAW_CONTACT_ID);
            if (dataCursor != null) {
                while (dataCursor.moveToNext()) {
                    // Breaking here leaves allSimpleMap holding only the contacts read so far.
                    if (isCancel()) break;
                    data.clearForName();
                    try {
                        // Indexes follow the positions in INIT_CONTACT_DATA_FIELDS. A failed read
                        // is swallowed and the row is still processed with whatever data holds.
                        data._id = dataCursor.getLong(0);
                        data.mimetype = dataCursor.getString(1);
                        data.raw_contact_id = dataCursor.getLong(2);
                        data.data1 = dataCursor.getString(3);
                        data.data2 = dataCursor.getString(4);
                        data.data3 = dataCursor.getString(5);
                        data.data4 = dataCursor.getString(6);
                        data.data5 = dataCursor.getString(7);
                        data.data6 = dataCursor.getString(8);
                        data.starred = dataCursor.getInt(9);
                        data.custom_ringtone = dataCursor.getString(10);
                        data.is_primary = dataCursor.getInt(11);
                        data.is_super_primary = dataCursor.getInt(12);
                        data.contact_id = dataCursor.getLong(13);
                        data.lookupKey = dataCursor.getString(14);
                        data.displayName = dataCursor.getString(15);
                    } catch (Exception e) {

                    }

                    try {
                        String mimeType = data.mimetype;
                        long cId = data.contact_id;
                        // A new ContactSimpleInfo starts on the first row and whenever the contact
                        // id differs from the previous row's. The sort order keeps rows of one
                        // contact adjacent in the cursor.
                        if (-1 == contactId) {
                            item = new ContactSimpleInfo();
                        } else {
                            if (cId != contactId) {
                                item = new ContactSimpleInfo();
                            }
                        }
                        contactId = cId;
                        if (item == null) {
                            item = new ContactSimpleInfo();
                        }
                        // Set from every row of the contact; display_name_primary is a
                        // contact-level column, so rows of one contact give the same value.
                        item.setName(data.displayName);
                        item.setRawContactId(data.raw_contact_id);
                        if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            String phoneNumber = data.data1;
                            // Spaces are stripped so that "123 456" and "123456" give the same
                            // stored number.
                            if (phoneNumber != null && phoneNumber.length() > 0)
                                phoneNumber = phoneNumber.replace(" ", "");
                            if (!TextUtils.isEmpty(phoneNumber)) {
                                String allphone = item.getAllPhoneNumber();
                                if (TextUtils.isEmpty(allphone)) {
                                    item.setAllPhoneNumber(phoneNumber);
                                } else {
                                    // Numbers are joined with "\n", the separator
                                    // getAllDisplayPhoneNum splits on; rows "111" and "2 22" give
                                    // "111\n222".
                                    item.setAllPhoneNumber(allphone + "\n" + phoneNumber);
                                }
                                item.setRawContactId(data.raw_contact_id);
                            }
                        } else if (Photo.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            // The photo id stored is the Data row's own _id, not the photo_id
                            // column at index 16.
                            item.setPhotoId(data._id);
                        }
                        // Overwritten on every row, so the item ends with the raw contact id of
                        // its last row, the highest one given the sort order.
                        item.setRawContactId(data.raw_contact_id);
                        item.setLookupUri(data.lookupKey);
                        item.setContactId(data.contact_id);
                        // Repeated puts for one contact store the same item object, so the map
                        // always holds the latest folded state.
                        allSimpleMap.put(data.contact_id, item);
                    }catch (Exception e){
                        e.printStackTrace();
                        // Any failure while folding a row stops the whole load; contacts read
                        // before it stay in the map.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including cancel and exceptions.
            try{
                if (dataCursor != null){
                    dataCursor.close();
                }
            }catch (Exception e){

            }
        }
        Log.d("MergeContactDaoImpl", "getAllContactCache time:" + (System.currentTimeMillis() - start));
    }


}
