package com.lenovo.lps.sus.core;

import java.util.LinkedHashMap;
import java.util.Map;

import com.lenovo.lps.sus.EventType;
import com.lenovo.lps.sus.SUSListener;
import com.lenovo.lps.sus.affair.UpdateAffair;

/**
 * Keeps the update affairs (queries and downloads) that are running, each under its own id, so
 * that they can be counted and finished.
 */
public final class AffairDispatcher {

	/** What an affair does when it is finished before its end. */
	public interface Affair {
		void finish();
	}

	/**
	 * Insertion order makes finishAll finish the oldest affair first; every access holds the class
	 * lock.
	 */
	private static final Map<Long, Affair> sAffairs = new LinkedHashMap<Long, Affair>();
	/**
	 * Never reset, so ids are not reused and -1 is never a real id.
	 */
	private static long sNextId = 1;

	private AffairDispatcher() {
	}

	/** Returns the new affair's id, or -1 when UpdateManager's maximum is reached. */
	public static synchronized long addAffair(Affair affair) {
		// The maximum is read only here; lowering it stops no running affair.
		if (sAffairs.size() >= UpdateManager.getMaxAffairNum()) {
			return -1;
		}
		long id = sNextId++;
		sAffairs.put(id, affair);
		return id;
	}

	/** Removes an affair that has ended by itself. */
	public static synchronized void removeAffair(long id) {
		sAffairs.remove(id);
	}

	public static synchronized int getAffairCount() {
		return sAffairs.size();
	}

	public static void finishAffair(long id) {
		Affair affair;
		synchronized (AffairDispatcher.class) {
			// Removed under the lock but finished outside it, so an affair's cancel code never
			// runs holding the dispatcher lock.
			affair = sAffairs.remove(id);
		}
		if (affair != null) {
			affair.finish();
		}
	}

	public static void finishAll() {
		Affair[] affairs;
		synchronized (AffairDispatcher.class) {
			// Copied and cleared first, so finish() cannot change the map while it is walked.
			affairs = sAffairs.values().toArray(new Affair[0]);
			sAffairs.clear();
		}
		for (Affair affair : affairs) {
			affair.finish();
		}
	}

	/** Tells one affair's listener of an event; the last argument is the affair's id. */
	public static void notifyListener(long affairId, SUSListener listener, EventType type, String param,
			Object data) {
		if (listener != null) {
			listener.onUpdateNotification(type, param, data, affairId);
		}
	}

	/** Registers and runs the affair; returns its id, or -1 (none, or the maximum is reached). */
	public static long startAffair(UpdateAffair affair) {
		if (affair == null) {
			return -1;
		}
		long id = addAffair(affair);
		if (id < 0) {
			return -1;
		}
		// Set before start(), so the first events already carry the id.
		affair.affairId = id;
		affair.start();
		return id;
	}
}
