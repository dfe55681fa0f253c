package com.lenovo.lps.sus.affair;

/**
 * The inputs of one UpdateAffair, in the order the SUSMIM* classes pass them. The parameters
 * named reserved* are ones whose meaning the callers do not show (they pass the same constant
 * for every affair type, or a flag that only repeats the type); they are taken and not used.
 */
public class AffairParams {
	public final AffairType type;
	public final String packageName;
	public final String appKey;
	public final int versionCode;
	public final String channelKey;
	public final boolean allowResponseDelay;
	public final String downloadPath;
	public final long downloadPathSize;
	/**
	 * Bytes a download must leave free on its storage; checked once before each download or resume
	 * starts.
	 */
	public final long minReservedSize;
	/**
	 * For a download, the QueryResult whose URL, file name and size are fetched; UpdateAffair
	 * casts it without checking.
	 */
	public final Object downloadObject;
	public final String installFilePath;
	public final int installType;

	/**
	 * The arguments are positional and must stay in the order the SUSMIM* callers pass; inserting
	 * or moving one shifts every later value into the wrong field.
	 */
	public AffairParams(boolean reserved1, AffairType type, boolean reserved3, String packageName,
			String appKey, int versionCode, String channelKey, boolean allowResponseDelay,
			String downloadPath, long downloadPathSize, long minReservedSize, String reserved12,
			String reserved13, int reserved14, String reserved15, String reserved16, String reserved17,
			Object downloadObject, String installFilePath, String reserved20, int installType,
			boolean reserved22, boolean reserved23, boolean reserved24, boolean reserved25,
			boolean reserved26) {
		this.type = type;
		this.packageName = packageName;
		this.appKey = appKey;
		this.versionCode = versionCode;
		this.channelKey = channelKey;
		this.allowResponseDelay = allowResponseDelay;
		this.downloadPath = downloadPath;
		this.downloadPathSize = downloadPathSize;
		this.minReservedSize = minReservedSize;
		this.downloadObject = downloadObject;
		this.installFilePath = installFilePath;
		this.installType = installType;
	}
}
