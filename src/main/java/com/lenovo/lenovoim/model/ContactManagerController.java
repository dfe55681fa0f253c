/*
 * Keeps one ContactManager per account id and subscribes itself to each one. It relays every
 * onUpdate and onContactUpdate to its own listeners, so callers subscribe once for all accounts.
 * Managers are created and started together, and stopped and removed together, so every map entry
 * is a started manager.
 */
package com.lenovo.lenovoim.model;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.imsdk.httpclient.message.bean.send.CContactSync;
import com.lenovo.imsdk.util.CollectionUtil;
import com.lenovo.lenovoim.model.listener.OnContactUpdateListener;
import com.lenovo.ormdb.DbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContactManagerController implements ContactManagerInvoke, OnContactUpdateListener {
    private HashMap<String, ContactManager> mContactManagers = new HashMap<>();
    private Context mContext;
    private DbManager mDbManager;

    private CopyOnWriteArrayList<OnContactUpdateListener>
            mListeners = new CopyOnWriteArrayList<>();

    public ContactManagerController(Context context, DbManager dbManager) {
        mContext = context;
        mDbManager = dbManager;
    }


    @Override
    public void startContactManager(String accountId) {
        // Empty ids are ignored and an existing id is left as it is, so a second start does not
        // register a second observer.
        if (TextUtils.isEmpty(accountId)) return;
        if (getContactManager(accountId) != null) return;

        ContactManager contactManager = new ContactManager(mContext, mDbManager, accountId);
        mContactManagers.put(accountId, contactManager);
        contactManager.startWork();
        contactManager.addListener(this);
    }

    @Override
    public void stopContactManager(String accountId) {
        if (getContactManager(accountId) == null)
            return;
        // Unsubscribing before stopWork means results from a round already on the worker thread no
        // longer reach this controller's listeners.
        getContactManager(accountId).removeListener(this);
        getContactManager(accountId).stopWork();
        mContactManagers.remove(accountId);
    }

    /**
     * stopContactManager removes entries from the map, so this loop walks a copy of its keys
     * rather than the map itself.
     */
    @Override
    public void stopAllContactManager() {
        for (String accountId : new ArrayList<>(mContactManagers.keySet())) {
            stopContactManager(accountId);
        }
    }

    @Override
    public ContactManager getContactManager(String accountId) {
        return mContactManagers.get(accountId);
    }

    @Override
    public List<ContactManager> getStartedContactManagers() {
        List<ContactManager> startedCas;
        // Returns null, not an empty list, when no account is running.
        if (CollectionUtil.isEmpty(mContactManagers)) {
            startedCas = null;
        } else {
            startedCas = new ArrayList<>();
            for (String accountId : mContactManagers.keySet()) {
                startedCas.add(mContactManagers.get(accountId));
            }
        }
        return startedCas;
    }

    @Override
    public void onUpdate(String phone, ArrayList<CContactSync> cus) {
        for (OnContactUpdateListener l : mListeners) {
            l.onUpdate(phone, cus);
        }
    }

    @Override
    public void addListener(OnContactUpdateListener l) {
        // The duplicate check keeps a listener from receiving each relayed event twice.
        if (!mListeners.contains(l)) {
            mListeners.add(l);
        }
    }

    @Override
    public void removeListener(OnContactUpdateListener l) {
        mListeners.remove(l);
    }

    @Override
    public void onContactUpdate(String phone) {
        for (OnContactUpdateListener l : mListeners) {
            l.onContactUpdate(phone);
        }
    }
}
