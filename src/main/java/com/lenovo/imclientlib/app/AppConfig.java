package com.lenovo.imclientlib.app;

/**
 * Settings of the IM client library.
 */
public class AppConfig {
	public static boolean isDebug = false;

	/**
	 * One final instance shared by every caller; its fields are changed in place, never the
	 * reference.
	 */
	public static final Setting setting = new Setting();

	public static class Setting {
		/** auto sync contacts */
		public AutoSyncContactsStrategy asc = AutoSyncContactsStrategy.AUTO_SYNC;
	}
}
