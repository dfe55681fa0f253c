package com.lenovo.lps.sus.util;

import com.lenovo.lps.sus.QueryResult;
import com.lenovo.lps.sus.SUS;

/**
 * Turns the update server's JSON answer into a QueryResult (the package name and app key are not
 * in the answer and stay null).
 */
public final class QueryResultParser {
	private QueryResultParser() {
	}

	/** Null for no answer or one that is not the server's JSON. */
	public static QueryResult parse(String json) {
		// An empty answer returns null without reaching the parser.
		if (json == null || json.length() == 0) {
			return null;
		}
		try {
			return SUS.parseQueryResult(json, null, null);
		} catch (Exception e) {
			// Logged only in debug mode; the caller sees only null.
			SusLog.debug("parse: " + e.getMessage());
			return null;
		}
	}
}
