package com.lenovo.lps.reaper.sdk.db;

/**
 * The reaper SDK's one stored session (table SESSION, see SessionDao): its random id, the times
 * of the first, previous and current visit, and the number of visits.
 */
public class Session {
	/**
	 * The SQLite row id (_id). Null until inserted, when SessionDao.updateKeyAfterInsert sets it.
	 */
	private Long id;
	/**
	 * The session's own random id, separate from the row id.
	 */
	private Integer sessionId;
	/**
	 * Stored as INTEGER. The fields are boxed so that a NULL column reads back as null.
	 */
	private Long firstView;
	private Long previousView;
	private Long currentView;
	private Integer visits;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getSessionId() {
		return sessionId;
	}

	public void setSessionId(Integer sessionId) {
		this.sessionId = sessionId;
	}

	public Long getFirstView() {
		return firstView;
	}

	public void setFirstView(Long firstView) {
		this.firstView = firstView;
	}

	public Long getPreviousView() {
		return previousView;
	}

	public void setPreviousView(Long previousView) {
		this.previousView = previousView;
	}

	public Long getCurrentView() {
		return currentView;
	}

	public void setCurrentView(Long currentView) {
		this.currentView = currentView;
	}

	public Integer getVisits() {
		return visits;
	}

	public void setVisits(Integer visits) {
		this.visits = visits;
	}
}
