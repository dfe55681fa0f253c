/*
 * Tracks per package whether an update check or a download is running, as one state shared by
 * every caller through getInstance. A new check or download is allowed only from idle, and each
 * finish method returns to idle.
 */
package com.lenovo.lenovoabout.update;

import java.util.HashMap;

public class UpdateStatus {
	public static final int STATUS_IDLE = 1;
	public static final int STATUS_CHECKING_UPDATE = 2;
	public static final int STATUS_DOWNLOADING = 3;
	
	/**
	 * One instance per package name, created on first request and never removed.
	 */
	static HashMap<String, UpdateStatus> sInstances = new HashMap<String, UpdateStatus>();
	
	int mStatus = STATUS_IDLE;
	
	private UpdateStatus() {
	}
	
	public static UpdateStatus getInstance(String package_name) {
		UpdateStatus instance = sInstances.get(package_name);
		if (instance == null) {
			instance = new UpdateStatus();
			sInstances.put(package_name, instance);
		}
		
		return instance;
	}

	public boolean canCheckingUpdate() {
		return mStatus == STATUS_IDLE;
	}

	public boolean canDownloadUpdate() {
		return mStatus == STATUS_IDLE;
	}

	public void markCheckingUpdate() {
		mStatus = STATUS_CHECKING_UPDATE;
	}

	/**
	 * Both finish methods set idle regardless of the current state.
	 */
	public void markCheckingUpdateFinished() {
		mStatus = STATUS_IDLE;
	}

	public void markDownloadingUpdate() {
		mStatus = STATUS_DOWNLOADING;
	}

	public void markDownloadingUpdateFinished() {
		mStatus = STATUS_IDLE;
	}

	public int getStatus() {
		return mStatus;
	}
}
