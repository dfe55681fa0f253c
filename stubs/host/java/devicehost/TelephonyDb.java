/*
 * Keeps one process-wide SQLite helper over host_mmssms.db. get() opens it lazily, reset() closes
 * and drops it, and onCreate builds the tables for messages, MMS parts and addresses,
 * conversations, canonical addresses, pending messages, push messages, broadcast messages and adn
 * records. The static helpers all take a database that is already open. threadId turns each
 * recipient into a canonical address row, matching exactly or, when neither side has '@', as a
 * loosely equal phone number; it joins the sorted unique ids with spaces (ids 7 and 3 give "3 7")
 * and finds or inserts the thread with that key and type. updateThread recomputes a thread's
 * counts, read and error flags and newest snippet from the sms, pdu, push and broadcast tables,
 * and deletes the thread once none of them has a row for it.
 */
package devicehost;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the device's mmssms.db, shared by the sms, mms and mms-sms stand-in providers:
 * messages, MMS parts and addresses, conversations (threads), canonical addresses and pending
 * messages, with the MediaTek columns the program reads (sim_id, readcount, settotop); on
 * MediaTek the same database holds the WAP push and cell broadcast messages (wappush, cb_messages),
 * whose conversations are threads of type 2 and 3.
 */
public class TelephonyDb extends SQLiteOpenHelper {
    private static TelephonyDb sInstance;

    static synchronized TelephonyDb get(Context context) {
        if (sInstance == null) {
            sInstance = new TelephonyDb(context.getApplicationContext());
        }
        return sInstance;
    }

    static synchronized void reset() {
        if (sInstance != null) {
            sInstance.close();
        }
        sInstance = null;
    }

    private TelephonyDb(Context context) {
        super(context, "host_mmssms.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                + " address TEXT, person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0,"
                + " protocol INTEGER, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0,"
                + " status INTEGER DEFAULT -1, type INTEGER, reply_path_present INTEGER,"
                + " subject TEXT, body TEXT, service_center TEXT, locked INTEGER DEFAULT 0,"
                + " error_code INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1,"
                + " sim_id INTEGER DEFAULT -1, creator TEXT)");
        db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                + " date INTEGER, date_sent INTEGER DEFAULT 0, msg_box INTEGER,"
                + " read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, m_id TEXT, sub TEXT,"
                + " sub_cs INTEGER, ct_t TEXT, ct_l TEXT, exp INTEGER, m_cls TEXT, m_type INTEGER,"
                + " v INTEGER, m_size INTEGER, pri INTEGER, rr INTEGER, rpt_a INTEGER,"
                + " resp_st INTEGER, st INTEGER, tr_id TEXT, retr_st INTEGER, retr_txt TEXT,"
                + " retr_txt_cs INTEGER, read_status INTEGER, ct_cls INTEGER, resp_txt TEXT,"
                + " d_tm INTEGER, d_rpt INTEGER, locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1,"
                + " sim_id INTEGER DEFAULT -1, text_only INTEGER DEFAULT 0, creator TEXT)");
        db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER,"
                + " contact_id INTEGER, address TEXT, type INTEGER, charset INTEGER)");
        db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER,"
                + " seq INTEGER DEFAULT 0, ct TEXT, name TEXT, chset INTEGER, cd TEXT, fn TEXT,"
                + " cid TEXT, cl TEXT, ctt_s INTEGER, ctt_t TEXT, _data TEXT, text TEXT)");
        db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " date INTEGER DEFAULT 0, message_count INTEGER DEFAULT 0, recipient_ids TEXT,"
                + " snippet TEXT, snippet_cs INTEGER DEFAULT 0, read INTEGER DEFAULT 1,"
                + " archived INTEGER DEFAULT 0, type INTEGER DEFAULT 0, error INTEGER DEFAULT 0,"
                + " has_attachment INTEGER DEFAULT 0, readcount INTEGER DEFAULT 0,"
                + " settotop INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " address TEXT)");
        db.execSQL("CREATE TABLE pending_msgs (_id INTEGER PRIMARY KEY, proto_type INTEGER,"
                + " msg_id INTEGER, msg_type INTEGER, err_type INTEGER, err_code INTEGER,"
                + " retry_index INTEGER NOT NULL DEFAULT 0, due_time INTEGER, last_try INTEGER,"
                + " sub_id INTEGER DEFAULT -1)");
        db.execSQL("CREATE TABLE wappush (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                + " address TEXT, service_center TEXT, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0,"
                + " locked INTEGER DEFAULT 0, error INTEGER DEFAULT 0, date INTEGER,"
                + " type INTEGER DEFAULT 0, siid TEXT, url TEXT, created INTEGER, expiration INTEGER,"
                + " action INTEGER, text TEXT, sim_id INTEGER DEFAULT -1)");
        db.execSQL("CREATE TABLE cb_messages (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " thread_id INTEGER, channel_id INTEGER, body TEXT, date INTEGER,"
                + " read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, locked INTEGER DEFAULT 0,"
                + " sim_id INTEGER DEFAULT -1)");
        db.execSQL("CREATE TABLE adn (_id INTEGER PRIMARY KEY AUTOINCREMENT, idx INTEGER,"
                + " name TEXT, number TEXT, emails TEXT, anrs TEXT, groupIds TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The canonical address id of a number or email, made when new (numbers match loosely). */
    static long canonicalAddressId(SQLiteDatabase db, String address) {
        Cursor c = db.query("canonical_addresses", new String[] { "_id", "address" }, null, null,
                null, null, null);
        try {
            while (c.moveToNext()) {
                String known = c.getString(1);
                if (known.equals(address) || (!address.contains("@") && !known.contains("@")
                        && PhoneNumberUtils.compare(known, address))) {
                    return c.getLong(0);
                }
            }
        } finally {
            c.close();
        }
        ContentValues v = new ContentValues();
        v.put("address", address);
        return db.insert("canonical_addresses", null, v);
    }

    /** The conversation with exactly these recipients, made when new. */
    static long threadId(SQLiteDatabase db, List<String> recipients) {
        return threadId(db, recipients, -1);
    }

    /** The same, of a thread type (2 WAP push, 3 cell broadcast; -1 messages). */
    static long threadId(SQLiteDatabase db, List<String> recipients, int type) {
        List<Long> ids = new ArrayList<Long>();
        for (String r : recipients) {
            long id = canonicalAddressId(db, r);
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        Long[] sorted = ids.toArray(new Long[ids.size()]);
        Arrays.sort(sorted);
        String key = TextUtils.join(" ", sorted);
        if (type < 0) {
            type = ids.size() > 1 ? 1 : 0;
        }
        Cursor c = db.query("threads", new String[] { "_id" }, "recipient_ids = ? AND type = ?",
                new String[] { key, String.valueOf(type) }, null, null, null);
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        ContentValues v = new ContentValues();
        v.put("recipient_ids", key);
        v.put("date", System.currentTimeMillis());
        v.put("type", type);
        return db.insert("threads", null, v);
    }

    /** The conversations of a table's rows. */
    static Set<Long> threadIds(SQLiteDatabase db, String table, String where, String[] args) {
        Set<Long> ids = new HashSet<Long>();
        Cursor c = db.query(true, table, new String[] { "thread_id" }, where, args, null, null, null, null);
        try {
            while (c.moveToNext()) {
                if (!c.isNull(0)) {
                    ids.add(c.getLong(0));
                }
            }
        } finally {
            c.close();
        }
        return ids;
    }

    /** Brings a conversation's summary (count, date, snippet, read flags) up to its messages. */
    static void updateThread(SQLiteDatabase db, long threadId) {
        String t = String.valueOf(threadId);
        String pushes = " + (SELECT count(*) FROM wappush WHERE thread_id = ?1"
                + "%1$s) + (SELECT count(*) FROM cb_messages WHERE thread_id = ?1%1$s)";
        long count = DatabaseUtils.longForQuery(db, "SELECT (SELECT count(*) FROM sms WHERE"
                + " thread_id = ?1 AND type <> 3) + (SELECT count(*) FROM pdu WHERE thread_id = ?1"
                + " AND msg_box <> 3)" + String.format(pushes, ""), new String[] { t });
        long all = DatabaseUtils.longForQuery(db, "SELECT (SELECT count(*) FROM sms WHERE"
                + " thread_id = ?1) + (SELECT count(*) FROM pdu WHERE thread_id = ?1)"
                + String.format(pushes, ""), new String[] { t });
        if (all == 0) {
            db.delete("threads", "_id = ?", new String[] { t });
            return;
        }
        long unread = DatabaseUtils.longForQuery(db, "SELECT (SELECT count(*) FROM sms WHERE"
                + " thread_id = ?1 AND read = 0) + (SELECT count(*) FROM pdu WHERE thread_id = ?1"
                + " AND read = 0)" + String.format(pushes, " AND read = 0"), new String[] { t });
        long failed = DatabaseUtils.longForQuery(db, "SELECT count(*) FROM sms WHERE"
                + " thread_id = ?1 AND type = 5", new String[] { t });
        ContentValues v = new ContentValues();
        v.put("message_count", count);
        v.put("read", unread == 0 ? 1 : 0);
        v.put("readcount", count - unread);
        v.put("error", failed > 0 ? 1 : 0);
        Cursor c = db.rawQuery("SELECT date, snippet, cs, att FROM (SELECT date, body AS snippet,"
                + " 0 AS cs, 0 AS att FROM sms WHERE thread_id = ?1 UNION ALL SELECT date * 1000,"
                + " sub, sub_cs, 1 FROM pdu WHERE thread_id = ?1 UNION ALL SELECT date,"
                + " ifnull(text, url), 0, 0 FROM wappush WHERE thread_id = ?1 UNION ALL SELECT date,"
                + " body, 0, 0 FROM cb_messages WHERE thread_id = ?1) ORDER BY date DESC LIMIT 1",
                new String[] { t });
        try {
            if (c.moveToFirst()) {
                v.put("date", c.getLong(0));
                v.put("snippet", c.getString(1));
                v.put("snippet_cs", c.getInt(2));
                v.put("has_attachment", c.getInt(3));
            }
        } finally {
            c.close();
        }
        db.update("threads", v, "_id = ?", new String[] { t });
    }
}
