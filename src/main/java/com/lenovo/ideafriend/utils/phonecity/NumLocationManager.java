/*
 * Resolves a phone number to a place name (city, country or special-number label) from a binary
 * database file in the app's files directory, and downloads newer versions of that file.
 * initDatabase parses the file once into in-memory index tables that hold only byte offsets of the
 * names, mirrors each record into a content provider, and then sets mHasInited; until then the
 * query methods start DatabaseInitService and return a blank. Each lookup normalises the number,
 * picks the country, mobile-section or area-code table, then reopens the file and reads the name
 * at the stored offset. checkNewVersion and updateNewVersion fetch a version text, the file and
 * its MD5 over HTTP, and a verified file becomes phone_city_new.bin, which getDatabasePath prefers
 * over phone_city.bin.
 */
package com.lenovo.ideafriend.utils.phonecity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.ideafriend.utils.StaticUtility1;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * A single process-wide instance from getInstance holds all state; fields are written by
 * initDatabase and read by the queries, and only the soft-reference cache is guarded, by
 * _cacheLock.
 */
public class NumLocationManager implements java.io.Serializable {
	private static final long serialVersionUID = 7766999331033022189L;

	private static final boolean mIsDebugAble = false;

	private static final boolean mConfigReadFromSQL = false;
	private static final String mCacheName = "NumLocationManager8";
	/** Save whether display the phone city in preferences. */
	private static final String PREF_PHONE_CITY_DISPLAY_LOC = "PREF_PHONE_CITY_DISPLAY_LOC";
	private static final String PRE_OPERATOR_INFO_SHOW = "PRE_OPERATOR_INFO_SHOW";
	/** The phone city update server's base URL (preference, or manifest meta-data). */
	public static final String PREF_PHONE_CITY_SERVER = "phonecity_server";
	/** Phone city database format version. */
	private static final int PHONE_CITY_FORMAT_VER_1 = 1;
	/**
	 * With VER_1 above, the header accepted by initDatabase and checkNewVersion is exactly 1, 0,
	 * 0.
	 */
	private static final int PHONE_CITY_FORMAT_VER_2 = 0;
	private static final int PHONE_CITY_FORMAT_VER_3 = 0;
	private static final int NLMVersion = 8;

	/**
	 * Results of getState: OK once parsed, NO_INIT when the file exists but is not yet parsed,
	 * DB_ERROR when no file can be found or copied.
	 */
	public static final int STATE_OK = 0;
	public static final int STATE_NO_INIT = 1;
	public static final int STATE_DB_ERROR = 2;

	/**
	 * Result strings returned by checkNewVersion and updateNewVersion in place of a version label.
	 */
	public static final String NO_INIT = "no_init";
	public static final String NO_NEWER_VERSION = "no_newer_ver";
	public static final String UNKNOWN_ERROR = "unknown_error";
	public static final String FILE_SYSTEM_ERROR = "file_system_error";
	public static final String SUCCESS = "success";

	/**
	 * Download target and verified file, both under the app's files directory; getDatabasePath
	 * prefers NEW_DB_NAME whenever it exists.
	 */
	public static final String TEMP_DB_NAME = "phone_city_temp.bin";
	public static final String NEW_DB_NAME = "phone_city_new.bin";

	/** Default display the phone city in setting. */
	private boolean mIsDisplayOn;
	/**
	 * Cached copy of the operator-suffix preference; filled by initDatabase and
	 * setOperatorInfoShow, false until then.
	 */
	private boolean mIsDisplayOperatorOn;
	/**
	 * Runtime switch set by setNeedShowOpertor; when false the operator suffix is never appended,
	 * whatever the preference says.
	 */
	private boolean mNeedShowOpertor;
	// oject_lock
	private final String _lock = "lock";

	private static NumLocationManager _instance = null;
	/**
	 * Set only at the end of a fully successful initDatabase; cleared by reInitDataBase and by a
	 * successful updateNewVersion, after which queries return a blank until the next parse.
	 */
	private boolean mHasInited;

	/**
	 * Three bytes each, read from offsets 3 and 0 of the file header; getDataVersion renders the
	 * data version as, e.g., "V2.3.4".
	 */
	private byte[] mDataVersion;
	private byte[] mFormatVersion;
	private String mVersionDate;
	private int mCityNum;
	/**
	 * Digit counts of the smallest and largest area codes; 999 and 0 are sentinels replaced during
	 * parsing, and they bound the prefix lengths GetCityByCityCode tries.
	 */
	private int mMinCityCodeLen;
	private int mMaxCityCodeLen;
	private int mPhoneSectNum;
	/**
	 * Smallest and largest digit count over the mobile sections, bounding the prefix lengths
	 * GetCityByMobileNum tries.
	 */
	private int mMinValidNum;
	private int mMaxValidNum;
	private int mCountryNum;
	private int mMinCountryCodeLen;
	private int mMaxCountryCodeLen;
	private int mOtherNum;

	/**
	 * True while updateNewVersion runs; queries return a blank meanwhile.
	 */
	private boolean mUpdateNewVersion;

	/**
	 * Keyed by numeric area or country code; values hold only file offsets of the names, so every
	 * lookup rereads the file.
	 */
	private SparseArray<CityInfo> mCityInfos;
	private SparseArray<CountryInfo> mCountryInfos;
	/**
	 * Keyed by the exact special-number string as stored in the file.
	 */
	private HashMap<String, OtherInfo> mOtherInfos;
	private List<NumSectInfo> mPhoneSectList;
	/**
	 * Number-to-result map of soft references, so entries can vanish under memory pressure; every
	 * access goes through _cacheLock.
	 */
	private HashMap<String, SoftReference<String>> mCache;
	private final Object _cacheLock;

	/**
	 * Set to the first record of the other-numbers section, which queries check by exact match
	 * before any other table.
	 */
	private OtherInfo m0592LenovoHotline;

	private ArrayList<Long> mDebugTime;

	/**
	 * Starts uninitialised with empty tables; display defaults to on and the operator suffix is
	 * allowed until preferences are read.
	 */
	public NumLocationManager() {
		mHasInited = false;
		mDataVersion = new byte[3];
		mFormatVersion = new byte[3];
		mCityNum = 0;
		mMinCityCodeLen = 999;
		mMaxCityCodeLen = 0;
		mPhoneSectNum = 0;
		mMinValidNum = 999;
		mMaxValidNum = 0;
		mCountryNum = 0;
		mMinCountryCodeLen = 999;
		mMaxCountryCodeLen = 0;
		mOtherNum = 0;
		_cacheLock = new Object();
		// 控制默认选中。
		mIsDisplayOn = true;
		mUpdateNewVersion = false;
		mNeedShowOpertor = true;
		mCityInfos = new SparseArray<CityInfo>();
		mCountryInfos = new SparseArray<CountryInfo>();
		mOtherInfos = new HashMap<String, OtherInfo>();
		mPhoneSectList = new ArrayList<NumSectInfo>();
		mCache = new HashMap<String, SoftReference<String>>();
	}

	/**
	 * Lazily creates the shared instance; synchronized so concurrent first calls get the same
	 * object.
	 */
	public static synchronized NumLocationManager getInstance() {
		if (_instance == null) {
			_instance = new NumLocationManager();
		}
		return _instance;
	}

	public String getVersionDate() {
		return mVersionDate;
	}

	public String getDataVersion() {
		// Returns null until initDatabase has succeeded.
		if (mHasInited) {
			return "V" + (int) mDataVersion[0] + "." + (int) mDataVersion[1] + "." + (int) mDataVersion[2];
		} else {
			return null;
		}
	}

	public int getState(Context context) {
		if (mHasInited) {
			return STATE_OK;
		} else {
			// getDatabasePath may copy the bundled asset as a side effect; when that copy fails it
			// yields null, isfileExists treats null as missing, and DB_ERROR results.
			String dbFile = getDatabasePath(context);
			if (isfileExists(dbFile)) {
				return STATE_NO_INIT;
			} else {
				return STATE_DB_ERROR;
			}
		}
	}

	public boolean isDispalyOn(Context context) {
		// Before init the preference is reread on each call, default true; afterwards the cached
		// field is returned.
		if (mHasInited) {
			return mIsDisplayOn;
		} else {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			mIsDisplayOn = sp.getBoolean(PREF_PHONE_CITY_DISPLAY_LOC, true);
			return mIsDisplayOn;
		}
	}

	public void setDisplayOn(Context context, boolean on) {
		// Writes when not yet initialised, since the field may not yet mirror the preference, or
		// when the value changes.
		if (!mHasInited || mIsDisplayOn != on) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(PREF_PHONE_CITY_DISPLAY_LOC, on);
			editor.commit();
			mIsDisplayOn = on;
		}
	}
	
	/**
	 * Reads the preference, default false, into the field; initDatabase calls this so the
	 * no-argument getter reflects the stored choice.
	 */
	private boolean isOperatorInfoShow(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		mIsDisplayOperatorOn = sp.getBoolean(PRE_OPERATOR_INFO_SHOW, false);
		return mIsDisplayOperatorOn;
	}
	
	/**
	 * Returns the cached field only, which is false before initDatabase or setOperatorInfoShow has
	 * run.
	 */
	public boolean isOperatorInfoShow () {
		return mIsDisplayOperatorOn;
	}
	
	public void setOperatorInfoShow(Context context, boolean on) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PRE_OPERATOR_INFO_SHOW, on);
		editor.commit();
		mIsDisplayOperatorOn = on;
	}

	/**
	 * Always true, so every lookup below reads the Chinese name offset.
	 */
	private boolean isInChinese(Context context) {
		return true;
	}

	private String queryOnCache(String number) {
		// Returns null on a miss; if the soft reference was cleared it also removes the stale key,
		// so the next containsKey does not see it.
		synchronized (_cacheLock) {
			if (mCache.containsKey(number)) {
				SoftReference<String> ref = mCache.get(number);
				if (ref != null) {
					String value = ref.get();
					if (value == null) {
						mCache.remove(number);
					}
					return value;
				}
			}
			return null;
		}
	}

	private void addToCache(String number, String info) {
		// Null numbers or results are not stored.
		if (number != null && info != null) {
			synchronized (_cacheLock) {
				mCache.put(number, new SoftReference<String>(info));
			}
		}
	}
	
	public String query(Context context, String number, boolean onlyCity) {
		// Returns a single space when context is null or display is switched off; a null from the
		// inner query means no table matched.
		if (context != null) {
			boolean displayOn = isDispalyOn(context);
			if(displayOn){
				return queryIgnoreDispalySetting(context, number, false, onlyCity);
			}
			else {
				Log.d("NumLocation", "query isDispalyOff");
			}
		}
		else {
			Log.d("NumLocation", "query context = null");
		}
		return " ";
	}


	public String queryIgnoreDispalySetting(Context context, String num, boolean isDisplayOperator, boolean onlyCity) {
		Log.d("NumLocation", "queryIgnoreDispalySetting mHasInited = " + mHasInited + ";mUpdateNewVersion = " + mUpdateNewVersion);
		Log.d("NumLocation", "queryIgnoreDispalySetting number = " + num);
		// Result convention: " " means not ready, not applicable or suppressed; null means no
		// match, or a 00-prefixed foreign number under the CT operator; otherwise the trimmed
		// place name, possibly with an operator suffix.
		if (context == null) {
			return " ";
		}
		
		PhoneCityDatabaseHelper.checkDatabaseUpdate(context);
		
		// The OVERSEA operator disables lookups entirely.
		if(IdeafriendAdapter.getOperator() == IdeafriendAdapter.Operaters.OVERSEA){
			Log.d("NumLocation", "queryIgnoreDispalySetting Operator = OVERSEA");
			return " ";//Deactivated for foreign territories
		}
		
		// Before the first successful parse this starts DatabaseInitService and returns a blank;
		// the tables stay empty until initDatabase completes.
		if (!mHasInited) {
			Intent service = new Intent(context, DatabaseInitService.class);
			context.startService(service);
			return " ";
		} else if (mUpdateNewVersion) {
			Log.d("NumLocation", "queryIgnoreDispalySetting mUpdateNewVersion = " + mUpdateNewVersion);
			return " ";
		}
		if (num != null && num.length() > 0) {
			// Spaces are removed before the prefix checks, so "+86 139..." is handled like
			// "+86139...".
			num = num.replaceAll(" ", "");
		}

		String msg = null;
		if (num == null || num.length() == 0) {
			msg = null;
		} else {
			// The special number is checked first, against the space-stripped string including any
			// + or 00 prefix.
			String textStr = GetIfIs0592LenovoHotLine(context, num);
			if (textStr != null) {
				msg = textStr;
				Log.d("NumLocation", "queryIgnoreDispalySetting GetIfIs0592LenovoHotLine msg = " + msg);
			} else {
				// 下面匹配手机号码
				boolean mobile = true;
				int beginPos = 0;
				boolean isInterCall = false;
				// "+86" or "0086" is stripped as domestic; any other "+" or "00" marks an
				// international call, e.g. "+4420..." starts at index 1 and the country table is
				// searched with "4420...".
				if (num.charAt(0) == '+') {
					if (num.startsWith("+86")) {
						beginPos = 3;
						isInterCall = false;
					} else {
						beginPos = 1; 
						isInterCall = true;
					}
				} else if (num.startsWith("00")) {
					if (num.startsWith("0086")) {
						beginPos = 4;
						isInterCall = false;
					} else {
						beginPos = 2;
						isInterCall = true;
						// Under the CT operator a 00-prefixed foreign number gets null, not a
						// country name; "+" numbers are still resolved.
						if (IdeafriendAdapter.Operaters.CT == IdeafriendAdapter.getOperator()) {
							return null;
						}
					}
				}
				// Leading zeros after the prefix mean an area code rather than a mobile number,
				// e.g. "01012345678" becomes "1012345678" looked up by city code; the loop also
				// runs for international numbers, where mobile is not consulted.
				while (beginPos < num.length() && num.charAt(beginPos) == '0') {
					mobile = false;
					beginPos++;
				}
				String number = null;
				if (beginPos < num.length()) {
					number = num.substring(beginPos);
					// Remaining non-digits such as '-' or '#' are dropped, so the integer parsing
					// of prefixes below sees digits only.
					number = number.replaceAll("\\D", ""); // 去掉所有非数字
					if (number != null && number.length() > 0) {
						if (isInterCall) {
							msg = GetCountryByNum(context, number);
						} else {
							if (mobile) { 
								msg = GetCityByMobileNum(context, number);
							} else { 
								msg = GetCityByCityCode(context, number);
							}
						}
					}
				}
				// When no table matched, the space-stripped string, prefix included, is tried
				// against the other-numbers map by exact key.
				if (msg == null) {
					msg = GetOtherByNum(context, num);
				}
				if (msg != null && msg.length() != 0) {
					msg = msg.trim();
				
					// onlyCity keeps the part after the first space, e.g. "A B" yields "B", and a
					// message with no inner space is kept whole; otherwise all spaces are removed,
					// giving "AB".
					if (true == onlyCity) {
						int index = msg.indexOf(' ');
						int length = msg.length();
						if (index >= 0 && index < length && index < length - 1) {
							msg = msg.substring(index + 1);
						}
					}else{
						msg = msg.replace(" ", "");
					}
				}
				

				Log.d("NumLocation", "queryIgnoreDispalySetting msg = " + msg + "mNeedShowOpertor =" + mNeedShowOpertor);
				// The operator suffix is added only to a non-empty result when the stored
				// preference, mNeedShowOpertor and the caller all allow it, and never in onlyCity
				// mode.
				if(isOperatorInfoShow() && !isDisplayOperator && msg != null && msg.length() != 0 && mNeedShowOpertor && !onlyCity) {
					String operator;
					// Passes the number with its prefix and leading zeros removed when one was
					// extracted, else the space-stripped string.
					if (beginPos < num.length() && number != null) {
						// 传入去掉区号的号码和Context，获取运营商信息
						operator = StaticUtility1.getOperatorFromPhoneNumber(number, context);
					} else {
						operator = StaticUtility1.getOperatorFromPhoneNumber(num, context);
					}
					Log.d("NumLocation", "queryIgnoreDispalySetting operator = " + operator);
					msg = msg + operator;
				}
				Log.d("NumLocation", "queryIgnoreDispalySetting number = " + num + "msg = " + msg);
			}
		}

		return msg;
	}

	/**
	 * Exact-code variant, used for the 2-byte city codes read from the mobile section tables; a
	 * missing code or a read error yields null.
	 */
	private String GetCityByCityCode(Context context, int num) {
		String city = null;
		CityInfo ci = mCityInfos.get(num);
		if (ci != null) {
			int offset;
			if (isInChinese(context)) {
				offset = ci.mNameCnPos;
			} else {
				offset = ci.mNameEnPos;
			}

			// Each lookup opens and closes its own SimpleFile on the current database path.
			String file = getDatabasePath(context);
			try {
				SimpleFile rs = new SimpleFile(file);
				byte[] buf = new byte[512];
				int count = readFromPos(buf, offset, rs);
				city = byteToString(buf, count);
				rs.close();
			} catch (Exception e) {
				city = null;
			}
		}
		return city;
	}

	private String GetCityByCityCode(Context context, String num) {
		String city = null;
		// Tries prefixes from longest to shortest and the first hit wins. With area codes of 3
		// digits, "7551234" tries 755 then 7550, then 75 then 750; the minimum length is lowered
		// by one so that such zero-padded shorter prefixes are reached.
		int maxlen = num.length();
		if (maxlen > mMaxCityCodeLen) {
			maxlen = mMaxCityCodeLen;
		}
		int minlen = mMinCityCodeLen;
		if (minlen > 1) {
			minlen--;
		}
		for (int i = maxlen; i >= minlen; i--) {
			String snum = num.substring(0, i);
			int code = Integer.valueOf(snum).intValue();

			CityInfo ci = mCityInfos.get(code);
			if (ci == null) {
				// also try the code with a trailing zero
				code *= 10;
				// A failed prefix is retried once with a trailing zero, e.g. 75 becomes 750.
				ci = mCityInfos.get(code);
			}
			if (ci != null) {
				int offset;
				if (isInChinese(context)) {
					offset = ci.mNameCnPos;
				} else {
					offset = ci.mNameEnPos;
				}
				String file = getDatabasePath(context);
				try {
					SimpleFile rs = new SimpleFile(file);
					byte[] buf = new byte[512];
					int count = readFromPos(buf, offset, rs);
					city = byteToString(buf, count);
					rs.close();
				} catch (Exception e) {
					city = null;
				}
				break;
			}
		}
		return city;
	}

	private String GetCityByMobileNum(Context context, String num) {
		// Scans prefix lengths from shortest to longest; the inner break stops at the first
		// matching section, but the outer loop continues, so a match at a longer prefix replaces
		// an earlier one. Any read error returns null at once.
		String city = null;
		int beginPos;
		int code;
		int maxlen = num.length();
		if (maxlen > mMaxValidNum) {
			maxlen = mMaxValidNum;
		}
		for (int i = mMinValidNum; i <= maxlen; i++) {
			String snum = num.substring(0, i);
			code = Integer.valueOf(snum).intValue();
			for (int j = 0; j < mPhoneSectNum; j++) {
				NumSectInfo nsi = mPhoneSectList.get(j);
				// Example: a section with head 139 and 7 valid digits covers 1390000 to 1399999;
				// prefix 1390005 reads the 2-byte entry 10 bytes after mBeginPos, and that value
				// is the city code resolved next.
				if (code >= nsi.mMinCode && code <= nsi.mMaxCode) {
					// each number of the section maps to a 2-byte city code
					beginPos = nsi.mBeginPos + (code - nsi.mMinCode) * 2;

					String file = getDatabasePath(context);
					try {
						SimpleFile rs = new SimpleFile(file);
						code = (int) readInt16(beginPos, rs);
						city = GetCityByCityCode(context, code);
						rs.close();
					} catch (Exception e) {
						return null;
					}

					break;
				}
			}
		}
		return city;
	}

	private String GetCountryByNum(Context context, String num) {
		// Same longest-prefix-first search as for area codes but without the zero-padding retry,
		// e.g. "4420..." tries 442 before 44 when country codes run to three digits.
		String city = null;
		int maxlen = num.length();
		if (maxlen > mMaxCountryCodeLen) {
			maxlen = mMaxCountryCodeLen;
		}
		for (int i = maxlen; i >= mMinCountryCodeLen; i--) {
			String snum = num.substring(0, i);
			int code = Integer.valueOf(snum).intValue();

			CountryInfo ci = mCountryInfos.get(code);
			if (ci != null) {
				int offset;
				if (isInChinese(context)) {
					offset = ci.mNameCnPos;
				} else {
					offset = ci.mNameEnPos;
				}
				String file = getDatabasePath(context);
				try {
					SimpleFile rs = new SimpleFile(file);
					byte[] buf = new byte[512];
					int count = readFromPos(buf, offset, rs);
					city = byteToString(buf, count);
					rs.close();
				} catch (Exception e) {
					city = null;
				}
				break;
			}
		}
		return city;
	}

	private String GetIfIs0592LenovoHotLine(Context context, String numStr) {
		// Compares the whole string; returns null when no special record was loaded, its code is
		// empty, the strings differ, or the read fails.
		String hotLineInfo = null;
		if (m0592LenovoHotline != null) {
			String hotPhoneNumber = m0592LenovoHotline.mCode;
			if (TextUtils.isEmpty(hotPhoneNumber))
				return null;
			if (hotPhoneNumber.length() == numStr.length() && hotPhoneNumber.equals(numStr)) {
				int offset;
				if (isInChinese(context)) {
					offset = m0592LenovoHotline.mNameCnPos;
				} else
					offset = m0592LenovoHotline.mNameEnPos;

				String file = getDatabasePath(context);
				try {
					SimpleFile rs = new SimpleFile(file);
					byte[] buf = new byte[512];
					int count = readFromPos(buf, offset, rs);
					hotLineInfo = byteToString(buf, count);
					rs.close();
				} catch (Exception e) {
					return null;
				}
			}
		}
		return hotLineInfo;
	}

	private String GetOtherByNum(Context context, String numStr) {
		// Exact-key lookup with no prefix matching.
		String city = null;
		if (mOtherInfos.containsKey(numStr)) {
			int offset;
			if (isInChinese(context)) {
				offset = mOtherInfos.get(numStr).mNameCnPos;
			} else {
				offset = mOtherInfos.get(numStr).mNameEnPos;
			}

			String file = getDatabasePath(context);
			try {
				SimpleFile rs = new SimpleFile(file);
				byte[] buf = new byte[512];
				int count = readFromPos(buf, offset, rs);
				city = byteToString(buf, count);
				rs.close();
			} catch (Exception e) {
				city = null;
			}
		}
		return city;
	}

	private boolean saveToCache(Context context) {
		return false;
	}

	private NumLocationManager getFromCache(Context context) {
		// Returns null, so initDatabase always parses the file.
		return null;
	}

	private String getDatabasePath(Context context) {
		// Returns phone_city_new.bin when present, else phone_city.bin in the files directory,
		// first copying that from the assets if it is missing. If the copy throws, the base path
		// becomes null, though an existing new file is still returned.
		String dir = context.getFilesDir().toString();
		String targetDirFile = dir  + "/phone_city.bin";
		String sourceDirFile = "phone_city.bin";
		String file = null;
		if (!isfileExists(targetDirFile)) {
			// copy the bundled database from the assets on first use
			try {
				InputStream myInput = context.getAssets().open(sourceDirFile);
				File f = new File(targetDirFile);
				if (f.createNewFile()) {
					FileOutputStream myOutput = new FileOutputStream(f);
					byte[] buffer = new byte[256];
					int length;
					while ((length = myInput.read(buffer)) > 0) {
						myOutput.write(buffer, 0, length);
					}
					myOutput.flush();
					myOutput.close();
				}
				myInput.close();
			} catch (IOException e) {
				targetDirFile = null;
			}
		}
		file = targetDirFile;
		String newDb = dir + "/" + NEW_DB_NAME;
		if (isfileExists(newDb)) {
			file = newDb;
		}
		return file;
	}
	/**
	 * One mobile number section: a head code plus the digit count its range spans; mBeginPos is
	 * filled afterwards by initDatabase.
	 */
	private class NumSectInfo implements java.io.Serializable {
		private static final long serialVersionUID = -9761231910401497L;

		private int mHeadCode;
		private int mValidNum;
		private int mMinCode;
		private int mMaxCode;
		private int mBeginPos;

		public NumSectInfo(int headCode, int totalNum, int validNum) {
			mHeadCode = headCode;
			mValidNum = validNum;
			init();
		}

		private void init() {
			// Pads the head code with zeros and nines up to mValidNum digits, e.g. head 139 with 7
			// digits gives 1390000 to 1399999; a head already that long gives a one-number range.
			int codeNums = String.valueOf(mHeadCode).length();
			int margin = mValidNum - codeNums;
			mMaxCode = mMinCode = mHeadCode;
			for (int i = 0; i < margin; i++) {
				mMinCode *= 10;
				mMaxCode = mMaxCode * 10 + 9;
			}
		}
	}

	/**
	 * Offsets in the database file of the Chinese and English names; the code itself is the key in
	 * mCityInfos.
	 */
	private class CityInfo implements java.io.Serializable {
		private static final long serialVersionUID = 1510900641467812684L;

		private int mNameCnPos;
		private int mNameEnPos;

		public CityInfo(int cityCode, int nameCnPos, int nameEnPos) {
			mNameCnPos = nameCnPos;
			mNameEnPos = nameEnPos;
		}
	}

	private class CountryInfo implements java.io.Serializable {
		private static final long serialVersionUID = 4392220064705903549L;

		private int mNameCnPos;
		private int mNameEnPos;

		public CountryInfo(int countryCode, int nameCnPos, int nameEnPos) {
			mNameCnPos = nameCnPos;
			mNameEnPos = nameEnPos;
		}
	}

	/**
	 * Unlike the other records this keeps its code, which the special-number exact match compares
	 * against.
	 */
	private class OtherInfo implements java.io.Serializable {
		private static final long serialVersionUID = 1364475520481035948L;

		private String mCode;
		private int mNameCnPos;
		private int mNameEnPos;

		public OtherInfo(String code, int nameCnPos, int nameEnPos) {
			mCode = code;
			mNameCnPos = nameCnPos;
			mNameEnPos = nameEnPos;
		}
	};
	/**
	 * Parses the whole file in one pass, advancing pos by each field's size, so a wrong size in
	 * any field shifts every later read. Any exception or a header other than 1.0.0 deletes the
	 * file being read and returns false; getDatabasePath then falls back to phone_city.bin or
	 * recopies the asset on the next call.
	 */
	public boolean initDatabase(Context context) {
		if (mHasInited) {
			return true;
		} else {
			NumLocationManager cacher = getFromCache(context);
			if (cacher != null) {
				_instance = cacher;
				return true;
			}
		}
		String file = getDatabasePath(context);
		boolean ret = true;
		RandomAccessFile rs = null;
		try {
			byte[] buf = new byte[512];
			// Provider rows are wiped first because every parsed record is inserted again below.
			context.getContentResolver().delete(DatabaseProvider.CITY_URI, null, null);
			context.getContentResolver().delete(DatabaseProvider.COUNTRY_URI, null, null);
			context.getContentResolver().delete(DatabaseProvider.OTHER_URI, null, null);
			rs = new RandomAccessFile(file, "r");

			// header: 3 bytes format version, then 3 bytes data version
			readCountFromPos(mFormatVersion, 3, 0, rs);

			if (mFormatVersion[0] != PHONE_CITY_FORMAT_VER_1 || mFormatVersion[1] != PHONE_CITY_FORMAT_VER_2 || mFormatVersion[2] != PHONE_CITY_FORMAT_VER_3) {
				ret = false;
				rs.close();
				return false;
			}
			readCountFromPos(mDataVersion, 3, 3, rs);
			// After the six version bytes comes the version date as a CRLF-terminated UTF-16LE
			// string; count includes the CRLF, so pos lands on the next field.
			int pos = 6;
			int count = readFromPos(buf, pos, rs);
			pos += count;
			mVersionDate = byteToString(buf, count);

			// Counts are 4-byte big-endian; each city is a 2-byte code followed by Chinese and
			// English name strings, whose start offsets are kept for later reads.
			mCityNum = readInt32(pos, rs);
			pos += 4;
			mCityInfos.clear();
			int cityCode;
			int maxCityCode = 0;
			int minCityCode = 999;
			int cityNameCnPos;
			int cityNameEnPos;
			String cityNameCn;
			String cityNameEn;
			for (int i = 0; i < mCityNum; i++) {
				cityCode = readInt16(pos, rs);
				pos += 2;

				cityNameCnPos = pos;
				count = readFromPos(buf, pos, rs);
				pos += count;
				cityNameCn = byteToString(buf, count);

				cityNameEnPos = pos;
				count = readFromPos(buf, pos, rs);
				pos += count;
				cityNameEn = byteToString(buf, count);

				mCityInfos.put(cityCode, new CityInfo(cityCode, cityNameCnPos, cityNameEnPos));
				addOneCity(context, cityCode, cityNameCn, cityNameEn);

				if (cityCode > maxCityCode) {
					maxCityCode = cityCode;
				}
				if (cityCode < minCityCode) {
					minCityCode = cityCode;
				}
			}
			// E.g. codes from 10 to 999 give lengths 2 and 3.
			mMinCityCodeLen = String.valueOf(minCityCode).length();
			mMaxCityCodeLen = String.valueOf(maxCityCode).length();

			// Section headers: 4-byte head code, 2-byte total, 2-byte digit count each.
			mPhoneSectNum = readInt32(pos, rs);
			pos += 4;
			mPhoneSectList.clear();
			NumSectInfo ns;
			int totalNum;
			mMinValidNum = 999;
			mMaxValidNum = 0;
			int validNum;
			for (int i = 0; i < mPhoneSectNum; i++) {
				cityCode = readInt32(pos, rs);
				pos += 4;

				totalNum = readInt16(pos, rs);
				pos += 2;

				validNum = readInt16(pos, rs);
				pos += 2;

				ns = new NumSectInfo(cityCode, totalNum, validNum);
				mPhoneSectList.add(ns);

				if (mMinValidNum > validNum) {
					mMinValidNum = validNum;
				}
				if (mMaxValidNum < validNum) {
					mMaxValidNum = validNum;
				}
			}
			// The 2-byte city-code tables follow all headers in the same order; each takes
			// (max-min+1)*2 bytes, e.g. 20000 bytes for a range of 10000 numbers.
			for (int i = 0; i < mPhoneSectNum; i++) {
				mPhoneSectList.get(i).mBeginPos = pos;
				pos += (mPhoneSectList.get(i).mMaxCode - mPhoneSectList.get(i).mMinCode + 1) * 2;
			}

			// Country records use the same layout as city records.
			mCountryNum = readInt32(pos, rs);
			pos += 4;
			mCountryInfos.clear();
			mMinCountryCodeLen = 999;
			mMaxCountryCodeLen = 0;
			int countryCode;
			int countryNameCnPos;
			int countryNameEnPos;
			int maxCountryCode = 0;
			int minCountryCode = 999;
			String countryNameCn;
			String countryNameEn;
			for (int i = 0; i < mCountryNum; i++) {
				countryCode = readInt16(pos, rs);
				pos += 2;

				countryNameCnPos = pos;
				count = readFromPos(buf, pos, rs);
				pos += count;
				countryNameCn = byteToString(buf, count);

				countryNameEnPos = pos;
				count = readFromPos(buf, pos, rs);
				pos += count;
				countryNameEn = byteToString(buf, count);

				mCountryInfos.put(
						countryCode,
						new CountryInfo(countryCode, countryNameCnPos,
								countryNameEnPos));

				if (countryCode > maxCountryCode) {
					maxCountryCode = countryCode;
				}
				if (countryCode < minCountryCode) {
					minCountryCode = countryCode;
				}
				addOneCountry(context, countryCode, countryNameCn, countryNameEn);
			}
			mMinCountryCodeLen = String.valueOf(minCountryCode).length();
			mMaxCountryCodeLen = String.valueOf(maxCountryCode).length();

			// Other records begin with the number itself as a string, then the two names; record 0
			// is also kept as the special number checked first by queries.
			mOtherNum = readInt32(pos, rs);
			pos += 4;
			mOtherInfos.clear();
			String code;
			int codeCnPos;
			int codeEnPos;
			String codeCn;
			String codeEn;
			for (int i = 0; i < mOtherNum; i++) {
				count = readFromPos(buf, pos, rs);
				pos += count;
				code = byteToString(buf, count);

				codeCnPos = pos;
				count = readFromPos(buf, pos, rs);
				pos += count;
				codeCn = byteToString(buf, count);

				codeEnPos = pos;
				count = readFromPos(buf, pos, rs);
				pos += count;
				codeEn = byteToString(buf, count);

				OtherInfo otherInfo = new OtherInfo(code, codeCnPos, codeEnPos);
				if (i == 0) {
					m0592LenovoHotline = otherInfo;
				}
				mOtherInfos.put(code, otherInfo);
				addOneOtherSect(context, code, codeCn, codeEn);
			}
			rs.close();
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		} finally {
			// The finally block runs on every return above; with ret false it deletes the file and
			// its return false replaces any exception.
			if (!ret) {
				File f = new File(file);
				if (f.exists()) {
					f.delete();
				}
				return false;
			}
		}

		// Loads both display preferences into their fields before publishing mHasInited, so the
		// first query sees them.
		isDispalyOn(context);
		isOperatorInfoShow(context);
		mHasInited = true;
		saveToCache(context);
		return true;
	}

	public void reInitDataBase(Context context) {
		// Clears the flag and starts the service; queries return a blank until mHasInited is set
		// again.
		mHasInited = false;

		Intent service = new Intent(context, DatabaseInitService.class);
		context.startService(service);
	}

	public String checkNewVersion(Context context) throws IOException {
		// Version.txt must hold at least six numbers; non-digits become tab separators, so "1.0.0
		// 2.3.4" gives format 1.0.0 and data 2.3.4. A leading non-digit produces an empty first
		// field whose parse fails, giving UNKNOWN_ERROR; network and HTTP failures propagate as
		// IOException.
		final String versionFile = getServerUrl(context) + "/phonecity/Version.txt";
		InputStream in = httpGet(context, versionFile);
		String versionString = readInputStream(in);
		in.close();
		String version = null;
		String[] version_arr = versionString.replaceAll("\\D", "\t").split("\t+");
		try {
			if (version_arr.length < 6) {
				return UNKNOWN_ERROR;
			}
			if (Integer.parseInt(version_arr[0]) != PHONE_CITY_FORMAT_VER_1
					|| Integer.parseInt(version_arr[1]) != PHONE_CITY_FORMAT_VER_2
					|| Integer.parseInt(version_arr[2]) != PHONE_CITY_FORMAT_VER_3) {
				return UNKNOWN_ERROR;
			}
			int version_3 = Integer.parseInt(version_arr[3]);
			int version_4 = Integer.parseInt(version_arr[4]);
			int version_5 = Integer.parseInt(version_arr[5]);
			// When parsed, compares major, minor and patch in order, e.g. local 2.3.4 against
			// server 2.4.0 offers "V2.4.0" and against 2.2.9 reports no newer version. Without a
			// usable file any server version is offered; with an unparsed file NO_INIT is
			// returned.
			switch (getState(context)) {
			case STATE_NO_INIT:
				return NO_INIT;
			case STATE_DB_ERROR:
				version = "V" + version_3 + "." + version_4 + "." + version_5;
				break;
			case STATE_OK:
				if (version_3 > mDataVersion[0]) {
					version = "V" + version_3 + "." + version_4 + "." + version_5;
				} else if (version_3 < mDataVersion[0]) {
					version = NO_NEWER_VERSION;
				} else if (version_4 > mDataVersion[1]) {
					version = "V" + version_3 + "." + version_4 + "." + version_5;
				} else if (version_4 < mDataVersion[1]) {
					version = NO_NEWER_VERSION;
				} else if (version_5 > mDataVersion[2]) {
					version = "V" + version_3 + "." + version_4 + "." + version_5;
				} else if (version_5 < mDataVersion[2]) {
					version = NO_NEWER_VERSION;
				} else {
					version = NO_NEWER_VERSION;
				}
				break;
			default:
				version = NO_NEWER_VERSION;
				break;
			}
		} catch (Exception e) {
			return UNKNOWN_ERROR;
		}
		return version;
	}

	public String updateNewVersion(Context context) throws IOException {
		// Downloads to phone_city_temp.bin, checks its MD5 against md5.txt ignoring case, renames
		// it to phone_city_new.bin and restarts initialisation. The flag set here is reset by the
		// outer finally on every exit, errors included.
		final String dbFile = getServerUrl(context) + "/phonecity/phone_city.bin";

		mUpdateNewVersion = true;
		try {
			InputStream in = httpGet(context, dbFile);

			String file = context.getFilesDir().toString() + "/" + TEMP_DB_NAME;

			try {
				File f = new File(file);
				// Removes a leftover download so createNewFile can start a fresh file.
				if (f.exists()) {
					f.delete();
				}
				if (f.createNewFile()) {
					FileOutputStream myOutput = new FileOutputStream(f);
					byte[] buffer = new byte[256];
					int length;
					while ((length = in.read(buffer)) > 0) {
						myOutput.write(buffer, 0, length);
					}
					myOutput.flush();
					myOutput.close();
				}
			} catch (IOException e) {
				return FILE_SYSTEM_ERROR;
			} finally {
				in.close();
			}

			final String md5File = getServerUrl(context) + "/phonecity/md5.txt";
			InputStream md5In = httpGet(context, md5File);
			String md5Server = null;
			try {
				md5Server = readInputStream(md5In);
			} catch (Throwable e) {
				return UNKNOWN_ERROR;
			} finally {
				md5In.close();
			}

			if (md5Server == null) {
				return UNKNOWN_ERROR;
			}
			// MyMD5 gives uppercase hex and readInputStream joins lines, so a trailing newline in
			// md5.txt does not affect the comparison.
			String md5Local = MyMD5.md5sum(file);
			if (!md5Local.equalsIgnoreCase(md5Server)) {
				return UNKNOWN_ERROR;
			}

			String newDb = context.getFilesDir().toString() + "/" + NEW_DB_NAME;
			File newDbFile = new File(newDb);
			// Any previous verified file is removed before the rename takes its name.
			if (newDbFile.exists()) {
				newDbFile.delete();
			}

			File f = new File(file);
			if (!f.renameTo(newDbFile)) {
				return FILE_SYSTEM_ERROR;
			}
			if (f.exists()) {
				f.delete();
			}
			// Clearing the flag makes queries start the init service until the new file is parsed.
			mHasInited = false;

			Intent service = new Intent(context, DatabaseInitService.class);
			context.startService(service);

			return SUCCESS;
		} finally {
			mUpdateNewVersion = false;
		}
	}

	private String readInputStream(InputStream in) throws IOException {
		// Concatenates lines without separators, dropping line breaks; closing the reader also
		// closes the underlying stream.
		StringBuffer str = new StringBuffer("");
		InputStreamReader isr = new InputStreamReader(in);

		try {
			BufferedReader br = new BufferedReader(isr);
			String data;
			while ((data = br.readLine()) != null) {
				str.append(data);
			}
		} finally {
			isr.close();
		}
		return str.toString();
	}

	private InputStream httpGet(Context context, String uri) throws IOException {
		// On an active non-Wi-Fi network the system proxy is used when one is set, otherwise a
		// direct connection. A non-200 status or any failure becomes an IOException; the caller
		// closes the returned stream.
		try {
			HttpClient client = new DefaultHttpClient();

			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			HttpHost mProxyHost = null;
			String apn = null;
			int mPort = 0;
			// use the APN proxy when not on Wi-Fi
			if ((mNetworkInfo != null) && (mNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI)) {
				apn = Proxy.getHost(context);
				mPort = Proxy.getPort(context);
			}
			if (apn != null) {
				mProxyHost = new HttpHost(apn, mPort, "http");
				client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, mProxyHost);
			}
			HttpGet httpGet = new HttpGet(uri);
			HttpResponse httpResponse = client.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return httpResponse.getEntity().getContent();
			} else {
				throw new IOException("http code = " + httpResponse.getStatusLine().getStatusCode());
			}
		} catch (Exception ee) {
			throw new IOException(ee);
		}
	}

	/** The update server: the preference PREF_PHONE_CITY_SERVER, else the manifest meta-data of that name. */
	private static String getServerUrl(Context context) {
		// Without the preference or meta-data, a built-in fallback base URL is returned.
		String url = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_PHONE_CITY_SERVER, null);
		if (url == null) {
			try {
				Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA).metaData;
				url = meta != null ? meta.getString(PREF_PHONE_CITY_SERVER) : null;
			} catch (PackageManager.NameNotFoundException e) {
				url = null;
			}
		}
		return url != null ? url : "http://updates.example";
	}

	private void addOneCity(Context context, int cityCode, String cityNameCn, String cityNameEn) {
		// Inserts one row per call; initDatabase invokes these once per parsed record.
		ContentValues values = new ContentValues();
		values.put(CityColumns.CODE, cityCode);
		values.put(CityColumns.CN_NAME, cityNameCn);
		values.put(CityColumns.EN_NAME, cityNameEn);
		context.getContentResolver().insert(DatabaseProvider.CITY_URI, values);
	}

	private void addOneCountry(Context context, int countryCode, String countryNameCn, String countryNameEn) {
		ContentValues values = new ContentValues();
		values.put(CountryColumns.CODE, countryCode);
		values.put(CountryColumns.CN_NAME, countryNameCn);
		values.put(CountryColumns.EN_NAME, countryNameEn);
		context.getContentResolver().insert(DatabaseProvider.COUNTRY_URI, values);
	}

	private void addOneOtherSect(Context context, String code, String codeCn, String codeEn) {
		ContentValues values = new ContentValues();
		values.put(OtherColumns.CODE, code);
		values.put(OtherColumns.CN_NAME, codeCn);
		values.put(OtherColumns.EN_NAME, codeEn);
		context.getContentResolver().insert(DatabaseProvider.OTHER_URI, values);
	}

	private boolean isfileExists(String filename) {
		// Any exception, e.g. from a null name, counts as not existing.
		boolean ret = false;
		try {
			File f = new File(filename);
			if (f.exists()) {
				ret = true;
			}
		} catch (Exception e) {
		}
		return ret;
	}

	private int readCountFromPos(byte[] buf, int count, int pos,
			RandomAccessFile rs) {
		// Returns the bytes actually read; an IO error is printed and 0 returned, leaving buf as
		// it was.
		int byteCount = 0;
		try {
			rs.seek(pos);
			byteCount = rs.read(buf, 0, count);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return byteCount;
	}

	private int readCountFromPos(byte[] buf, int count, int pos, SimpleFile rs) {
		rs.seek(pos);
		int byteCount = rs.read(buf, 0, count);
		return byteCount;
	}

	// reads bytes up to and including the terminating "\r\n"
	private int readFromPos(byte[] buf, int pos, RandomAccessFile rs) {
		// Returns the byte count including the CRLF, or 0 at end of file; e.g. bytes 41 00 42 00
		// 0D 0A give 6.
		int count = 0;
		try {
			rs.seek(pos);
			int first = rs.read();
			byte b = (byte) first;
			if (first != -1) {
				buf[count++] = b;
				do {
					b = (byte) rs.read();
					buf[count++] = b;
				} while (!(buf[count - 2] == '\r' && buf[count - 1] == '\n'));
			} else {
				count = 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return count;
	}

	private int readFromPos(byte[] buf, int pos, SimpleFile rs) {
		int count = 0;
		rs.seek(pos);
		int first = rs.read();
		byte b = (byte) first;
		if (first != -1) {
			buf[count++] = b;
			do {
				b = (byte) rs.read();
				buf[count++] = b;
			} while (!(buf[count - 2] == '\r' && buf[count - 1] == '\n'));
		} else {
			count = 0;
		}
		return count;
	}

	// decodes little-endian UTF-16, skipping the trailing "\r\n"
	private int ByteToChar(byte[] b, char[] c, int count) {
		// Example: those 6 bytes give (6-2)/2 = 2 chars, "AB"; each char is high byte at odd
		// index, low byte at even index.
		int i = 0;
		for (i = 0; i < (count - 2) / 2; i++) {
			c[i] = (char) (((b[i * 2 + 1] << 8) & 0xFF00) + (b[i * 2] & 0xFF));
		}
		return i;
	}

	private String byteToString(byte[] b, int count) {
		char[] c = new char[256];
		int len = ByteToChar(b, c, count);
		return (new String(c, 0, len));
	}

	/**
	 * Big-endian: bytes 00 00 01 2C give 300.
	 */
	private int readInt32(int pos, RandomAccessFile rs) {
		byte[] b = new byte[4];
		readCountFromPos(b, 4, pos, rs);
		int l = (((b[0] << 24) & 0xFF000000) + ((b[1] << 16) & 0x00FF0000)
				+ ((b[2] << 8) & 0x0000FF00) + (b[3] & 0xFF));

		return l;
	}

	/**
	 * Big-endian 16-bit, returned as a signed short, e.g. 03 E8 gives 1000.
	 */
	private short readInt16(int pos, RandomAccessFile rs) {
		byte[] b = new byte[2];
		readCountFromPos(b, 2, pos, rs);

		short s = (short) (((b[0] << 8) & 0xFF00) + (b[1] & 0xFF));
		return s;
	}

	private short readInt16(int pos, SimpleFile sf) {
		byte[] b = new byte[2];
		readCountFromPos(b, 2, pos, sf);

		short s = (short) (((b[0] << 8) & 0xFF00) + (b[1] & 0xFF));
		return s;
	}

	/**
	 * Verifies downloads in updateNewVersion; md5sum returns null on any error.
	 */
	private static class MyMD5 {
		private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
				'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

		/**
		 * Two uppercase hex digits per byte, high nibble first, e.g. 0x3F gives "3F".
		 */
		private static String toHexString(byte[] b) {
			StringBuilder sb = new StringBuilder(b.length * 2);
			for (int i = 0; i < b.length; i++) {
				sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
				sb.append(HEX_DIGITS[b[i] & 0xf]);
			}
			return sb.toString();
		}

		/**
		 * Streams the file in 512-byte blocks into the digest.
		 */
		public static String md5sum(String filename) {
			InputStream fis;
			byte[] buffer = new byte[512];
			int numRead = 0;
			MessageDigest md5;
			try {
				fis = new FileInputStream(filename);
				md5 = MessageDigest.getInstance("MD5");
				while ((numRead = fis.read(buffer)) > 0) {
					md5.update(buffer, 0, numRead);
				}
				fis.close();
				return toHexString(md5.digest());
			} catch (Exception e) {
				System.out.println("error");
				return null;
			}
		}
	};

	/**
	 * Caller-side switch for the operator suffix; not persisted.
	 */
	public void setNeedShowOpertor(boolean showOperator) {
		mNeedShowOpertor = showOperator;
	}

}
