package com.lenovo.ideafriend.contacts.simcontact;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.ideafriend.base.activity.ContactsApplication;

import java.util.ArrayList;

/**
 * SIM card checks for the contacts screens: card state, phonebook readiness, the ICC
 * phonebook URI of a slot, and the "SIM contacts are being loaded" state with its listeners.
 */
public class SimCardUtils {
    /** Told when a SIM's contacts start or finish loading into the contacts database. */
    public interface simInitStateListener {
        public void onSimInitStateChanged();
    }

    private static boolean sSim1Initing = false;
    private static boolean sSim2Initing = false;
    private static boolean sRefreshFcn = false;
    private static final ArrayList<simInitStateListener> sSim1Listeners =
            new ArrayList<simInitStateListener>();
    private static final ArrayList<simInitStateListener> sSim2Listeners =
            new ArrayList<simInitStateListener>();

    public static class SimUri {
        /** The ICC phonebook of a slot: adn for the first card, adn_sub2 for the second. */
        public static Uri getSimUri(int slotId) {
            // Slot 1 is the second card; any other slot number reads the first card's phonebook.
            return slotId == 1 ? Uri.parse("content://icc/adn_sub2")
                    : Uri.parse("content://icc/adn");
        }
    }

    private static TelephonyManager getTelephony() {
        final Context context = ContactsApplication.getInstance();
        // With no application instance there is no telephony manager, and the checks below answer
        // false.
        return context == null ? null
                : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static boolean isSimStateReady(int slotId) {
        final TelephonyManager tm = getTelephony();
        if (tm == null) {
            return false;
        }
        // Slot 0 or below uses the default card's state.
        final int state = slotId <= 0 ? tm.getSimState() : tm.getSimState(slotId);
        return state == TelephonyManager.SIM_STATE_READY;
    }

    /** The phonebook of a card can be read once the card is ready and its contacts are loaded. */
    public static boolean isPhoneBookReady(int slotId) {
        // Slot 1 checks the second card's loading flag; every other slot checks the first card's.
        return isSimStateReady(slotId) && !(slotId == 1 ? sSim2Initing : sSim1Initing);
    }

    /** Whether no inserted card is still loading its phonebook. */
    public static boolean isPhbInitialized() {
        return !sSim1Initing && !sSim2Initing;
    }

    /** USIM cards rather than SIM or UIM, as the platform adapter tells the card's type. */
    public static boolean isSimUsimType(int slotId) {
        if (!isSimStateReady(slotId)) {
            return false;
        }
        try {
            // A failure to reach the adapter counts as not USIM.
            return IdeafriendAdapter.getSimCardTypeDualCard(slotId) == IdeafriendAdapter.CardType.USIM;
        } catch (RemoteException e) {
            return false;
        }
    }

    public static boolean getSimInitState() {
        // Reports only the first card's loading state.
        return sSim1Initing;
    }

    public static boolean getSim1InitState() {
        return sSim1Initing;
    }

    public static boolean getSim2InitState() {
        return sSim2Initing;
    }

    /** Marks a slot's phonebook as loading (true) or loaded (false) and tells the listeners. */
    public static void setSimInitState(int slotId, boolean initing) {
        final ArrayList<simInitStateListener> listeners;
        // The flag is set and the listener list copied under the class lock, the same lock the
        // register methods take. Listeners are then called on the copy outside the lock, so one
        // may register or unregister from its callback.
        synchronized (SimCardUtils.class) {
            if (slotId == 1) {
                sSim2Initing = initing;
                listeners = new ArrayList<simInitStateListener>(sSim2Listeners);
            } else {
                sSim1Initing = initing;
                listeners = new ArrayList<simInitStateListener>(sSim1Listeners);
            }
        }
        for (simInitStateListener l : listeners) {
            // Listeners run on the caller's thread. For the SIM service the start is reported on
            // the main thread and the end on its worker thread.
            l.onSimInitStateChanged();
        }
    }

    public static boolean getRefresh_FCN() {
        return sRefreshFcn;
    }

    public static void setRefresh_FCN(boolean refresh) {
        sRefreshFcn = refresh;
    }

    public static synchronized void registerOnSimStateChanged(simInitStateListener l) {
        // The slot-less register and unregister cover only the first card.
        registerOnSim1StateChanged(l);
    }

    public static synchronized void unregisterOnSimStateChanged(simInitStateListener l) {
        unregisterOnSim1StateChanged(l);
    }

    public static synchronized void registerOnSim1StateChanged(simInitStateListener l) {
        // Registering the same listener twice keeps a single entry, so it is told once per change.
        if (!sSim1Listeners.contains(l)) sSim1Listeners.add(l);
    }

    public static synchronized void unregisterOnSim1StateChanged(simInitStateListener l) {
        sSim1Listeners.remove(l);
    }

    public static synchronized void registerOnSim2StateChanged(simInitStateListener l) {
        if (!sSim2Listeners.contains(l)) sSim2Listeners.add(l);
    }

    public static synchronized void unregisterOnSim2StateChanged(simInitStateListener l) {
        sSim2Listeners.remove(l);
    }
}
