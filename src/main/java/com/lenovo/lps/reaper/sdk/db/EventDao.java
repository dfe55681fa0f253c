/*
 * Stores analytics events in the EVENT table through greenDAO and stamps each event with session,
 * network and app-version data before it is written. bindValues and the two readEntity methods map
 * Event fields to and from 23 columns in a fixed order, with the ParamMap kept as JSON text and
 * the priority kept as an enum ordinal. addSessionVisits loads the first stored Session row or
 * creates one, advances its view times and visit count, caches it in mSession and opens the
 * sessionVisitsUpdated gate. saveEvent blocks until that gate is open, then copies mSession's
 * values onto the event; resetSessionVisits closes the gate again. setDaoSession has to run before
 * addSessionVisits so that the session DAO is available.
 */
package com.lenovo.lps.reaper.sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.b.AppVersionInfo;
import com.lenovo.lps.reaper.sdk.g.NetworkState;
import com.lenovo.lps.reaper.sdk.j.Priority;
import com.lenovo.lps.reaper.sdk.j.ReaperLog;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.QueryBuilder;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDao extends AbstractDao<Event, String>{
/**
 * Upper limit for timeCounter; saveEvent sleeps 1000 ms per wait iteration and stops waiting once
 * this count is reached.
 */
private static final int MAX_TIME_THRESHOLD = 6; // about 6 seconds of waiting
/**
 * Instance field, so wait iterations add up across saveEvent calls until the limit is hit. It is
 * set back to 0 on timeout, and to 0 on an interrupt just before that iteration's increment, which
 * leaves it at 1.
 */
private int timeCounter = 0;
	private static final String TAG = "EVENTDAO";
	public static final String TABLENAME = "EVENT";
	private SessionDao mSessionDao;
	/**
	 * Session whose values saveEvent copies onto each event; set by addSessionVisits, or replaced
	 * by a freshly constructed Session when saveEvent gives up waiting.
	 */
	private Session mSession;
	/**
	 * Seeded with the current time; it supplies each event's RANDOM_VAL.
	 */
	private Random random = new Random(System.currentTimeMillis());
	/**
	 * Gate for saveEvent: false until addSessionVisits finishes or the wait times out;
	 * resetSessionVisits sets it back to false.
	 */
	private boolean sessionVisitsUpdated;

	public EventDao(DaoConfig config) {
		super(config);
	}

	public EventDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}
	
	/**
	 * Writes one extra parameter as {"key": k, "name": v}; the value goes under "name", and
	 * buildStringtoParam reads it back from that same field, so the two must change together.
	 */
	private void buildJSONArray(JSONArray arrs, Map.Entry<String, String> entry) throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("key", entry.getKey());
		obj.put("name", entry.getValue());
		arrs.put(obj);
	}

	private void putString(JSONArray arrs, String str){
		if(str != null){
			arrs.put(str);
		}
	}
	
	/**
	 * Builds {"name": [...], "value": [...], "extra": [...]} from slots 1 to 5 plus the extra map.
	 * Null names and values are skipped, so each array holds only the non-null entries of its
	 * slots, in slot order.
	 */
	private String buildParamtoString(ParamMap paramap) {
		JSONObject paraobj = new JSONObject();
		JSONArray names = new JSONArray();
		JSONArray values = new JSONArray();
		JSONArray extras = new JSONArray();
		
		for (int i = 1; i <= 5; i++) {
			putString(names, paramap.getName(i));
			putString(values, paramap.getValue(i));
		}
		// On a JSONException the column gets an empty string, and reading that back in
		// buildStringtoParam fails to parse and yields an empty ParamMap.
		try {
			paraobj.put("name", names);
			paraobj.put("value", values);
			paraobj.put("extra", extras);
			for(Map.Entry<String, String> entry : ((Map<String, String>) paramap.getExtraParams()).entrySet()) {
				buildJSONArray(extras, entry);
			}
		} catch (JSONException e) {
			ReaperLog.error(TAG, e.getMessage(), e);
			return "";
		}
		return paraobj.toString();
	}

	/**
	 * Rebuilds a ParamMap from the JSON made by buildParamtoString. Any JSONException stops
	 * parsing and the map is returned with whatever was filled before the failure.
	 */
	private ParamMap buildStringtoParam(String str) {
		ParamMap param = new ParamMap();
		try {
			JSONObject obj = new JSONObject(str);
			JSONArray names = obj.getJSONArray("name");
			JSONArray values = obj.getJSONArray("value");
			if(names != null && values != null) {
				// Pairs are read by array position into slots 1..min(5, names.length()); for
				// example, three names fill slots 1 to 3, and a values array shorter than names
				// throws when its missing index is reached.
				int count = 5;
				if(count >= names.length()) count = names.length();
				for(int i = 1; i <= count; i++) {
					param.put(i, names.getString(i-1), values.getString(i-1));
				}
			}
			
			JSONArray extras = obj.getJSONArray("extra");
			if(extras != null) {
				int length = extras.length();
				for(int i = 0; i < length; i++) {
					JSONObject extra = (JSONObject) extras.get(i);
					param.putExtra(extra.getString("key"), extra.getString("name"));
				}
			}
		} catch (JSONException e) {
			ReaperLog.error(TAG, e.getMessage(), e);
		}
		return param;
	}
	
	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// Column order matches the bind indices 1 to 23 in bindValues and the cursor offsets 0 to
		// 22 in readEntity, so a column added here must be added at the same position in all three
		// places.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' ("
				+ "'ID' TEXT PRIMARY KEY ," 
				+ "'PKG' TEXT," 
				+ "'ACCOUNT' TEXT,"
				+ "'SESSION_ID' INTEGER," 
				+ "'RANDOM_VAL' INTEGER," 
				+ "'SESSION_TIME_FIRST' INTEGER," 
				+ "'SESSION_TIME_PRE' INTEGER," 
				+ "'SESSION_TIME_CUR' INTEGER,"
				+ "'VISITS' INTEGER,"
				+ "'CATEGORY' TEXT," 
				+ "'ACTION' TEXT,"
				+ "'LABEL' TEXT,"
				+ "'VALUE' REAL,"
				+ "'NETWORK_STATUS' INTEGER,"
				+ "'NET_SUB_TYPE' INTEGER,"
				+ "'USER_ID' TEXT,"
				+ "'USER_ID_CLASS' TEXT,"		
				+ "'EVENT_TIME' INTEGER,"
				+ "'APP_VERSION_CODE' INTEGER,"
				+ "'APP_VERSION_NAME' TEXT,"
				+ "'APP_CHANNEL' TEXT,"	
				+ "'PRIO' INTEGER," 
				+ "'PARAMMAP' TEXT" 
				+ ");");
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, Event entity) {
		// The statement is reused for each entity, so bindings are cleared first; a null field is
		// then written as NULL rather than keeping the previous entity's value.
		stmt.clearBindings();
		
		String id = entity.getId();
		if (id != null) {
			stmt.bindString(1, id);
		}
 
		String pkg = entity.getPkg();
		if (pkg != null) {
			stmt.bindString(2, pkg);
		}

		String account = entity.getAccount();
		if (account != null) {
			stmt.bindString(3, account);
		}
		
		Integer sessionId = entity.getSessionId();
		if (sessionId != null) {
			stmt.bindLong(4, sessionId);
		}

		Integer randomVal = entity.getRandomVal();
		if (randomVal != null) {
			stmt.bindLong(5, randomVal);
		}

		Long sessionTimeFirst = entity.getSessionTimeFirst();
		if (sessionTimeFirst != null) {
			stmt.bindLong(6, sessionTimeFirst);
		}

		Long sessionTimePre = entity.getSessionTimePre();
		if (sessionTimePre != null) {
			stmt.bindLong(7, sessionTimePre);
		}
		
		Long sessionTimeCur = entity.getSessionTimeCur();
		if (sessionTimeCur != null) {
			stmt.bindLong(8, sessionTimeCur);
		}
		
		Integer visits = entity.getVisits();
		if(visits != null){
			stmt.bindLong(9, visits);
		}
		
		String category = entity.getCategory();
		if (category != null) {
			stmt.bindString(10, category);
		}
		
		String action = entity.getAction();
		if (action != null) {
			stmt.bindString(11, action);
		}
		
		String label = entity.getLabel();
		if (label != null) {
			stmt.bindString(12, label);
		}
		
		Double value = entity.getValue();
		if(value != null) {
			stmt.bindDouble(13, value);
		}
		
		Integer networkStatus = entity.getNetworkStatus();
		if (networkStatus != null) {
			stmt.bindLong(14, networkStatus);
		}

		Integer netSubType = entity.getNetSubType();
		if (netSubType != null) {
			stmt.bindLong(15, netSubType);
		}    
		
		String userId = entity.getUserId();
		if (userId != null) {
			stmt.bindString(16, userId);
		}
		
		String userIdClass = entity.getUserIdClass();
		if(userIdClass != null) {
			stmt.bindString(17, userIdClass);
		}
		
		Long eventTime = entity.getEventTime();
		if(eventTime != null) {
			stmt.bindLong(18, eventTime);
		}
		
		Integer appVersionCode = entity.getAppVersionCode();
		if(appVersionCode != null) {
			stmt.bindLong(19, appVersionCode);
		}
		
		String appVersionName = entity.getAppVersionName();
		if(appVersionName != null) {
			stmt.bindString(20, appVersionName);
		}
		
		String appChannel = entity.getAppChannel();
		if(appChannel != null) {
			stmt.bindString(21, appChannel);
		}
		
		Priority priority = entity.getPriority();
		if (priority != null) {
			// The priority is stored by ordinal, so reordering the constants in Priority changes how
			// existing rows read back.
			stmt.bindLong(22, priority.ordinal());
		}
		
		ParamMap paramMap = entity.getParamMap();
		if (paramMap != null) {
			stmt.bindString(23, buildParamtoString(paramMap));
		}

	}

	/** @inheritdoc */
	@Override
	public String readKey(Cursor cursor, int offset) {
		// The key is the text ID in column 0.
		return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
	}

	/**
	 * Only the stored ordinal of LV1 maps back to LV1; every other number, including values from
	 * reordered or added constants, reads back as LV0.
	 */
	private Priority getPriority(int i) {
		if (i == Priority.LV1.ordinal()) {
			return Priority.LV1;
		} else {
			return Priority.LV0;
		}
	}

	/** @inheritdoc */
	@Override
	public Event readEntity(Cursor cursor, int offset) {
		// Null numeric columns come back as 0, 0L or 0.0 rather than null, so a number saved as
		// null reads back as zero. Text, priority and param-map columns stay null.
		Event entity = new Event(
				cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // pkg
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // account
				cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3), // sessionId
				cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4),
				cursor.isNull(offset + 5) ? 0L : cursor.getLong(offset + 5),
				cursor.isNull(offset + 6) ? 0L : cursor.getLong(offset + 6),
				cursor.isNull(offset + 7) ? 0L : cursor.getLong(offset + 7),
				cursor.isNull(offset + 8) ? 0 : cursor.getInt(offset + 8),
				cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // category
				cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // action
				cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // label
				cursor.isNull(offset + 12) ? 0.0 : cursor.getDouble(offset + 12), //value 	
				cursor.isNull(offset + 13) ? 0 : cursor.getInt(offset + 13), // netStatus
				cursor.isNull(offset + 14) ? 0 : cursor.getInt(offset + 14), // netSubType
				cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), //userId
				cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // userIdClass
				cursor.isNull(offset + 17) ? 0L : cursor.getLong(offset + 17), // eventTime
				cursor.isNull(offset + 18) ? 0 : cursor.getInt(offset + 18), // appVersionCode
				cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // appVersionName
				cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // appChannel
				cursor.isNull(offset + 21) ? null : getPriority(cursor.getInt(offset + 21)), // priority
				cursor.isNull(offset + 22) ? null : buildStringtoParam(cursor.getString(offset + 22)) // paramMap
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, Event entity, int offset) {
		// Fills an existing entity using the same column mapping and null defaults as the
		// constructing readEntity.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
		entity.setPkg(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setAccount(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setSessionId(cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3));
		entity.setRandomVal(cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4));
		entity.setSessionTimeFirst(cursor.isNull(offset + 5) ? 0L : cursor.getLong(offset + 5));
		entity.setSessionTimePre(cursor.isNull(offset + 6) ? 0L : cursor.getLong(offset + 6));
		entity.setSessionTimeCur(cursor.isNull(offset + 7) ? 0L : cursor.getLong(offset + 7));
		entity.setVisits(cursor.isNull(offset + 8) ? 0 : cursor.getInt(offset + 8));
		entity.setCategory(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9)); 
		entity.setAction(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
		entity.setLabel(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11)); 
		entity.setValue(cursor.isNull(offset + 12) ? 0.0 : cursor.getDouble(offset + 12)); 
		entity.setNetworkStatus(cursor.isNull(offset + 13) ? 0 : cursor.getInt(offset + 13));
		entity.setNetSubType(cursor.isNull(offset + 14) ? 0 : cursor.getInt(offset + 14)); 
		entity.setUserId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15)); 
		entity.setUserIdClass(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16)); 
		entity.setEventTime(cursor.isNull(offset + 17) ? 0L : cursor.getLong(offset + 17)); 
		entity.setAppVersionCode(cursor.isNull(offset + 18) ? 0 : cursor.getInt(offset + 18)); 
		entity.setAppVersionName(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19)); 
		entity.setAppChannel(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20)); 
		entity.setPriority(cursor.isNull(offset + 21) ? null : getPriority(cursor.getInt(offset + 21)));
		entity.setParamMap(cursor.isNull(offset + 22) ? null : buildStringtoParam(cursor.getString(offset + 22)));
	}

	/** @inheritdoc */
	@Override
	protected String updateKeyAfterInsert(Event entity, long rowId) {
		// The primary key is the entity's own text ID, so the SQLite row id is not used.
		return entity.getId();
	}

	/** @inheritdoc */
	@Override
	public String getKey(Event entity) {
		return entity != null ? entity.getId() : null;
	}
	
	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/**
	 * Must be called before addSessionVisits. Without it the session query throws, the error is
	 * logged, and mSession becomes a fresh Session.
	 */
	public void setDaoSession(SessionDao sessionDao) {
		mSessionDao = sessionDao;		
	}

	public void saveEvent(Event e) {
		saveEvent(e, true);
	}
	
	/**
	 * Blocks the calling thread in one-second sleeps while the gate is closed. For example, if
	 * addSessionVisits never runs, the sixth iteration brings timeCounter to 6, opens the gate and
	 * substitutes a new Session, whose values are then copied onto the event.
	 */
	public void saveEvent(Event e, boolean writeDB) {
		while(!sessionVisitsUpdated){
			try {
				ReaperLog.debug(TAG, "waiting for session visits update.");
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				ReaperLog.error(TAG, "InterruptedException when waiting for session visits update.");
				timeCounter = 0;
			}
			timeCounter++;
			if(timeCounter>=MAX_TIME_THRESHOLD) {
				timeCounter = 0;
				sessionVisitsUpdated = true;
				mSession = new com.lenovo.lps.reaper.sdk.db.Session();
				break;
			}
		}
		try {
			// nextInt(Integer.MAX_VALUE) gives a value from 0 to Integer.MAX_VALUE - 1.
			e.setRandomVal(random.nextInt(Integer.MAX_VALUE));
			e.setSessionId(mSession.getSessionId());
			e.setSessionTimeCur(mSession.getCurrentView());
			e.setSessionTimeFirst(mSession.getFirstView());
			e.setSessionTimePre(mSession.getPreviousView());
			e.setVisits(mSession.getVisits());
			e.setNetSubType(NetworkState.getNetworkSubtype());
			e.setNetworkStatus(NetworkState.getNetworkType());
			e.setAppChannel(AppVersionInfo.getInstance().getChannel());
			e.setAppVersionCode(AppVersionInfo.getInstance().getVersionCode());
			e.setAppVersionName(AppVersionInfo.getInstance().getVersionName());
			// With writeDB false the event is only filled in; insertOrReplaceInTx relies on this
			// and does the write itself in one transaction.
			if (writeDB) {
				insertOrReplace(e);
			}
		} catch (Exception ex) {
			ReaperLog.error(TAG, ex.getMessage(), ex);
		}
	}

	/**
	 * Starts one visit. With no stored session it inserts one whose ID is the current millis,
	 * whose view times all equal now and whose visits is 1. Otherwise the first row is advanced;
	 * for example, visits 4 with current view T1 becomes visits 5, previous view T1 and current
	 * view now.
	 */
	public void addSessionVisits() {
		LazyList<Session> mSessions = null;
		try {
			QueryBuilder<Session> qb = mSessionDao.queryBuilder();
			mSessions = qb.listLazy();
			long tms = System.currentTimeMillis();
			if(mSessions.size() <= 0){
				Session mNewSession = new Session();
				mNewSession.setId(System.currentTimeMillis());
				// Masking with 0x7fffffff clears the sign bit, so the session ID is never
				// negative.
				mNewSession.setSessionId(new SecureRandom().nextInt() & 0x7fffffff);
				mNewSession.setFirstView(tms);
				mNewSession.setPreviousView(tms);
				mNewSession.setCurrentView(tms);
				mNewSession.setVisits(1);				
				mSessionDao.insertOrReplace(mNewSession);
				mSession = mNewSession;
			} else {
				Session mSessionr = mSessions.get(0);
				mSessionr.setPreviousView(mSessionr.getCurrentView());
				mSessionr.setCurrentView(tms);
				mSessionr.setVisits(mSessionr.getVisits() + 1);
				mSessionDao.update(mSessionr);
				mSession = mSessionr;
			}
		} catch (Exception e) {
			ReaperLog.error(TAG,e.getMessage(), e);
		}finally{
			// The gate is opened even when the query or write failed, so waiting saveEvent calls
			// go ahead. The lazy list's cursor is closed, and mSession is guaranteed to be
			// non-null.
			sessionVisitsUpdated = true;
			if(mSessions != null && !mSessions.isClosed()){
				mSessions.close();
			}
			if(mSession == null) mSession = new com.lenovo.lps.reaper.sdk.db.Session();
		}
	}

	/**
	 * After this call, the next saveEvent waits for another addSessionVisits call or for the
	 * timeout.
	 */
	public void resetSessionVisits() {
		sessionVisitsUpdated = false;
	}

	@Override
	public void insertOrReplaceInTx(Iterable<Event> objects) {
		for(Event object:objects){
			saveEvent(object, false);
		}
		super.insertOrReplaceInTx(objects);
	}

}
