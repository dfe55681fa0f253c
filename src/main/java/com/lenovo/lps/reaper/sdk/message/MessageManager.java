/*
 * Keeps messages saved for later in a private SharedPreferences file named "Msg", keyed by entry
 * id, and mirrors them in an in-memory queue. Pushed messages are either shown as a notification
 * or handed to the app listener. It also decides when to post a server query. init must run first,
 * because it supplies the context and preferences that onMessage, saveEntry and removeEntries use.
 * A backoff level indexes Backoff.intervals: pushes and saves set it to 1, and increaseBackoff
 * raises it and restarts the clock that dispatchPending measures from.
 */
package com.lenovo.lps.reaper.sdk.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.lenovo.lps.reaper.sdk.config.SdkConfig;
import com.lenovo.lps.reaper.sdk.core.SdkContext;
import com.lenovo.lps.reaper.sdk.task.MessageQueryTask;
import com.lenovo.lps.reaper.sdk.task.TaskQueue;
import com.lenovo.lps.reaper.sdk.util.Backoff;
import com.lenovo.lps.reaper.sdk.util.Logger;
import com.lenovo.lps.reaper.sdk.util.SdkStatus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class MessageManager {
    /**
     * Created when the class loads. The constructor is public, so only callers that go through
     * getInstance share this state.
     */
    private static MessageManager instance = new MessageManager();
    /**
     * Index into Backoff.intervals, kept between 0 and the last index by increaseBackoff.
     */
    private int backoffLevel;
    private Context context;
    private ConcurrentLinkedQueue entries;
    /**
     * Leading ids of pushes already handled. It only grows, so a later push with the same id is
     * dropped for the life of this object.
     */
    private ConcurrentLinkedQueue handledIds;
    /**
     * SystemClock.elapsedRealtime in milliseconds, taken at init or at the last increaseBackoff.
     */
    private long lastEventTime;
    private OnMsgListener listener;
    private SharedPreferences preferences;

    public MessageManager() {
        this.handledIds = new ConcurrentLinkedQueue();
        this.entries = new ConcurrentLinkedQueue();
        this.backoffLevel = 0;
    }

    public static MessageManager getInstance() {
        return instance;
    }

    public final void init(Context context) {
        this.lastEventTime = SystemClock.elapsedRealtime();
        this.backoffLevel = 0;
        this.preferences = context.getSharedPreferences("Msg", Context.MODE_PRIVATE);
        try {
            // Clearing first keeps a repeated init from loading each stored entry twice.
            this.entries.clear();
            Map<String, ?> mapVals = this.preferences.getAll();
            for (Map.Entry<String, ?> entry : mapVals.entrySet()) {
                // A key that is not a number throws. The single catch covers the whole loop, so
                // loading stops there and keeps only the entries read before it.
                int id = Integer.valueOf((String) entry.getKey()).intValue();
                MessageEntry tmpEntry = null;
                // A stored value that yields fewer than two parts throws on items[1] and likewise
                // ends the load.
                String[] items = entry.getValue().toString().split("");
                String title = items[0];
                String content = items[1];
                if (!(title == null || content == null)) {
                    tmpEntry = new MessageEntry(id, title, content);
                    this.entries.add(tmpEntry);
                }
            }
        } catch (Exception e) {
            Logger.log("MsgManager", e.getMessage());
        }
        // This is set even when loading failed, because the catch swallows the error.
        this.context = context;
    }

    public final void setListener(OnMsgListener listener) {
        this.listener = listener;
    }

    public final void onMessage(String action, String message) {
        if (message == null || action == null) {
            return;
        }
        if ("PushGlobalMessage".equals(action) || "PushAppMessage".equals(action)) {
            // Any push of either kind resets backoff to level 1, including duplicates.
            this.backoffLevel = 1;
            try {
                // The leading field, parsed as an int, is the key for duplicate detection. A
                // non-numeric value goes to the catch and is only logged.
                int mid = Integer.parseInt(message.split("")[0]);
                if (!this.handledIds.contains(Integer.valueOf(mid))) {
                    // The id is recorded before the rest is parsed, so a push whose later fields
                    // fail to parse is not handled again when it is resent.
                    this.handledIds.add(Integer.valueOf(mid));
                    if ("PushGlobalMessage".equals(action)) {
                        String[] items = message.split("");
                        int notificationId = Integer.parseInt(items[0]);
                        String title = items[1];
                        String content = items[2];
                        // Type and data are optional trailing fields that default to the empty
                        // string, which MessageNotifier treats as no known action.
                        String type = items.length > 3 ? items[3] : "";
                        String data = items.length > 4 ? items[4] : "";
                        // This uses the context from init, and that context is null if init has
                        // not run.
                        new MessageNotifier(this.context, notificationId, title, content, type, data).show();
                        return;
                    }
                    String[] items = message.split("");
                    int sessionId = Integer.parseInt(items[0]);
                    String title = items[1];
                    String content = items[2];
                    String properties = items.length > 3 ? items[3] : "";
                    // App pushes go to the current listener, which may be null if setListener was
                    // never called.
                    new AppMessageHandler(this.listener, sessionId, title, content, properties).handle();
                }
            } catch (Exception e) {
                Logger.log("MsgManager", "message parse error. " + e.getMessage());
            }
        }
    }

    /**
     * Each entry is removed from memory and then from preferences by its id. An exception ends the
     * loop, leaving the later entries in both places.
     */
    public final void removeEntries(List<MessageEntry> handledEntries) {
        try {
            for (int i = 0; i < handledEntries.size(); i++) {
                this.entries.remove(handledEntries.get(i));
                this.preferences.edit().remove(String.valueOf(handledEntries.get(i).getId())).commit();
            }
        } catch (Exception e) {
            Logger.log("MsgManager", e.getMessage());
        }
    }

    // Queries the server when stored entries exist or the current backoff interval has passed.
    public final void dispatchPending() {
        if (SdkStatus.isActive() && SdkConfig.getInstance().isEnabled()) {
            boolean hasListener = false;
            if (this.listener != null) {
                hasListener = true;
            }
            // Stored entries trigger a query at once. Otherwise all three must hold: the earliest
            // query time has passed, a listener exists, and whole elapsed seconds exceed the
            // interval. For example, an interval of 60 needs at least 61000 ms, because the
            // integer division makes 60999 ms count as 60.
            if (hasEntries()
                    || (SystemClock.elapsedRealtime() >= SdkConfig.getInstance().getEarliestQueryTime()
                            && (SystemClock.elapsedRealtime() - this.lastEventTime)
                            / 1000 > Backoff.intervals[this.backoffLevel] && hasListener)) {
                TaskQueue.getInstance().post(2, new MessageQueryTask(SdkContext.get(), hasListener));
            }
        }
    }

    public final void saveEntry(String title, String content) {
        // An invalid title or content still produces an entry, one with id 0 and null texts, and
        // it is queued like any other.
        MessageEntry entry = new MessageEntry(title, content);
        this.entries.add(entry);
        // The in-memory add comes first, so a failed commit leaves the entry queued only until the
        // next init reloads from preferences.
        try {
            this.preferences.edit().putString(
                    String.valueOf(entry.getId()),
                    entry.getTitle() + ""
                            + entry.getContent()).commit();
        } catch (Exception e) {
            Logger.error("MsgManager", e.getMessage(), e);
        }
        this.backoffLevel = 1;
    }

    /**
     * This returns the live queue, so changes a caller makes to it are seen by hasEntries and
     * dispatchPending.
     */
    public final ConcurrentLinkedQueue getEntries() {
        return this.entries;
    }

    /**
     * Each call moves one level up and clamps at the last index. With a four-element intervals
     * array the level stops at 3.
     */
    public final void increaseBackoff() {
        this.lastEventTime = SystemClock.elapsedRealtime();
        this.backoffLevel++;
        if (this.backoffLevel >= Backoff.intervals.length) {
            this.backoffLevel = Backoff.intervals.length - 1;
        }
    }

    public final boolean hasEntries() {
        return !this.entries.isEmpty();
    }
}
