/*
 * Stores and reads Intent and Bundle extras using a default value for each type: each put skips a
 * value equal to that default (empty or null strings, -1 for int and long, null serializables),
 * and each get returns the same default when the key is absent. A skipped put and a missing key
 * therefore read back the same, so callers treat -1 or null as "not set". A real -1 cannot be told
 * apart from no value.
 */
package com.lenovo.feedback.util;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;

public class KeyValueUtil{
	
	public static final int DEFAULT_INT = -1;
	public static final String DEFAULT_STRING = null;
	/**
	 * Declared as int but compared against long values, where it widens to -1L.
	 */
	public static final int DEFAULT_LONG = -1;
	
	public static void putExtra(Intent intent, String key, String value){
		// An empty string is dropped like null, so it reads back as null rather than as empty.
		if(!TextUtils.isEmpty(value)){
			intent.putExtra(key, value);
		}
	}
	
	public static void putExtra(Bundle intent, String key, String value){
		if(!TextUtils.isEmpty(value)){
			intent.putString(key, value);
		}
	}
	
	public static String getStringExtra(Intent intent, String key){
		String value =  intent.getStringExtra(key);
		if(value == null)
			value = DEFAULT_STRING;
		return value;
	}
	
	public static String getDefaultString() {
		return DEFAULT_STRING;
	}
	
	public static String getStringExtra(Bundle intent, String key){
		// Returns null both for a missing key and for a key mapped to null.
		return intent.getString(key, DEFAULT_STRING);
	}
	
	public static void putExtra(Intent intent, String key, int value){
		if(value != DEFAULT_INT){
			intent.putExtra(key, value);
		}
	}
	
	public static void putExtra(Bundle intent, String key, int value){
		if(value != DEFAULT_INT){
			intent.putInt(key, value);
		}
	}
	
	public static int getIntExtra(Intent intent, String key){
		return intent.getIntExtra(key, DEFAULT_INT);
	}
	
	public static int getIntExtra(Bundle intent, String key){
		return intent.getInt(key, DEFAULT_INT);
	}
	
	public static void putExtra(Intent intent, String key, long value){
		if(value != DEFAULT_LONG){
			intent.putExtra(key, value);
		}
	}
	
	public static void putExtra(Bundle intent, String key, long value){
		if(value != DEFAULT_LONG){
			intent.putLong(key, value);
		}
	}
	
	public static long getLongExtra(Intent intent, String key){
		return intent.getLongExtra(key, DEFAULT_LONG);
	}
	
	public static long getLongExtra(Bundle intent, String key){
		return intent.getLong(key, DEFAULT_LONG);
	}
	
	public static void putExtra(Intent intent, String key,
			Serializable value) {
		if(value != null)
			intent.putExtra(key, value);
	}
	
	public static void putExtra(Bundle intent, String key,
			Serializable value) {
		if(value != null)
			intent.putSerializable(key, value);
	}

	public static Serializable getSerializableExtra(Intent intent, String key) {
		return intent.getSerializableExtra(key);
	}
	
	public static Serializable getSerializableExtra(Bundle intent, String key) {
		return intent.getSerializable(key);
	}

}
