/*
 * Keeps one ClientAction per account, creates and starts or stops it, and reports each start and
 * stop to the registered life monitors. Server messages from each action's callback are wrapped in
 * a Runnable that WakeTimer runs, and that Runnable passes them to a shared BaseObservable holding
 * the registered observers. Every public method synchronizes on the controller, so the account map
 * and the monitor set are only used under that lock, and monitor callbacks run while it is held.
 */
package com.lenovo.lenovoim.model;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.imclientlib.app.ServerMessageInterest;
import com.lenovo.imclientlib.common.api.observer.BaseObservable;
import com.lenovo.imclientlib.common.api.observer.BaseObserver;
import com.lenovo.imsdk.util.CollectionUtil;
import com.lenovo.imsdk.util.LogUtil;
import com.lenovo.imsdk.util.WakeTimer;
import com.lenovo.imsdk.work.ClientAction;
import com.lenovo.imsdk.work.ClientActionException;
import com.lenovo.imsdk.work.ClientActionImpl;
import com.lenovo.imsdk.work.MessageCallback;
import com.lenovo.imsdk.work.ServerEvent;
import com.lenovo.imsdk.work.ServerMessageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

class ClientActionController implements ClientActionInvoke {

    private Context mContext;

    private BaseObservable mObservable;

    /**
     * Keyed by account; an entry may stay here while its action is not started, for example after
     * startWork threw.
     */
    private HashMap<String, ClientAction> mClientActions = new HashMap<String, ClientAction>();

    /**
     * Being an insertion-ordered set, monitors are told in registration order, and adding the same
     * monitor twice has no effect.
     */
    private LinkedHashSet<ClientActionLife> mLifeMonitors = new LinkedHashSet<ClientActionLife>();

    public ClientActionController(Context context) {
        mContext = context.getApplicationContext();
        mObservable = new BaseObservable();
    }

    public synchronized void register(ServerMessageObserver observer, ClientActionLife lifeMonitor) {
        mObservable.register(observer);
        mLifeMonitors.add(lifeMonitor);
    }

    public synchronized void unregister(ServerMessageObserver observer, ClientActionLife lifeMonitor) {
        mObservable.unregister(observer);
        mLifeMonitors.remove(lifeMonitor);
    }

    public synchronized ClientAction getClientAction(String account) {
        return mClientActions.get(account);
    }

    public synchronized boolean isClientActionStarted(String account) {
        // An account with no entry counts as not started, so an unknown or null account gives
        // false instead of failing.
        return getClientAction(account) != null ? getClientAction(account).isStarted() : false;
    }

    public synchronized void startClientAction(final String account) {
        // Accounts that are already started and empty accounts are ignored, and an existing but
        // stopped action is reused rather than replaced.
        if (!isClientActionStarted(account)) {
            if (!TextUtils.isEmpty(account)) {
                // create client action and start work
                if (getClientAction(account) == null) {
                    ClientAction cli = new ClientActionImpl(mContext, account,
                            new MessageCallback() {

                                @Override
                                public void onRecvServerMessage(final String account,
                                        final ServerEvent message, final Object data) {
                                    // The observable update does not run directly in the callback;
                                    // it is handed to WakeTimer as a Runnable.
                                    WakeTimer.getInstance(mContext).run(new Runnable() {

                                        @Override
                                        public void run() {
                                            mObservable.update(account, message, data);
                                        }
                                    });
                                }
                            });
                    mClientActions.put(account, cli);
                }
                // try start work
                try {
                    // A start failure is logged, and monitors are not told the account
                    // started.
                    getClientAction(account).startWork();
                } catch (ClientActionException e) {
                    LogUtil.error(getClass(), "startClientAction", e);
                    return;
                }
                for (ClientActionLife m : mLifeMonitors) {
                    m.onStartClientAction(account);
                }
            }
        }
    }

    public synchronized void stopClientAction(String account) {
        if (getClientAction(account) != null) {
            try {
                getClientAction(account).stopWork();
            } catch (ClientActionException e) {
                LogUtil.error(getClass(), "stopClientAction", e);
            }
            // The entry is removed and monitors are told of the stop even when stopWork throws, so
            // a failed stop still frees the account.
            mClientActions.remove(account);
            for (ClientActionLife m : mLifeMonitors) {
                m.onStopClientAction(account);
            }
        }
    }

    public synchronized void restartClientAction(String account) {
        // Both calls take the same lock again, which Java allows because monitors are reentrant,
        // so no other synchronized call can run between the stop and the start.
        stopClientAction(account);
        startClientAction(account);
    }

    public synchronized List<ClientAction> getStartedClientActions() {
        List<ClientAction> startedCas = null;
        // Returns null, not an empty list, when no actions exist; when actions exist but none is
        // started, the result is an empty list.
        if (CollectionUtil.isEmpty(mClientActions)) {
            startedCas = null;
        } else {
            startedCas = new ArrayList<ClientAction>();
            for (String account : mClientActions.keySet()) {
                if (isClientActionStarted(account)) {
                    startedCas.add(mClientActions.get(account));
                }
            }
        }
        return startedCas;
    }

    public synchronized void stopAllClientAction() {
        for (Map.Entry<String, ClientAction> ent : mClientActions.entrySet()) {
            try {
                getClientAction(ent.getKey()).stopWork();
            } catch (ClientActionException e) {
                LogUtil.error(getClass(), "stopClientAction", e);
            }

            for (ClientActionLife m : mLifeMonitors) {
                m.onStopClientAction(ent.getKey());
            }
        }
        // The map is cleared once after the loop because removing entries during the entrySet
        // iteration would throw ConcurrentModificationException; each account is still reported
        // stopped even if its stopWork failed.
        mClientActions.clear();
    }

    /**
     * Adapts the observable's update to a ServerMessageListener, with an optional interest filter.
     */
    public static class ServerMessageObserver implements BaseObserver {
        private ServerMessageInterest mInterest;

        private ServerMessageListener mListener;

        public ServerMessageObserver(ServerMessageInterest interest, ServerMessageListener listener) {
            mInterest = interest;
            mListener = listener;
        }

        public void onUpdate(String account, ServerEvent message, Object data) {
            mListener.onRecvServerMessage(account, message, data);
        }

        public boolean interest(ServerEvent message) {
            // A null interest accepts every ServerEvent.
            return mInterest == null ? true : mInterest.interestServerMessage(message);
        }
    }

    /**
     * Called while the controller's lock is held, after a successful startWork or after any stop
     * attempt.
     */
    public interface ClientActionLife {
        public void onStartClientAction(String account);

        public void onStopClientAction(String account);
    }
}
