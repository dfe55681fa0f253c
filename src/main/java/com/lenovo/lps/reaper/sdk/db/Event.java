/*
 * Plain mutable holder for one event record. The full-argument constructor sets all twenty-three
 * fields in declaration order, and each field has a getter and a setter that pass the value
 * through with no checks, defaults or copies. Every numeric field is boxed (Integer, Long,
 * Double), so null can mark a value that was never set, unlike a primitive's 0.
 */
package com.lenovo.lps.reaper.sdk.db;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.j.Priority;

/**
 * One row of the reaper SDK's EVENT table (see EventDao): the event, the session it belongs to,
 * the network and app version it was recorded with, its upload priority and its parameters.
 */
public class Event {
	/**
	 * AnalyticsTracker.save fills the matching ID column with a fresh random UUID string, and that
	 * column is the EVENT table's primary key.
	 */
	private String id;
	private String pkg;
	private String account;
	private Integer sessionId;
	private Integer randomVal;
	private Long sessionTimeFirst;
	private Long sessionTimePre;
	private Long sessionTimeCur;
	private Integer visits;
	private String category;
	private String action;
	private String label;
	/**
	 * Double, although AnalyticsTracker.save takes an int and widens it: a value of 5 is stored as
	 * 5.0 in the REAL column VALUE.
	 */
	private Double value;
	private Integer networkStatus;
	private Integer netSubType;
	private String userId;
	private String userIdClass;
	/**
	 * When filled the way AnalyticsTracker.save fills EVENT_TIME, this holds milliseconds since
	 * the epoch from System.currentTimeMillis().
	 */
	private Long eventTime;
	/**
	 * AnalyticsTracker reads the version code and name from PackageInfo once, at initialize; if
	 * that lookup fails, the code stays 0 and the name stays null.
	 */
	private Integer appVersionCode;
	private String appVersionName;
	private String appChannel;
	/**
	 * An enum here, but the PRIO column holds an int, the Priority ordinal: LV0 is 0, which
	 * AnalyticsTracker.save writes for every row, and LV1 is 1.
	 */
	private Priority priority;
	/**
	 * AnalyticsTracker.save stores params.toString() in PARAMMAP, or SQL NULL when no map is
	 * given.
	 */
	private ParamMap paramMap;

	/**
	 * The arguments are positional, and several neighbours share a type (three Longs, then an
	 * Integer, then three Strings), so a swapped pair still compiles. Keep the call sites in step
	 * with this order. The paramMap reference is kept as given, not copied.
	 */
	public Event(String id, String pkg, String account, Integer sessionId, Integer randomVal,
			Long sessionTimeFirst, Long sessionTimePre, Long sessionTimeCur, Integer visits,
			String category, String action, String label, Double value, Integer networkStatus,
			Integer netSubType, String userId, String userIdClass, Long eventTime, Integer appVersionCode,
			String appVersionName, String appChannel, Priority priority, ParamMap paramMap) {
		this.id = id;
		this.pkg = pkg;
		this.account = account;
		this.sessionId = sessionId;
		this.randomVal = randomVal;
		this.sessionTimeFirst = sessionTimeFirst;
		this.sessionTimePre = sessionTimePre;
		this.sessionTimeCur = sessionTimeCur;
		this.visits = visits;
		this.category = category;
		this.action = action;
		this.label = label;
		this.value = value;
		this.networkStatus = networkStatus;
		this.netSubType = netSubType;
		this.userId = userId;
		this.userIdClass = userIdClass;
		this.eventTime = eventTime;
		this.appVersionCode = appVersionCode;
		this.appVersionName = appVersionName;
		this.appChannel = appChannel;
		this.priority = priority;
		this.paramMap = paramMap;
	}

	/**
	 * The accessors below store and return the field as it is: a null that is set reads back as
	 * null, and nothing is validated.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPkg() {
		return pkg;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public Integer getSessionId() {
		return sessionId;
	}

	public void setSessionId(Integer sessionId) {
		this.sessionId = sessionId;
	}

	public Integer getRandomVal() {
		return randomVal;
	}

	public void setRandomVal(Integer randomVal) {
		this.randomVal = randomVal;
	}

	public Long getSessionTimeFirst() {
		return sessionTimeFirst;
	}

	public void setSessionTimeFirst(Long sessionTimeFirst) {
		this.sessionTimeFirst = sessionTimeFirst;
	}

	public Long getSessionTimePre() {
		return sessionTimePre;
	}

	public void setSessionTimePre(Long sessionTimePre) {
		this.sessionTimePre = sessionTimePre;
	}

	public Long getSessionTimeCur() {
		return sessionTimeCur;
	}

	public void setSessionTimeCur(Long sessionTimeCur) {
		this.sessionTimeCur = sessionTimeCur;
	}

	public Integer getVisits() {
		return visits;
	}

	public void setVisits(Integer visits) {
		this.visits = visits;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	public Integer getNetworkStatus() {
		return networkStatus;
	}

	public void setNetworkStatus(Integer networkStatus) {
		this.networkStatus = networkStatus;
	}

	public Integer getNetSubType() {
		return netSubType;
	}

	public void setNetSubType(Integer netSubType) {
		this.netSubType = netSubType;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserIdClass() {
		return userIdClass;
	}

	public void setUserIdClass(String userIdClass) {
		this.userIdClass = userIdClass;
	}

	public Long getEventTime() {
		return eventTime;
	}

	public void setEventTime(Long eventTime) {
		this.eventTime = eventTime;
	}

	public Integer getAppVersionCode() {
		return appVersionCode;
	}

	public void setAppVersionCode(Integer appVersionCode) {
		this.appVersionCode = appVersionCode;
	}

	public String getAppVersionName() {
		return appVersionName;
	}

	public void setAppVersionName(String appVersionName) {
		this.appVersionName = appVersionName;
	}

	public String getAppChannel() {
		return appChannel;
	}

	public void setAppChannel(String appChannel) {
		this.appChannel = appChannel;
	}

	public Priority getPriority() {
		return priority;
	}

	public void setPriority(Priority priority) {
		this.priority = priority;
	}

	public ParamMap getParamMap() {
		return paramMap;
	}

	public void setParamMap(ParamMap paramMap) {
		this.paramMap = paramMap;
	}
}
