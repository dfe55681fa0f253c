package com.lenovo.imclientlib.app;

/**
 * When contacts are synced with the server on their own.
 */
public enum AutoSyncContactsStrategy {
	/**
	 * AppConfig.setting.asc starts as AUTO_SYNC.
	 */
	NOT_AUTO_SYNC, AUTO_SYNC
}
