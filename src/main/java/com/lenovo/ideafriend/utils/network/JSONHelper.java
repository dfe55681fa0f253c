package com.lenovo.ideafriend.utils.network;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * JSON to and from the request and response beans; the beans' field names are the JSON names.
 */
public class JSONHelper {
	private static final Gson GSON = new Gson();

	/**
	 * Returns null when the text is not JSON of that shape.
	 */
	public static <T> T parseObject(String json, Class<T> clazz) {
		try {
			// Only malformed JSON is turned into null; other Gson exceptions reach the caller.
			return GSON.fromJson(json, clazz);
		} catch (JsonSyntaxException e) {
			return null;
		}
	}

	public static String toJSON(Object object) {
		return GSON.toJson(object);
	}
}
