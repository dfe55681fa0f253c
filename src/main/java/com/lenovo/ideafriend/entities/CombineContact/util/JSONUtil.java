package com.lenovo.ideafriend.entities.CombineContact.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON text helpers for the checksum strings of fields.
 */
public class JSONUtil {

    /**
     * Returns the string in double quotes, with quotes, backslashes, "</" and control characters
     * escaped as JSON requires. Null or empty gives "".
     */
    public static String quote(String string) {
        return JSONObject.quote(string);
    }

    /**
     * JSON text of a value: null as null, numbers and booleans as they are, JSON objects and
     * arrays as their text, anything else as a quoted string.
     */
    public static String valueToString(Object value) {
        // JSONObject.NULL is written as null too, not as a quoted string.
        if (value == null || value == JSONObject.NULL) {
            return "null";
        }
        if (value instanceof Number) {
            try {
                return JSONObject.numberToString((Number) value);
            } catch (Exception e) {
                // numberToString rejects NaN and infinite numbers, so these become quoted strings,
                // for example "NaN".
                return quote(value.toString());
            }
        }
        if (value instanceof Boolean || value instanceof JSONObject || value instanceof JSONArray) {
            return value.toString();
        }
        return quote(value.toString());
    }
}
