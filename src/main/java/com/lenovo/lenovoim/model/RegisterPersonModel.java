/*
 * Keeps a local table of registered users (server accounts paired with phone numbers) and mirrors
 * them into the Android contacts provider as raw contacts under a per-user account, inside a named
 * group. A sync starts in onUpdate, which sends the changed contacts (or only a download request)
 * along with the stored sync timestamp. The matching server reply arrives through
 * onRecvServerMessage, which saves the new timestamp and hands any added users to a thread pool.
 * There AddPersonRunnbale writes them to the table and then to the contacts provider, and only
 * after that posts the success callbacks to the main thread. onContactUpdate re-adds table entries
 * that are missing from the provider, and a locale receiver retitles each user's group to the
 * localized name.
 */
package com.lenovo.lenovoim.model;

import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.AggregationExceptions;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.utils.IdeafriendThreadPool;
import com.lenovo.ideafriend.utils.contactscache.ContactInfo;
import com.lenovo.ideafriend.utils.contactscache.ContactsInfoCache;
import com.lenovo.imsdk.api.ContactApi;
import com.lenovo.imsdk.httpclient.message.bean.in.BaseReply;
import com.lenovo.imsdk.httpclient.message.bean.in.ReplyDownloadRosters;
import com.lenovo.imsdk.httpclient.message.bean.in.ReplyGenerateChat;
import com.lenovo.imsdk.httpclient.message.bean.in.SRoster;
import com.lenovo.imsdk.httpclient.message.bean.in.SRosterSyncList;
import com.lenovo.imsdk.httpclient.message.bean.in.SRosterSysMsgInfo;
import com.lenovo.imsdk.httpclient.message.bean.in.SUserIcon;
import com.lenovo.imsdk.httpclient.message.bean.send.CContactSync;
import com.lenovo.imsdk.httpclient.message.bean.send.CSyncContacts;
import com.lenovo.imsdk.pushclient.protocol.in.ReceiveBeFriendX;
import com.lenovo.imsdk.util.CollectionUtil;
import com.lenovo.imsdk.util.LogUtil;
import com.lenovo.imsdk.util.Md5Util;
import com.lenovo.imsdk.work.ClientActionException;
import com.lenovo.imsdk.work.ServerEvent;
import com.lenovo.lenovoim.model.bean.IMInfo;
import com.lenovo.lenovoim.model.bean.RecommentFriend;
import com.lenovo.lenovoim.model.bean.RegisterPerson;
import com.lenovo.lenovoim.model.bean.UserInfo;
import com.lenovo.lenovoim.model.listener.OnContactUpdateListener;
import com.lenovo.lenovoim.model.listener.RegisterPersonsListener;
import com.lenovo.ormdb.DbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Plays two roles: a model whose RegisterPersonsListener subscribers are notified through
 * mListeners, and a contact-manager listener whose onUpdate and onContactUpdate callbacks drive
 * the sync and the repair of provider rows.
 */
public class RegisterPersonModel extends BaseModel<RegisterPersonsListener> implements OnContactUpdateListener {

    /**
     * On a locale change, rewrites each user's contacts group title to the string from
     * R.string.im_name in the new locale. Only logged-in users with both a phone and a password
     * are handled, and the returned group id is ignored because only the title update matters
     * here.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                    String CONTACT_GROUP_NAME = getContext().getString(R.string.im_name);
                    List<UserInfo> infos= ModelFactory.getUserModel(getContext()).getAllLoginUser();
                    if(!CollectionUtil.isEmpty(infos)){
                        for(UserInfo info : infos){
                            if(info != null && !TextUtils.isEmpty(info.phone)  && !TextUtils.isEmpty(info.pass))
                                queryGroupIdFromContact(CONTACT_GROUP_NAME, info.phone);
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onInited() {
        // The listener and receiver added here are removed in destroy, so destroy must only run
        // after this method has.
        getContactManagerInvoke().addListener(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        getContext().registerReceiver(mReceiver,intentFilter);
    }

    @Override
    public void destroy() {
        // Mirrors onInited in reverse; unregistering a receiver that was never registered throws,
        // so this pairing must be kept.
        getContactManagerInvoke().removeListener(this);
        getContext().unregisterReceiver(mReceiver);
        super.destroy();
    }

    // ############## Register persons ###############

    public List<RegisterPerson> getRegisterPersons() {
        // Returns every stored row, for all users, not only those of one account.
        return queryRegisterPersonsFromDb();
    }

    public RegisterPerson getRegisterPerson(long account) {
        return queryRegisterPersonFromDbByAccount(account);
    }

    public RegisterPerson getRegisterPerson(String phoneNum) {
        // The query matches the phone column exactly, so the input is first passed through
        // ContactApi.filterNumber before the lookup.
        String newPhone = ContactApi.filterNumber(phoneNum);
        return queryRegisterPersonFromDbByPhoneNum(newPhone);
    }

    public long getRegisterPersonAccount(String phoneNum) {
        RegisterPerson person = getRegisterPerson(phoneNum);
        // -1 signals that no registered person exists for that number.
        return person != null ? person.account : -1;
    }

    public boolean isRegisterPerson(String phoneNum) {
        RegisterPerson info = getRegisterPerson(phoneNum);
        return info != null;
    }

    public void addRegisterPerson(RegisterPerson person) {
        // Goes through insertRegisterPersonToDb, which deletes rows with the same phone before
        // inserting.
        insertRegisterPersonToDb(person);
    }

    /**
     * Returns the request's message id, or null when the client action for userPhone is not
     * started or the call throws ClientActionException; the outcome arrives later as a server
     * event.
     */
    public String netSyncContactsAndDownloadRegisterPersons(String userPhone, ArrayList<CContactSync> contacts) {
        String msgId = null;
        try {
            if (isClientActionStarted(userPhone)) {
                // With changed contacts, the upload and the download of registered users go in one
                // request; with none, only the download is sent. Both pass the timestamp last
                // saved from a successful reply.
                if (contacts != null && !contacts.isEmpty()) {
                    msgId = getClientAction(userPhone).
                            syncContactsAndGetUsers(new CSyncContacts(contacts), getSettingModel().getSyncTimestamp(userPhone));
                } else {
                    msgId = getClientAction(userPhone).downloadUsers(getSettingModel().getSyncTimestamp(userPhone));
                }
            }
        } catch (ClientActionException e) {
            LogUtil.error(getClass(), "netSyncContactsAndDownloadRegisterPersons", e);
        }
        return msgId;
    }

    /**
     * Threshold at which addIdeaChatToContact flushes its pending provider operations. A flush
     * happens only once the list grows past it, so one batch may hold a few more than this.
     */
    private static final int MAX_OP_COUNT_IN_ONE_BATCH = 400;

    private List<RegisterPerson> queryRegisterPersonsFromDb() {
        return getDbManager().query(RegisterPerson.class);
    }

    private RegisterPerson queryRegisterPersonFromDbByAccount(long account) {
        DbManager.DbFieldValue[] values = {new DbManager.DbFieldValue("account", account)};

        List<RegisterPerson> registerPersons = getDbManager().query(RegisterPerson.class, values, null);
        // Only the first matching row is returned; null when there is none or when the query
        // returns null.
        return (registerPersons != null && registerPersons.size() > 0) ? registerPersons.get(0) : null;
    }

    private RegisterPerson queryRegisterPersonFromDbByPhoneNum(String phone) {
        DbManager.DbFieldValue[] values = {new DbManager.DbFieldValue("phone", phone)};

        List<RegisterPerson> registerPersons = getDbManager().query(RegisterPerson.class, values, null);
        return (registerPersons != null && registerPersons.size() > 0) ? registerPersons.get(0) : null;
    }

    private void insertRegisterPersonToDb(RegisterPerson info) {
        // Deleting first keeps repeated inserts for the same phone from leaving duplicate rows.
        deleteRegisterPersonFromDb(info.phone);
        getDbManager().insert(info);
    }

    private void batchInsertRegisterPersonToDb(ArrayList<RegisterPerson> registerPersons) {
        // Unlike insertRegisterPersonToDb, no explicit delete is done here; "phone" is handed to
        // batchInsert as the key column.
        getDbManager().batchInsert(registerPersons, new String[]{"phone"});
    }

    private void deleteRegisterPersonFromDb(String phone) {
        ContentValues values = new ContentValues(1);
        values.put("phone", phone);
        getDbManager().delete(RegisterPerson.class, values);
    }

    public void deleteRegisterPersonFromDb() {
        // Removes every RegisterPerson row, for all users.
        getDbManager().delete(RegisterPerson.class);
    }

    public String generateChat(String userPhone, String phone) {
        String msgId = null;
        try {
            // Unlike netSyncContactsAndDownloadRegisterPersons, there is no started check here;
            // the reply comes back as GENERATE_CHAT_OK or GENERATE_CHAT_FAIL.
            msgId = getClientAction(userPhone).generateChat(phone);
        } catch (ClientActionException e) {
            LogUtil.error(getClass(), "generateChat", e);
        }
        return msgId;
    }

    public void saveRecommentFriend(List<RecommentFriend> friends){
        // Null or empty input returns at once.
        if(friends == null || friends.size() == 0)
            return;
        ArrayList<SRoster> rosters=new ArrayList<SRoster>();
        for(RecommentFriend friend : friends){
            SRoster roster=new SRoster();
            roster.id=friend.account;
            roster.n=friend.name;
            roster.p=friend.phone;
            rosters.add(roster);
        }
    }

    // ############## Server Event ###############

    @Override
    public boolean interestServerMessage(ServerEvent serverEvent) {
        // Lists exactly the events the switch in onRecvServerMessage handles.
        return serverEvent == ServerEvent.SYNC_CONTACTS_AND_GET_USERS_OK
                || serverEvent == ServerEvent.SYNC_CONTACTS_AND_GET_USERS_FAIL
                || serverEvent == ServerEvent.DOWNLOAD_USERS_OK
                || serverEvent == ServerEvent.DOWNLOAD_USERS_FAIL
                || serverEvent == ServerEvent.RECEIVE_BE_FRIEND
                || serverEvent == ServerEvent.GENERATE_CHAT_OK
                || serverEvent == ServerEvent.GENERATE_CHAT_FAIL
                || serverEvent == ServerEvent.DOWNLOAD_MEDIA_OK
                || serverEvent == ServerEvent.DOWNLOAD_MEDIA_FAIL
                || serverEvent == ServerEvent.RECEIVE_BE_FRIEND_X;
    }

    @Override
    public void onRecvServerMessage(String phone, ServerEvent message, Object data) {
        switch (message) {
            // The combined sync and the plain download both reply with ReplyDownloadRosters and
            // share the same success and failure handling.
            case SYNC_CONTACTS_AND_GET_USERS_OK: {
                ReplyDownloadRosters reply = (ReplyDownloadRosters) data;
                processDownloadRegisterPersonsOK(phone, reply.msgId, reply.data, reply.sys);
                break;
            }
            case SYNC_CONTACTS_AND_GET_USERS_FAIL: {
                BaseReply reply = (BaseReply) data;
                processDownloadRegisterPersonsFail(phone, reply);
                break;
            }
            case DOWNLOAD_USERS_OK: {
                ReplyDownloadRosters reply = (ReplyDownloadRosters) data;
                processDownloadRegisterPersonsOK(phone, reply.msgId, reply.data, reply.sys);
                break;
            }
            case DOWNLOAD_USERS_FAIL: {
                BaseReply reply = (BaseReply) data;
                processDownloadRegisterPersonsFail(phone, reply);
                break;
            }
            case RECEIVE_BE_FRIEND: {
                // A new-friend push starts a sync through this user's contact manager.
                syncContacts(phone);
                break;
            }
            case GENERATE_CHAT_OK: {
                LogUtil.log(getClass(), "GENERATE_CHAT_OK");
                ReplyGenerateChat reply = (ReplyGenerateChat) data;
                // Stores the chat partner's phone and account as a registered person, replacing
                // any row with that phone, then lets listeners refresh. The failure case refreshes
                // too, without storing anything.
                RegisterPerson person = new RegisterPerson();
                person.phone = reply.memberPhone;
                person.account = reply.memberId;
                ModelFactory.getRegisterPersonModel(getContext()).addRegisterPerson(person);
                for (Iterator i = mListeners.iterator(); i.hasNext(); ) {
                    ((RegisterPersonsListener) i.next()).onUIChange();
                }
                break;
            }
            case GENERATE_CHAT_FAIL: {
                LogUtil.log(getClass(), "GENERATE_CHAT_FAIL");
                for (Iterator i = mListeners.iterator(); i.hasNext(); ) {
                    ((RegisterPersonsListener) i.next()).onUIChange();
                }
                break;
            }
            case DOWNLOAD_MEDIA_OK: {
                // reply.msgId matches the value returned by downloadRegisterPersonIcon for that
                // icon.
                BaseReply reply = (BaseReply) data;
                notifyDownloadRegisterPersonIconOK(reply.msgId);
                break;
            }
            case DOWNLOAD_MEDIA_FAIL: {
                BaseReply reply = (BaseReply) data;
                notifyDownloadRegisterPersonIconFail(reply.msgId, reply);
                break;
            }
            case RECEIVE_BE_FRIEND_X:
                ReceiveBeFriendX receiveBeFriendX = (ReceiveBeFriendX) data;
                StringBuilder log = new StringBuilder();
                // Only logs the pushed friends. fids, names, icons and phones are read as parallel
                // lists indexed by position in fids. After logging, control continues into
                // default, which does nothing.
                if(receiveBeFriendX != null && !CollectionUtil.isEmpty(receiveBeFriendX.fids)){
                    for(int i = 0;i < receiveBeFriendX.fids.size();i++){
                        log.append("fid=").append(receiveBeFriendX.fids.get(i)).append(" ");
                        log.append("name=").append(receiveBeFriendX.names.get(i)).append(" ");
                        log.append("icon=").append(" ").append(receiveBeFriendX.icons.get(i)).append(" ");
                        log.append("phone") .append(receiveBeFriendX.phones.get(i));
                    }
                }

                LogUtil.stack(getClass(),log.toString());
            default:
                break;
        }
    }

    private void syncContacts(String phone) {
        getContactManager(phone).sync();
    }

    private void processDownloadRegisterPersonsOK (String phone,String msgId, SRosterSyncList synclist, SRosterSysMsgInfo msgInfo) {
        if(synclist != null){
            // An empty time keeps the previously saved timestamp for the next request.
            if (!TextUtils.isEmpty(synclist.time)) {
                getSettingModel().saveSyncTimestamp(phone, synclist.time);
            }
            ArrayList<SRoster> addList=synclist.a;
            // With added users, storing them and notifying listeners is deferred to the thread
            // pool, and addIdeaChatToContact posts the notification when it finishes. With no
            // additions, or with no sync list at all, listeners are notified right away.
            if(addList != null && !addList.isEmpty()){
                // The two tasks are submitted separately. Within AddPersonRunnbale the table is
                // written before the contacts provider.
                IdeafriendThreadPool.M_POOL_EXECUTOR.submit(new AddPersonRunnbale(phone, addList));
                IdeafriendThreadPool.M_POOL_EXECUTOR.submit(new AddNewFriendNotifyRunnable(addList, phone, msgInfo, msgId));
            }else{
                processDownloadRegisterPersonsOK(phone);
            }
        }else{
            processDownloadRegisterPersonsOK(phone);
        }
    }

    private void processDownloadRegisterPersonsOK(String phone) {
        // Notifies listeners first, then tells this phone's contact manager, if there is one, that
        // the sync succeeded.
        for (Iterator i = mListeners.iterator(); i.hasNext();) {
            ((RegisterPersonsListener) i.next()).onDownloadRegisterContactsOK();
        }
        if(getContactManager(phone) != null){
            getContactManager(phone).processSyncContactsOK();
        }
    }

    private void processDownloadRegisterPersonsFail(String phone, BaseReply reply) {
        // Same order as the success path: listeners receive the reply, then the contact manager is
        // told the sync failed.
        for (Iterator i = mListeners.iterator(); i.hasNext();) {
            ((RegisterPersonsListener) i.next()).onDownloadRegisterContactsFail(reply);
        }
        if(getContactManager(phone) != null){
            getContactManager(phone).processSyncContactsFail();
        }
    }

    private void notifyDownloadRegisterPersonIconOK(String msgId) {
        for (Iterator i = mListeners.iterator(); i.hasNext();) {
            ((RegisterPersonsListener) i.next()).onDownloadRegisterPersonIconOK(msgId);
        }
    }

    private void notifyDownloadRegisterPersonIconFail(String msgId, BaseReply reply) {
        for (Iterator i = mListeners.iterator(); i.hasNext();) {
            ((RegisterPersonsListener) i.next()).onDownloadRegisterPersonIconFail(msgId, reply);
        }
    }

    // ############## Contact ###############

    private int queryGroupIdFromContact(String title,String accountName) {
        // Returns the id of the first non-deleted group for this account name and the fixed
        // account type, retitling it to title when the titles differ. Returns -1 when there is no
        // such group or the query fails. Rows are scanned in cursor order: rows (3, deleted) then
        // (8, live) give 8, while only (3, deleted) gives -1.
        int groupId = -1;

        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(Groups.CONTENT_URI,
                    new String[]{Groups._ID, Groups.DELETED, Groups.TITLE},
                    Groups.ACCOUNT_NAME + "=? AND " + Groups.ACCOUNT_TYPE + "=?",
                    new String[]{accountName, "com.lenovo"}, null);

            while (cursor.moveToNext()) {
                groupId = cursor.getInt(cursor.getColumnIndex(Groups._ID));
                int delete = cursor.getInt(cursor.getColumnIndex(Groups.DELETED));
                if(delete == 0){
                    String dbTitle = cursor.getString(cursor.getColumnIndex(Groups.TITLE));
                    // A null title leaves the stored title as it is.
                    if(title != null && !title.equals(dbTitle)){
                        ContentValues values = new ContentValues();
                        values.put(Groups.TITLE,title);
                        getContext().getContentResolver().update(Groups.CONTENT_URI,values,Groups._ID + "=?",new String[]{String.valueOf(groupId)});
                    }
                    break;
                }
                else
                    groupId = -1;
            }
        } catch (Exception e) {
            LogUtil.error(getClass(), "queryGroupIdFromContact", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return groupId;
    }

    private void insterGroupToContact(String accountName, String name) {
        // Without an account name, the group is inserted with only the title and type. A failure
        // is just logged; callers notice it because the following query still returns -1.
        ContentValues values = new ContentValues();
        values.put(Groups.TITLE, name);
        values.put(Groups.ACCOUNT_TYPE, "com.lenovo");
        if (!TextUtils.isEmpty(accountName)) {
            values.put(Groups.ACCOUNT_NAME, accountName);
        }

        try {
            getContext().getContentResolver().insert(Groups.CONTENT_URI, values);
        } catch (Exception e) {
            LogUtil.error(getClass(), "insterGroupToContact", e);
        }
    }

    public long getRawContactId(String userPhone,long account) {
        long rawContactId = -1;
        Cursor c = null;
        try {
            // Finds the raw contact that addIdeaChatToContact created for this server account: its
            // SOURCE_ID holds the account as a string, under account name userPhone. Returns -1
            // when there is none or on error.
            c = getContext().getContentResolver().query(RawContacts.CONTENT_URI, new String[] {RawContacts._ID},
                    RawContacts.SOURCE_ID + " =? AND " + RawContacts.ACCOUNT_NAME + " =? AND "
                            + RawContacts.ACCOUNT_TYPE + " =? "
                    ,
                    new String[] {String.valueOf(account),userPhone, "com.lenovo"}, null);
            if (c != null && c.moveToFirst()) {
                rawContactId = c.getLong(0);
            }
        } catch (Exception e) {
            LogUtil.error(getClass(), "getRawContactId", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return rawContactId;
    }

    public List<Long> getImContact(String userPhone) {
        List<Long> accounts = null;
        Cursor c = null;
        try {
            // Collects the SOURCE_ID of every raw contact under userPhone with the fixed account
            // type, read as long. Returns null, not an empty list, when there are no rows or the
            // query fails.
            c = getContext().getContentResolver().query(RawContacts.CONTENT_URI, new String[]{RawContacts.SOURCE_ID},
                    RawContacts.ACCOUNT_NAME + " =? AND " + RawContacts.ACCOUNT_TYPE + " =? "
                    ,
                    new String[] {userPhone, "com.lenovo"}, null);
            if (c != null && c.moveToFirst()) {
                accounts = new ArrayList<Long>();
                do {
                    accounts.add(c.getLong(0));
                } while(c.moveToNext());
            }
        } catch (Exception e) {
            LogUtil.error(getClass(), "getRawContactId", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return accounts;
    }

    private void addRegisterToDb(String phone, List<SRoster> registerPersons) {
        ArrayList<RegisterPerson> users = new ArrayList<RegisterPerson>();
        // Converts server rosters to table rows one for one, then inserts them in a single batch.
        for (SRoster user : registerPersons) {
            RegisterPerson registerPerson = new RegisterPerson();
            registerPerson.account = user.id;
            registerPerson.name = user.n;
            registerPerson.phone = user.p;
            ArrayList<SUserIcon> icons =  user.icon;
            if(icons != null){
                // The stored icon is the location of the first icon whose height is 100; if none
                // matches, icon stays unset.
                for(SUserIcon icon : icons){
                    if(icon != null && Integer.valueOf(icon.height) == 100){
                        String location=icon.location;
                        registerPerson.icon=location;
                        break;
                    }
                }
            }
            users.add(registerPerson);
        }
        batchInsertRegisterPersonToDb(users);
    }

    private ContentProviderResult[] addIdeaChatToContact(String phone,List<SRoster> registerPersons) {
        ContentProviderResult[] results = null;
        // Makes sure the group exists, inserting it and querying again when it is missing, then
        // queues provider operations for each roster. Returns the results of the last batch
        // applied, or null if no batch ran.
        String CONTACT_GROUP_NAME = getContext().getString(R.string.im_name);
        String accountName = phone;

        int groupId = queryGroupIdFromContact(CONTACT_GROUP_NAME,phone);
        if (groupId == -1) {
            insterGroupToContact(accountName, CONTACT_GROUP_NAME);
            groupId = queryGroupIdFromContact(CONTACT_GROUP_NAME,phone);
        }

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        LogUtil.log(getClass(), "registerPersons size is " + registerPersons.size());
        String contactInfoIsNullPhone = null;
        for (SRoster user : registerPersons) {
            String contactName = null;
            // The display name comes from the matching local contact, not from the roster's name.
            // A cache entry with an empty name is logged but still added, with that empty name.
            ContactInfo contactInfo = ContactsInfoCache.getContactInfoViaNumberOrEmail(user.p);
            long contactId = -1;
            if (contactInfo != null) {
                contactName = contactInfo.mDispName;
                contactId = contactInfo.mId;
            }
            if (TextUtils.isEmpty(contactName)) {
                if (contactInfo == null) {
                    // Phones with no cache entry are skipped and collected for a single log line
                    // after the loop.
                    contactInfoIsNullPhone = contactInfoIsNullPhone + " " + user.p;
                    continue;
                }else{
                    LogUtil.log(getClass(), contactInfo.toString());
                }
            }

            // Rosters that already have a raw contact under this user are skipped, so repeated
            // calls do not duplicate provider rows.
            if (getRawContactId(phone,user.id) != -1) {
                continue;
            }
            //add raw contact
            int rawContactInsertIndex = ops.size();
            // rawContactInsertIndex is this raw contact's position in ops, so the back references
            // below resolve to its new id. It stays correct because ops is cleared after each
            // applied batch and positions restart at 0.
            ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_NAME, accountName)
                    .withValue(RawContacts.ACCOUNT_TYPE, "com.lenovo")
                    .withValue(RawContacts.SOURCE_ID, String.valueOf(user.id))
                    .withYieldAllowed(true).build());

            //add name
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValue(StructuredName.DISPLAY_NAME, contactName)
                    .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                    .withValueBackReference(Data.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withYieldAllowed(true).build());

            //keep together with the existing raw contacts of this contact
            List<Long> rawContactIds = queryRawContactIdFromContactId(contactId);
            // With contactId -1 the lookup finds no rows, so no exceptions are added. Otherwise
            // each existing raw contact of the local contact is tied to the new one, so the
            // provider keeps them in one aggregated contact.
            if(!CollectionUtil.isEmpty(rawContactIds)){
                for(Long rawContact : rawContactIds){
                    ops.add(ContentProviderOperation
                            .newUpdate(AggregationExceptions.CONTENT_URI)
                            .withValue(AggregationExceptions.TYPE,AggregationExceptions.TYPE_KEEP_TOGETHER)
                            .withValue(AggregationExceptions.RAW_CONTACT_ID1,rawContact)
                            .withValueBackReference(AggregationExceptions.RAW_CONTACT_ID2, rawContactInsertIndex)
                            .withYieldAllowed(true)
                            .build());
                }
            }

            //add to group
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(GroupMembership.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(GroupMembership.GROUP_ROW_ID, groupId)
                    .withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE)
                    .withYieldAllowed(true).build());

            // Worked example: with no keep-together rows each roster adds 3 operations, so after
            // 133 rosters ops holds 399. The 134th roster brings it to 402 and triggers a flush. A
            // failing batch is logged and its operations are dropped.
            if (ops.size() > MAX_OP_COUNT_IN_ONE_BATCH) {
                try {
                    LogUtil.log(getClass(), "ONT BATCH the ops size is " + ops.size());
                    results = getContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                } catch (Exception e) {
                    LogUtil.error(getClass(), "addIdeaChatToContact", e);
                }
                ops.clear();
            }
        }
        if (contactInfoIsNullPhone != null) {
            LogUtil.log(getClass(), "contactInfo is null, the phone is " + contactInfoIsNullPhone);
        }

        try {
            LogUtil.log(getClass(), "the ops size is " + ops.size());
            // Applies the remainder; with nothing queued, no call is made.
            if (ops.size() > 0) {
                results =  getContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            }
        } catch (Exception e) {
            LogUtil.error(getClass(), "addIdeaChatToContact", e);
        }
        ops.clear();

        (new Handler(getContext().getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread after the provider writes, whether or not they
                // succeeded, and is also reached from onContactUpdate.
                processDownloadRegisterPersonsOK(phone);
            }
        });
        return results;
    }

    private List<Long> queryRawContactIdFromContactId(long contactId) {
        Cursor cursor = null;
        List<Long> rawContactIds = null;
        try {
            // Lists the raw contact ids of one aggregated contact. The list is empty when there
            // are none, and null when the query returns null or throws.
            cursor = getContext().getContentResolver().query(
                    RawContacts.CONTENT_URI,
                    new String[]{RawContacts._ID},
                    RawContacts.CONTACT_ID + " =? ",
                    new String[]{String.valueOf(contactId)},null);
            if(cursor != null){
                rawContactIds = new ArrayList<Long>();
                while(cursor.moveToNext()){
                    rawContactIds.add(cursor.getLong(0));
                }
            }
        } catch (Exception e) {
            LogUtil.error(getClass(), "queryContactIdFromRawContactId", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return rawContactIds;
    }
    // ############## Component ###############

    private IMModel getImModel() {
        return ModelFactory.getIMModel(getContext());
    }

    private class AddNewFriendNotifyRunnable implements Runnable {
        /**
         * Captured at submit time from processDownloadRegisterPersonsOK: the added rosters, the
         * user phone, the system message info and the reply's msgId.
         */
        ArrayList<SRoster> usersList;
        String mPhone;
        SRosterSysMsgInfo info;
        String msgId;
        public AddNewFriendNotifyRunnable(ArrayList<SRoster> usersList, String phone, SRosterSysMsgInfo info,String msgId) {
            this.usersList = usersList;
            this.mPhone = phone;
            this.info = info;
            this.msgId = msgId;
        }

        @Override
        public void run() {
        }

    }

    private void addNewFriendNotification(SRosterSysMsgInfo info,String phone,ArrayList<SRoster> usersList,String msgId){
        // Builds one incoming IM for the user phone, with info.m as its phone, by replacing the
        // %s% marker in info.tp with a comma list of the new users. It requires a non-null info
        // with a non-null m and a non-null usersList.
        if(info != null && info.m != null && usersList.size() > 0){
            StringBuilder sb = new StringBuilder();
            for(SRoster roster : usersList){
                // Each entry is name(phone) when the roster has a name, else the local contact
                // name with the phone, else the bare phone. For example, rosters (X, 111) and (no
                // name, 222, no local contact) give "X(111),222".
                if(!TextUtils.isEmpty(roster.n)){
                    sb.append(roster.n + "(" + roster.p + "),");
                }else{
                    ContactApi contactApi = new ContactApi(getContext());
                    String contactName = contactApi.getNameFromPhoneNumber(roster.p);
                    if(TextUtils.isEmpty(contactName))
                        sb.append(roster.p + ",");
                    else
                        sb.append(contactName + "(" + roster.p + "),");
                }
            }
            if(sb.length() > 0){
                // Drops the trailing comma added after the last entry.
                sb.deleteCharAt(sb.length() - 1);
            }
            IMInfo imInfo = new IMInfo();
            imInfo.phone = info.m;
            imInfo.content = info.tp.replace("%s%",sb.toString());
            imInfo.time=System.currentTimeMillis();
            imInfo.msgId=msgId;
            imInfo.type= "in";

            getImModel().addIM(phone, imInfo);
        }
    }

    /**
     * Runs on the thread pool. Rows reach the table before the provider, and both come before the
     * success callback that addIdeaChatToContact posts.
     */
    public class AddPersonRunnbale implements Runnable {
        ArrayList<SRoster> usersList;
        String mPhone;

        public AddPersonRunnbale(String phone, ArrayList<SRoster> users) {
            usersList = users;
            mPhone = phone;
        }

        @Override
        public void run() {
            // Add registered persons to DB
            addRegisterToDb(mPhone, usersList);

            // Add contacts to system
            addIdeaChatToContact(mPhone, usersList);
        }

    }

    private SettingModel getSettingModel() {
        return ModelFactory.getSettingModel(getContext());
    }

    @Override
    public void onUpdate(String phone, ArrayList<CContactSync> contacts) {
        // Called by the contact manager with the changed contacts. The returned msgId is discarded
        // here; the result arrives as a server event.
        netSyncContactsAndDownloadRegisterPersons(phone,contacts);
    }

    @Override
    public void onContactUpdate(String phone) {
        // Only for accounts marked for sync, adds provider raw contacts for table entries that
        // have none. The table is keyed by account, then every SOURCE_ID already in the provider
        // under this phone is removed. Example: table accounts 5, 7 and 9 with provider id 7 give
        // rosters for 5 and 9.
        if(ModelFactory.getUserModel(getContext()).isSyncAccount(phone)){
            List<RegisterPerson> registerPersons = getRegisterPersons();
            List<Long> imContact = getImContact(phone);

            HashMap<Long,RegisterPerson> hashMap = new HashMap<Long, RegisterPerson>();
            if(!CollectionUtil.isEmpty(registerPersons)){
                for(RegisterPerson person : registerPersons){
                    if(person != null)
                        hashMap.put(person.account,person);
                }
            }

            if(!CollectionUtil.isEmpty(imContact)){
                for(Long id : imContact){
                    if(id != 0)
                        hashMap.remove(id);
                }
            }
            List<SRoster> rosters = new ArrayList<SRoster>();
            Iterator<Map.Entry<Long,RegisterPerson>> iter = hashMap.entrySet().iterator();
            while(iter.hasNext()){
                Map.Entry<Long,RegisterPerson> entry = iter.next();
                RegisterPerson person = entry.getValue();
                SRoster roster = new SRoster();
                roster.id = person.account;
                roster.p = person.phone;
                roster.n = person.name;
                rosters.add(roster);
            }

            // Runs on the caller's thread, and addIdeaChatToContact still posts the download-OK
            // notification afterwards.
            addIdeaChatToContact(phone, rosters);
        }
    }

    public String downloadRegisterPersonIcon(String userPhone, String iconUrl){
        String msgId =null;
        if(iconUrl != null) {
            // The file name is the MD5 of the URL, so the same URL maps to the same file. Returns
            // null for a null URL or when the client action throws.
            String iconName= Md5Util.md5(iconUrl);
            String iconPath=getIconPath(iconName);
            try {
                msgId = getClientAction(userPhone).downloadMedia(iconUrl,iconPath,null);
            } catch (ClientActionException e) {
                e.printStackTrace();
            }
        }
        return msgId;
    }

    public String getIconPath(String fileName) {
        // For example, fileName "abc" gives the app image directory followed by "/abc.jpg".
        return getAppDir().getImageDir()+"/"+fileName+".jpg";
    }

}
