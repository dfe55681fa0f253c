package com.lenovo.lps.sus.affair;

/**
 * What an UpdateAffair does: query the latest version of a package, download the package that a
 * query offered, or install a downloaded file.
 */
public enum AffairType {
	/**
	 * In UpdateAffair.start only the query gets a thread of its own; an install runs on the
	 * caller's thread.
	 */
	SUS_UPDATEAFFAIR_TYPE_BYPACKAGENAME_CUSTINPUT_QUERYLATESTVER,
	SUS_UPDATEAFFAIR_TYPE_DOWNLOAD_PATCHUPADTE_BYURL,
	SUS_UPDATEAFFAIR_TYPE_INSTALLAPP
}
