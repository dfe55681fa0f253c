/*
 * Collects five numbered custom parameters and any number of named extras, and serializes them
 * into one JSON object for toString. The numbered parameters live in parallel name and value
 * arrays, where slot n sits at index n-1. put and putExtra pass their input through revise, which
 * cuts names to 128 characters and values to 8192. The JSON holds a "name" array, a "value" array,
 * and an "extra" array of key/name objects.
 */
package com.lenovo.lps.reaper.sdk.api;

import com.lenovo.lps.reaper.sdk.j.ReaperLog;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这是一个工具类。使用该类，可以在 Map 中加入键值对的参数。
 * 内部采取 LinkedHashMap 这种数据结构，保持参数的插入顺序。
 */
public class ParamMap {

	/**
	 * The constructor fills both arrays with empty strings, while clear() leaves nulls; getName
	 * and getValue map null back to "".
	 */
	private String[] name = new String[5];
	private String[] value = new String[5];

	private Map extraParams = new LinkedHashMap();

	public ParamMap() {
		for (int i = 0  ;i < 5  ; ++i) {
			this.name[i] = "";
			this.value[i] = "";
		}
	}

	/**
	 * Each extra becomes {"key": mapKey, "name": mapValue}, so the value is stored under "name".
	 */
	private void buildJSONArray(JSONArray organizer, Map.Entry entry) throws JSONException {
		JSONObject element = new JSONObject();
		element.put("key", entry.getKey());
		element.put("name", entry.getValue());
		organizer.put(element);
	}

	private String buildParamtoString(ParamMap paramMap) {
		JSONObject param = new JSONObject();
		JSONArray recname = new JSONArray();
		JSONArray recvalue = new JSONArray();
		JSONArray extvalue = new JSONArray();
		try {
			// getName and getValue never return null, so both arrays always get five entries, with
			// unused slots as "".
			for (int i = 1  ;i <= 5  ; ++i) {
				putString(recname, paramMap.getName(i));
				putString(recvalue, paramMap.getValue(i));
			}

			param.put("name", recname);
			param.put("value", recvalue);
			param.put("extra", extvalue);
			for (Map.Entry entry : (Set<Map.Entry>) paramMap.getExtraParams().entrySet())
				buildJSONArray(extvalue, entry);
			return param.toString();
		} catch (JSONException e) {
			// On JSONException the error is logged and toString returns null.
			ReaperLog.error("ParamMap", e.getMessage(), e);
		}return null;
	}

	/**
	 * Only a null name or value is rejected, so an empty name passes; isEmpty and copy then treat
	 * that slot as unused.
	 */
	private boolean check(int idx, String name, String value) {
		if ((idx < 1) || (idx > 5)) {
			ReaperLog.warn("ParamMap", String.format(
					"index of custom parameter should greater than %s and less than %s.",
					new Object[]{Integer.valueOf(0), Integer.valueOf(6)}));
			return false;
		}if (name == null) {
			ReaperLog.warn("ParamMap", "name of custom parameter should not be null or empty.");
			return false;
		}if (value == null) {
			ReaperLog.warn("ParamMap", "value of custom parameter should not be null or empty.");
			return false;
		}return true;
	}

	private void putString(JSONArray organizer, String str) {
		if (str != null)
			organizer.put(str);
	}

	/**
	 * For example, a 200-character name is cut to its first 128 characters. A null s throws inside
	 * length(), and the catch returns it as null.
	 */
	private String revise(String s, int length) {
		try {
			if (s.length() > length) {
				ReaperLog.error("ParamMap", "Each length of parameters value should less than 128 character, or will be CUT");
				s = s.substring(0, length);
			}
		}catch (Exception e) {
		}
		return s;
	}

	public void clear() {
		this.name = new String[5];
		this.value = new String[5];
		this.extraParams.clear();
	}

	/**
	 * Slots with an empty name are skipped even if they hold a value; stored strings are already
	 * within the limits, so revise leaves them unchanged.
	 */
	public ParamMap copy() {
		ParamMap dest = new ParamMap();
		for (int i = 0  ;i < 5  ; ++i) {
			if ((this.name[i] == null) || (this.name[i].length() == 0))
				continue;
			dest.put(i + 1, this.name[i], this.value[i]);
		}
		for (Map.Entry entry : (Set<Map.Entry>) extraParams.entrySet()) {
			dest.putExtra((String) entry.getKey(), (String) entry.getValue());
		}
		return dest;
	}

	/**
	 * Returns the internal map itself, so changes made by callers write through and skip the
	 * length limits.
	 */
	public Map getExtraParams() {
		return this.extraParams;
	}

	public String getName(int idx) {
		if ((idx >= 1) && (idx <= 5))
			return this.name[(idx - 1)] == null ? "" : this.name[(idx - 1)];
		return "";
	}

	public String getValue(int idx) {
		if ((idx >= 1) && (idx <= 5))
			return this.value[(idx - 1)] == null ? "" : this.value[(idx - 1)];
		return "";
	}

	/**
	 * Checks only the five slot names, so a map holding only extras still reports empty.
	 */
	public boolean isEmpty() {
		for (int i = 0  ;i < 5  ; ++i) {
			if ((this.name[i] != null) && (this.name[i].length() != 0))
				return false;
		}
		return true;
	}

	public boolean put(int idx, String name, String value) {
		try {
			if (check(idx, name, value)) {
				this.name[(idx - 1)] = revise(name, 128);
				this.value[(idx - 1)] = revise(value, 8192);
				return true;
			}
		}catch (Exception e) {
			ReaperLog.error("ParamMap", "ParamMap.put Exception: " + e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Returns the previous value stored under the trimmed name, or null if there was none.
	 */
	public String putExtra(String name, String value) {
		name = revise(name, 128);
		value = revise(value, 8192);
		return (String)this.extraParams.put(name, value);
	}

	/**
	 * Keys and values must be Strings, or the cast throws ClassCastException.
	 */
	public void putExtras(Map newExtras) {
		if (newExtras != null)
			for (Map.Entry entry : (Set<Map.Entry>) newExtras.entrySet())
				putExtra((String) entry.getKey(), (String) entry.getValue());
	}

	@Override
	public String toString() {
		return buildParamtoString(this);
	}
}
