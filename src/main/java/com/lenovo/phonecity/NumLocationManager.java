/*
 * Maps a phone number to a region name read from a binary data file in app storage. initDatabase
 * parses the file's header and its city, mobile-prefix, country and special-number tables into
 * in-memory indexes that keep only file offsets of the names. Each query picks a table from the
 * number's prefix, finds an offset and reopens the file to read the name there. checkNewVersion
 * and updateNewVersion fetch a version string, a replacement file and its MD5 over HTTP; a
 * verified file becomes the preferred data file, the loaded state is cleared and the init service
 * is started again. getInstance hands out one shared instance, and mHasInited decides whether
 * queries may use the tables.
 */
package com.lenovo.phonecity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import com.LenovoFramework.adapter.LenovoAdapter;
import com.lenovo.ideafriend.utils.phonecity.DatabaseProvider;
import com.lenovo.ideafriend.utils.phonecity.SimpleFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Serializable;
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

public class NumLocationManager implements Serializable{
	//C++ format:UTF-16
	//version control
	private static final int PHONE_CITY_FORMAT_VER_1 = 1;
	/**
	 * Together with the line above these must equal the first three bytes of the data file (1, 0,
	 * 0), or initDatabase rejects the file.
	 */
	private static final int PHONE_CITY_FORMAT_VER_2 = 0;
	private static final int PHONE_CITY_FORMAT_VER_3 = 0;
	
	private static final boolean mIsDebugAble = false;
	
	private static final long serialVersionUID = 7766999331033022189L;
	//data structure version
	private static int NLMVersion = 8;
	/**
	 * With NLMVersion at 8 this evaluates to "NumLocationManager8".
	 */
	private static final String mCacheName = "NumLocationManager" + NLMVersion;
	private static final String PREF_PHONE_CITY_DISPLAY_LOC = "PREF_PHONE_CITY_DISPLAY_LOC";
	private static NumLocationManager _instance = null;
	
	/**
	 * Lazy singleton; the synchronized modifier keeps two concurrent first calls from building two
	 * instances.
	 */
	public static synchronized  NumLocationManager getInstance(){
		if(_instance == null){
			_instance = new NumLocationManager();
		}
		return _instance;
	}
	
	private final String _lock = "lock";
	private boolean mHasInited = false;
	private String mVersionDate;
	private byte[] mDataVersion = new byte[3];
	private byte[] mFormatVersion = new byte[3];
	
	private int mCityNum = 0;
	/**
	 * The 999 and 0 starting values for min and max let the first real value replace them;
	 * initDatabase overwrites them after parsing.
	 */
	private int mMinCityCodeLen = 999;
	private int mMaxCityCodeLen = 0;
	private SparseArray<CityInfo> mCityInfos;
	
	private int mPhoneSectNum = 0;
	private int mMinValidNum = 999;
	private int mMaxValidNum = 0;
	private List<NumSectInfo> mPhoneSectList;
	
	private int mCountryNum = 0;
	private int mMinCountryCodeLen = 999;
	private int mMaxCountryCodeLen = 0;
	private SparseArray<CountryInfo> mCountryInfos;
	
	private int mOtherNum = 0;
	private HashMap<String, OtherInfo> mOtherInfos;
	
	/**
	 * Values are soft references so the garbage collector may reclaim cached names; all access
	 * goes through _cacheLock.
	 */
	private HashMap<String, SoftReference<String>> mCache;
	private final String _cacheLock = "cacheLock";
	private boolean mIsDisplayOn = true;
	
	public final static int STATE_OK = 0;
	public final static int STATE_NO_INIT = 1;
	public final static int STATE_DB_ERROR = 2;
	
	public final static String NO_INIT = "no_init";
	public final static String NEW_DB_NAME = "phone_city_new.bin";
	public final static String TEMP_DB_NAME = "phone_city_temp.bin";
	public final static String NO_NEWER_VERSION = "no_newer_ver";
	public final static String FILE_SYSTEM_ERROR = "file_system_error";
	public final static String UNKNOWN_ERROR = "unknown_error";
	public final static String SUCCESS = "success";
	private boolean mUpdateNewVersion = false;
	
	private ArrayList<Long> mDebugTime;
	private final static boolean mConfigReadFromSQL = false;
	
	/**
	 * Holds only the byte offsets of the Chinese and English name records in the data file, not
	 * the names; the code argument is not kept because it is the SparseArray key.
	 */
	private class CityInfo implements Serializable{
		private static final long serialVersionUID = 1510900641467812684L;
		private int mNameCnPos;
		private int mNameEnPos;
		
		public CityInfo(int cityCode, int nameCnPos, int nameEnPos)
		{
			mNameCnPos = nameCnPos;
			mNameEnPos = nameEnPos;
		}
	}
	
	private class CountryInfo implements Serializable{
		private static final long serialVersionUID = 4392220064705903549L;
		private int mNameCnPos;
		private int mNameEnPos;
		public CountryInfo(int countryCode, int nameCnPos, int nameEnPos)
		{
			mNameCnPos = nameCnPos;
			mNameEnPos = nameEnPos;
		}
	}
	
	private class NumSectInfo implements Serializable{
		private static final long serialVersionUID = -9761231910401497L;
		private int mHeadCode;
		private int mMinCode;
		private int mMaxCode;
		private int mValidNum;
		private int mBeginPos;
		
		/**@brief:
		 * @param: totalNum ,是指该phone号段一共有totalNum位，目前无用
		 * @param: validNum , 地区码的有效位数
		 * 如phone=1501234. 则对应的totalNum=7, validNum=3
		 */
		public NumSectInfo(int headCode, int totalNum, int validNum)
		{
			mHeadCode = headCode;
			mValidNum = validNum;
			init();
		}
		
		/**
		 * Builds the inclusive range of mValidNum-digit prefixes that begin with the head code.
		 * Example: head 150, validNum 5 gives margin 2, so mMinCode 15000 and mMaxCode 15099. When
		 * validNum is not above the head's digit count, the range is just the head code.
		 */
		private void init(){
			int codeNums = String.valueOf(mHeadCode).length();
			int margin = mValidNum - codeNums;
			mMaxCode = mMinCode = mHeadCode;
			for(int i = 0; i < margin; ++i){
				mMinCode *= 10;
				mMaxCode = mMaxCode * 10 + 9;
			}
		}
	}
	
	private class OtherInfo implements Serializable{
		private static final long serialVersionUID = 1364475520481035948L;
		private int mNameCnPos;
		private int mNameEnPos;
		public OtherInfo(String code, int nameCnPos, int nameEnPos)
		{
			mNameCnPos = nameCnPos;
			mNameEnPos = nameEnPos;
		}
	}

	public NumLocationManager(){
		mCityInfos = new SparseArray<CityInfo>(); 
		mCountryInfos = new SparseArray<CountryInfo>();
		mOtherInfos = new HashMap<String, OtherInfo>();
		mPhoneSectList = new ArrayList<NumSectInfo>();
		mCache = new HashMap<String, SoftReference<String>>();
	}

	public String getVersionDate(){
		return mVersionDate;
	}
	
	public String getDataVersion(){
		return (mHasInited) ? "V" + mDataVersion[0] + "." + mDataVersion[1] + "." + mDataVersion[2] : null;
	}

	/**
	 * When not loaded, the existence check goes through getDatabasePath, which may copy the
	 * bundled file first; a failed copy gives a null path, which isfileExists reports as missing,
	 * so the result is STATE_DB_ERROR.
	 */
	public int getState(Context context){
		if(!mHasInited){
			if(isfileExists(getDatabasePath(context))){
				return STATE_NO_INIT;
			}else{
				return STATE_DB_ERROR;
			}
		}else{
			return STATE_OK;
		}
	}

	/**
	 * Before loading, the preference (default true) is read and stored in mIsDisplayOn; after
	 * loading, only the field is returned.
	 */
	public boolean isDispalyOn(Context context){
		boolean bDisplay;
		if(mHasInited){
			bDisplay = mIsDisplayOn;
		}else{
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			bDisplay = settings.getBoolean(PREF_PHONE_CITY_DISPLAY_LOC, true);
			mIsDisplayOn = bDisplay;
		}
		return bDisplay;
	}

	public void setDisplayOn(Context context, boolean bDisplay){
		// Writes the preference when nothing is loaded yet or when the value changes; commit
		// writes synchronously.
		if(!mHasInited || mIsDisplayOn != bDisplay){
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(PREF_PHONE_CITY_DISPLAY_LOC,bDisplay);
			editor.commit();
			mIsDisplayOn = bDisplay;
		}
	}

	private boolean isInChinese(Context context){
		return true;
	}

	/**
	 * A cleared soft reference removes the entry and yields null, so a later addToCache can store
	 * the name again.
	 */
	private String queryOnCache(String number){
		String city = null;
		synchronized (_cacheLock) {
			if(mCache.containsKey(number)){
				SoftReference<String> soft = mCache.get(number);
				if (soft == null) {
					return null;
				}
				city = soft.get();
				if (city ==null) {
					mCache.remove(number);
				}
			}
		}
		return city;
	}

	private void addToCache(String number, String city){
		if(number != null && city != null){
			synchronized (_cacheLock) {
				mCache.put(number, new SoftReference<String>(city));
			}
		}
	}

	/**
	 * Returns a single space, not null, when there is no context or display is switched off.
	 */
	public String query(Context context, String number){
		if(context == null){
			return " ";
		}
		if(isDispalyOn(context)){
			return queryIgnoreDispalySetting(context, number);
		}else{
			return " ";
		}
	}

	public String queryIgnoreDispalySetting(Context context, String number){
		if(context == null){
			return " ";
		}

		// The lookup is skipped, returning a single space, when the operator is the overseas
		// variant, while the tables are unloaded (the service is started to load them) and while
		// updateNewVersion runs.
		if(LenovoAdapter.getOperator() == LenovoAdapter.Operaters.OVERSEA){
			return " ";
		}
		if(!mHasInited){
			Intent service = new Intent(context, DatabaseInitService.class);
			context.startService(service);
			return " ";
		}
		if (mUpdateNewVersion) {
			return " ";
		}
		String city = null;

		if(number == null || number.length() == 0){
			return null;
		}

		// "+86" and "0086" skip the domestic country code and keep the domestic path; any other
		// "+" or "00" prefix sends the rest of the number to the country table. Example:
		// "+8613812345678" starts at index 3 and is treated as mobile.
		boolean isMobilePhone = true;
		int i;
		boolean isOtherCountry = false;
		if(number.charAt(0) == '+'){//+NN
			if(number.startsWith("+86")){
				//mobile phone
				i = 3;
				isOtherCountry = false;
			}else{
				//other country's phone
				i = 1;
				isOtherCountry = true;
			}

		}else{//NN
			if(number.startsWith("00")){
				if(number.startsWith("0086")){
					//mobile phone,
					i = 4;
					isOtherCountry = false;
				}else{
					//other country's
					i = 2;
					isOtherCountry = true;
				}
			} else {
				i = 0;
			}
		}

		// Leading zeros after the prefix mark a landline area code. Example: "01012345678" ends at
		// index 1 with isMobilePhone false, so "1012345678" goes to the city-code lookup.
		while(i < number.length() && number.charAt(i) == '0'){ //deal with phone number like 001231, 00552
			isMobilePhone = false;
			++i;
		}
		if(i < number.length()){
			// Non-digit characters such as spaces or dashes are removed before parsing, so
			// Integer.valueOf in the lookups sees only digits.
			String subNumber = number.substring(i).replaceAll("\\D","");
			if(subNumber != null && subNumber.length() > 0){
				if(isOtherCountry){
					city = GetCountryByNum(context, subNumber);
				} else if(isMobilePhone){
					city = GetCityByMobileNum(context, subNumber);
				}else{
					city = GetCityByCityCode(context, subNumber);
				}
			}
		}
		// Fallback is an exact-key match of the original, unstripped number against the
		// special-number table.
		if(city == null){
			city = GetOtherByNum(context, number);
		}
		return city;
	}

	/*
	 * 说明：一个城市对应多个城市码时，这里只取参数传过来的固定号
	 */
	private String GetCityByCityCode(Context context,int code){
		// Exact lookup by a city code, used by the mobile path; the name record is read from the
		// current data file, and any exception gives null.
		int pos = 0;
		String city = null;
		CityInfo info = mCityInfos.get(code);
		if(info != null){
			if(isInChinese(context)){
				pos = info.mNameCnPos;
			}else{
				pos = info.mNameEnPos;
			}

			String path = getDatabasePath(context);
			try {
				SimpleFile rs = new SimpleFile(path);
				byte[] buf = new byte[512];

				int strlen = readFromPos(buf,pos,rs);
				city = byteToString(buf,strlen);
				rs.close();
			} catch (Exception e) {
				city = null;
			}
		}
		return city;
	}

	/*
	 * 说明：一个城市对应多个城市码时，这里只取参数传过来的固定号
	 */
	private String GetCityByCityCode(Context context,String cityCode){

		// Longest-prefix match: it tries lengths from min(input length, mMaxCityCodeLen) down to
		// one below mMinCityCodeLen, and the first hit wins.
		int pos = 0;
		int len = cityCode.length();
		String city = null;

		if(len > mMaxCityCodeLen){
			len = mMaxCityCodeLen;
		}

		int min = mMinCityCodeLen;
		if(min > 1){
			min--;
		}
		for(int i = len; i >= min; --i){
			int code = Integer.valueOf(cityCode.substring(0,i));
			CityInfo info = mCityInfos.get(code);
			if(info == null){
				// Also tries the prefix with a trailing zero, so a shorter prefix can hit a code
				// stored one digit longer. Example: for "1012345678" with max length 3 it tries
				// 101, then 1010, then 10, then 100.
				info = mCityInfos.get(code*10);
			}
			if(info != null){
				if(isInChinese(context)){
					pos = info.mNameCnPos;
				}else{
					pos = info.mNameEnPos;
				}

				String path = getDatabasePath(context);
				try {
					SimpleFile rs = new SimpleFile(path);
					byte[] buf = new byte[512];

					int strlen = readFromPos(buf,pos,rs);
					city = byteToString(buf,strlen);
					rs.close();
				} catch (Exception e) {
					city = null;
				}

				break;
			}
		}

		return city;
	}

	private String GetCityByMobileNum(Context context,String mobileNum){
		int num;
		int pos;
		String city = null;

		int len = mobileNum.length();
		if(len > mMaxValidNum){
			len = mMaxValidNum;
		}

		// Tries prefix lengths from mMinValidNum up to min(length, mMaxValidNum); a number shorter
		// than mMinValidNum skips the loop and gives null.
		for(int n = mMinValidNum; n <= len; ++n){
			num = Integer.valueOf(mobileNum.substring(0, n));
			int j = 0;
			while(j < mPhoneSectNum){
				NumSectInfo numSect = mPhoneSectList.get(j);
				// The break below only ends the section scan, so a match at a longer prefix
				// overwrites the city found at a shorter one.
				if(num >= numSect.mMinCode && num <= numSect.mMaxCode){
					// Each section stores one 2-byte city code per prefix. Example: range 15000 to
					// 15099 starting at offset P, number "15012345678", n 5: num 15012 reads at P
					// + 12*2 = P+24.
					pos = numSect.mBeginPos + (num - numSect.mMinCode) * 2;

					String path = getDatabasePath(context);
					try {
						SimpleFile rs = new SimpleFile(path);
						int code = readInt16(pos,rs);
						city = GetCityByCityCode(context,code);
						rs.close();
					} catch (Exception e) {
						// A read failure returns null at once, dropping any city found at a
						// shorter prefix.
						return null;
					}
					break;
				}
				j++;
			}
		}
		return city;
	}

	private String GetCountryByNum(Context context, String countryNum){
		int pos;
		String city = null;

		int len = countryNum.length();

		if(len > mMaxCountryCodeLen){
			len = mMaxCountryCodeLen;
		}


		// Longest-prefix match from min(length, mMaxCountryCodeLen) down to mMinCountryCodeLen;
		// the first hit wins.
		for(int n = len; n >= mMinCountryCodeLen; --n){
			int code = Integer.valueOf(countryNum.substring(0, n));
			CountryInfo info = mCountryInfos.get(code);
			if(info != null){
				if(isInChinese(context)){
					pos = info.mNameCnPos;
				}else{
					pos = info.mNameEnPos;
				}

				String path = getDatabasePath(context);
				try {
					SimpleFile rs = new SimpleFile(path);
					byte[] buf = new byte[512];

					int strlen = readFromPos(buf,pos,rs);
					city = byteToString(buf,strlen);
					rs.close();
				} catch (Exception e) {
					city = null;
				}
				break;
			}
		}
		return city;
	}

	private String GetOtherByNum(Context context, String number){

		int pos;
		String city = null;
		// Needs an exact match of the whole number string, including any '+' or separators.
		if(mOtherInfos.containsKey(number)){
			if(isInChinese(context)){
				pos = mOtherInfos.get(number).mNameCnPos;
			}else{
				pos = mOtherInfos.get(number).mNameEnPos;
			}


			String path = getDatabasePath(context);
			try {
				SimpleFile rs = new SimpleFile(path);
				byte[] buf = new byte[512];

				int strlen = readFromPos(buf, pos, rs);

				city = byteToString(buf,strlen);
				rs.close();
			} catch (Exception e) {
				city = null;
			}

		}
		return city;
	}	

	private boolean saveToCache(Context context){
		return false;
	}

	private NumLocationManager getFromCache(Context context){
		return null;
	}

	/**
	 * 获取数据库路径：缺失时从assets复制内置数据库，若已下载新数据库则优先使用
	 */
	private String getDatabasePath(Context context){
		// On first use the bundled asset is copied into the files directory; if createNewFile
		// returns false nothing is copied, and an IOException makes the base path null.
		String path = context.getFilesDir() + "/phone_city.bin";
		if(!isfileExists(path)){
			try{
				InputStream in = context.getAssets().open("phone_city.bin");
				File f = new File(path);
				if(f.createNewFile()){
					FileOutputStream fo = new FileOutputStream(f);
					byte[] buffer = new byte[256];
					int size;
					while((size = in.read(buffer)) > 0){
						fo.write(buffer, 0, size);
					}
					fo.flush();
					fo.close();
				}
				in.close();
			}catch(IOException e){
				path = null;
			}
		}

		// A downloaded data file, when present, takes priority even when the bundled copy failed.
		String newPath = context.getFilesDir() + "/phone_city_new.bin";
		if (isfileExists(newPath)) {
			path = newPath;
		}
		return path;
	}

	public boolean initDatabase(Context context){

		//check if the obj in file cache
		if(mHasInited){
			return true;
		}else{
			NumLocationManager cacher = getFromCache(context);
			if (cacher != null) {
				_instance = cacher;
				return true;
			}
		}

		String path = getDatabasePath(context);
		int len,pos;
		int i;
		byte[] buf = new byte[512];

		try {
			// The three provider tables are emptied before parsing.
			context.getContentResolver().delete(DatabaseProvider.CITY_URI, null, null);
			context.getContentResolver().delete(DatabaseProvider.COUNTRY_URI, null, null);
			context.getContentResolver().delete(DatabaseProvider.OTHER_URI, null, null);

			RandomAccessFile rs = new RandomAccessFile(path,"r");
			// File layout: 3 format bytes, 3 data-version bytes and a date record, then the city,
			// mobile-section, country and special-number tables. Integers are big-endian; text
			// records are UTF-16LE ending in bytes 0x0D 0x0A, and their length includes those two
			// bytes, so pos += len moves to the next field.
			readCountFromPos(mFormatVersion, 3, 0, rs);
			if(mFormatVersion[0] == PHONE_CITY_FORMAT_VER_1 
					&& mFormatVersion[1] == PHONE_CITY_FORMAT_VER_2
					&& mFormatVersion[2] == PHONE_CITY_FORMAT_VER_3){

				pos = 0;
				pos += 3;  //skip version 3bytes

				readCountFromPos(mDataVersion, 3, pos, rs);
				pos += 3;  //skip version 3bytes

				len = readFromPos(buf,pos,rs);
				pos += len;
				mVersionDate = byteToString(buf,len);

				// read city code information
				mCityNum = readInt32(pos,rs);
				pos += 4;

				int code;
				int cnPos;
				int enPos;
				String cnName;
				String enName;
				mCityInfos.clear();
				int maxcityode = 0;
				int mincityCode = 999;
				for(i = 0; i < mCityNum; ++i){
					// Each city entry is a 2-byte code followed by the Chinese and English name
					// records; only their offsets go into mCityInfos.
					code = (int)readInt16(pos,rs);
					pos += 2;

					cnPos = pos;
					len = readFromPos(buf,pos,rs);
					pos += len;
					cnName = byteToString(buf,len);

					enPos = pos;
					len = readFromPos(buf,pos,rs);
					pos += len;
					enName = byteToString(buf,len);

					mCityInfos.put(code, new CityInfo(code, cnPos, enPos));

					addOneCity(context,code,cnName,enName);

					if(code > maxcityode){
						maxcityode = code;
					}

					if(code < mincityCode){
						mincityCode = code;
					}

				}
				// Lengths come from the numeric extremes, e.g. min 10 and max 999 give 2 and 3. An
				// empty table leaves 999 and 0, giving lengths 3 and 1.
				mMinCityCodeLen = String.valueOf(mincityCode).length();
				mMaxCityCodeLen = String.valueOf(maxcityode).length();


				// read mobile num information
				mPhoneSectNum = readInt32(pos,rs);
				pos += 4;

				int totalNum;
				int validNum;
				mPhoneSectList.clear();
				mMinValidNum = 999;
				mMaxValidNum = 0;
				// Each section header is a 4-byte head code, a 2-byte total digit count and a
				// 2-byte valid digit count.
				for(i = 0; i < mPhoneSectNum; ++i){
					int headCode;
					headCode = readInt32(pos,rs);
					pos += 4;

					totalNum = (int)readInt16(pos,rs);
					pos += 2;

					validNum = (int)readInt16(pos,rs);
					pos += 2;
					mPhoneSectList.add(new NumSectInfo(headCode, totalNum, validNum));

					if(mMinValidNum > validNum){
						mMinValidNum = validNum;
					}

					if(mMaxValidNum <  validNum){
						mMaxValidNum = validNum;
					}
				}

				// The per-section code tables follow the headers back to back in header order, so
				// their offsets are computed without reading. Example: ranges 15000 to 15099 and
				// 1380000 to 1389999 take 200 and 20000 bytes, so the second starts 200 bytes
				// after the first.
				for(i = 0; i < mPhoneSectNum; ++i){
					mPhoneSectList.get(i).mBeginPos = pos;

					pos += (mPhoneSectList.get(i).mMaxCode - mPhoneSectList.get(i).mMinCode + 1) * 2;
				}

				//read country code information
				mCountryNum = readInt32(pos,rs);
				pos += 4;

				int countryCode;
				mCountryInfos.clear();
				mMinCountryCodeLen = 999;
				mMaxCountryCodeLen = 0;
				int maxCountryCode = 0;
				int minCountryCode = 999;
				for(i = 0; i < mCountryNum; ++i){
					// Country entries share the city layout: a 2-byte code and two name records.
					countryCode = (int)readInt16(pos,rs); 
					pos += 2;

					cnPos = pos;
					len = readFromPos(buf,pos,rs);
					pos += len;
					cnName = byteToString(buf,len);


					enPos = pos;
					len = readFromPos(buf,pos,rs);
					pos += len;
					enName = byteToString(buf,len);

					mCountryInfos.put(countryCode, new CountryInfo(countryCode, cnPos, enPos));

					if(countryCode > maxCountryCode){
						maxCountryCode = countryCode;
					}

					if(countryCode < minCountryCode){
						minCountryCode = countryCode;
					}
					addOneCountry(context, countryCode, cnName, enName);
				}

				mMinCountryCodeLen = String.valueOf(minCountryCode).length();
				mMaxCountryCodeLen = String.valueOf(maxCountryCode).length();

				//read other code information
				mOtherNum = readInt32(pos,rs);
				pos += 4;

				String otherCode;
				mOtherInfos.clear();
				// Special-number entries start with the number itself as a text record, followed
				// by the two name records.
				for(i = 0; i < mOtherNum; ++i){
					len = readFromPos(buf,pos,rs);
					pos += len;
					otherCode = byteToString(buf,len);

					cnPos = pos;
					len = readFromPos(buf,pos,rs);
					pos += len;
					cnName = byteToString(buf,len);

					enPos = pos;
					len = readFromPos(buf,pos,rs);
					pos += len;
					enName = byteToString(buf,len);

					mOtherInfos.put(otherCode, new OtherInfo(otherCode, cnPos, enPos));
					addOneOtherSect(context, otherCode, cnName, enName);
				}
				rs.close();

			}else{
				// A format mismatch returns false and leaves mHasInited false.
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e){
			e.printStackTrace();
			return false;
		}

		// Refreshes mIsDisplayOn from preferences before mHasInited is set, since afterwards
		// isDispalyOn returns the field only.
		isDispalyOn(context);
		mHasInited = true;
		saveToCache(context);
		return true;
	}

	public String checkNewVersion(Context context) throws IOException { 

		InputStream in = httpGet(context,"http://data.example/phonecity/Version.txt");
		String versionString = readInputStream(in);
		in.close();
		if (versionString == null) {
			return UNKNOWN_ERROR;
		}
		// Every run of non-digits becomes one separator, so "1.0.0 2.3.1" splits into six numbers.
		// Text starting with a non-digit yields an empty first element, parseInt throws and
		// UNKNOWN_ERROR is returned.
		String[] version_arr = versionString.replaceAll("\\D", "\t").split("\t+");
		if (version_arr.length < 6) {
			return UNKNOWN_ERROR;
		}
		try {
			int version_1 = Integer.parseInt(version_arr[0]);
			int version_2 = Integer.parseInt(version_arr[1]);
			int version_3 = Integer.parseInt(version_arr[2]);
			// The first three numbers are the file format and must be 1.0.0; the last three are
			// the data version.
			if (version_1 != 1 || version_2 != 0 || version_3 != 0) {
				return UNKNOWN_ERROR;
			}
			int version_4 = Integer.parseInt(version_arr[3]);
			int version_5 = Integer.parseInt(version_arr[4]);
			int version_6 = Integer.parseInt(version_arr[5]);
			switch (getState(context)) {
			case STATE_OK:
				// Compares major, then middle, then minor against the loaded version; only a
				// strictly newer remote version is returned. Example: remote 2.3.1 against loaded
				// 2.2.9 returns "V2.3.1" at the second step.
				if (version_4 > mDataVersion[0]) {
					return String.format("V" + version_4 + "." + version_5 + "." + version_6); 
				} else if (version_4 < mDataVersion[0]) {
					return NO_NEWER_VERSION;
				}
				if (version_5 > mDataVersion[1]) {
					return String.format("V" + version_4 + "." + version_5 + "." + version_6); 
				} else if (version_5 < mDataVersion[1]) {
					return NO_NEWER_VERSION;
				}
				if (version_6 > mDataVersion[2]) {
					return String.format("V" + version_4 + "." + version_5 + "." + version_6); 
				} else if (version_6 < mDataVersion[2]) {
					return NO_NEWER_VERSION;
				}
				return NO_NEWER_VERSION;
			// With no usable local file, any remote version is offered; an unloaded but present
			// file returns NO_INIT instead.
			case STATE_DB_ERROR:
				return String.format("V" + version_4 + "." + version_5 + "." + version_6); 
			case STATE_NO_INIT:
				return NO_INIT;
			default:
				return NO_NEWER_VERSION;
			}
		} catch (Exception e) {
			return UNKNOWN_ERROR;
		}
	}

	public String updateNewVersion(Context context) throws IOException {
		// While this flag is set, queryIgnoreDispalySetting returns a single space; the outer
		// finally clears it on every exit.
		mUpdateNewVersion = true;
		try {
			InputStream in = httpGet(context,"http://data.example/phonecity/phone_city.bin");
			String path = context.getFilesDir() + "/" + TEMP_DB_NAME;
			try{
				File f = new File(path);
				if (f.exists()) {
					f.delete();
				}
				if(f.createNewFile()){
					FileOutputStream fo = new FileOutputStream(f);
					byte[] buffer = new byte[256];
					int size;
					while((size = in.read(buffer)) > 0){
						fo.write(buffer, 0, size);
					}
					fo.flush();
					fo.close();
				}
			} catch(IOException e){
				return FILE_SYSTEM_ERROR;
			} finally{
				in.close();
			}
			in = httpGet(context,"http://data.example/phonecity/md5.txt");
			String MD5;
			try {
				// The remote checksum text is compared case-insensitively with the uppercase hex
				// digest of the downloaded file; on a mismatch the temporary file stays.
				MD5 = readInputStream(in);
				if (MD5 == null) {
					return UNKNOWN_ERROR;
				}
			} finally{
				in.close();
			}
			String fileMD5 = MyMD5.md5sum(path);
			if (!fileMD5.equalsIgnoreCase(MD5)) {
				return UNKNOWN_ERROR;
			}
			String newPath = context.getFilesDir() + "/" + NEW_DB_NAME;
			File newFile = new File(newPath);
			if (newFile.exists()) {
				newFile.delete();
			}
			File f = new File(path);
			// The verified file replaces any earlier download under NEW_DB_NAME, which
			// getDatabasePath then prefers.
			if (!f.renameTo(newFile)) {
				return FILE_SYSTEM_ERROR;
			}
			if (f.exists()) {
				f.delete();
			}
			// Marking the state unloaded and starting the service makes initDatabase parse the new
			// file instead of returning early.
			mHasInited = false;
			Intent service = new Intent(context, DatabaseInitService.class);
			context.startService(service);
			return SUCCESS;
		} finally{
			mUpdateNewVersion = false;
		}
	}

	/**
	 * Lines are joined with their terminators dropped, so a checksum file ending in a newline
	 * still compares equal; closing the reader also closes the stream.
	 */
	private String readInputStream(InputStream in) throws IOException {
		StringBuffer text = new StringBuffer("");
		InputStreamReader isr = new InputStreamReader(in);
		try{
			BufferedReader br = new BufferedReader(isr);
			String data;
			while((data = br.readLine()) != null){
				text.append(data);
			}
		} finally{
			isr.close();
		}
		return text.toString();
	}

	/**
	 * On a non-Wi-Fi connection the system proxy host and port are used if one is set. Any
	 * failure, including a non-200 status, surfaces as IOException, and the caller must close the
	 * returned stream.
	 */
	private InputStream httpGet(Context context, String url) throws IOException {

		try {
			HttpClient client = new DefaultHttpClient();
			ConnectivityManager mConnectivityManager;
			mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
			String mProxyHostStr = null;
			int port = 0;
			if(netInfo != null && netInfo.getType() != ConnectivityManager.TYPE_WIFI){
				mProxyHostStr = Proxy.getHost(context);
				port = Proxy.getPort(context);
			}
			if(mProxyHostStr != null){
				HttpHost mProxyHost = new HttpHost(mProxyHostStr, port, "http");
				client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, mProxyHost);
			}
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException("http code = " + response.getStatusLine().getStatusCode());
			}
			return response.getEntity().getContent();    	
		} catch (Exception ee) {
			throw new IOException(ee);
		}
	}

	private void addOneCity(Context context, int code, String name, String enName){
	}

	private void addOneCountry(Context context, int code, String name, String enName){
	}

	private void addOneOtherSect(Context context, String code, String name, String enName){
	}

	/**
	 * Any exception, such as a null file name, counts as missing.
	 */
	private boolean isfileExists(String filename){
		try{
			File f = new File(filename);
			if(f.exists()){
				return true;
			}
		}catch(Exception e){
		}
		return false;
	}

	/**
	 * Prints an IOException and returns 0; otherwise returns what read returns, which can be fewer
	 * than cnt bytes or -1 at end of file.
	 */
	private int readCountFromPos(byte[] buf, int cnt, int pos, RandomAccessFile rs){
		int len = 0;
		long offset = pos;
		try {
			rs.seek(offset);
			len = rs.read(buf,0,cnt);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return len;
	}

	private int readCountFromPos(byte[] buf, int cnt, int pos, SimpleFile rs){
		rs.seek(pos);
		int len = rs.read(buf,0,cnt);
		return len;
	}

	/**
	 * Reads from pos until the last two bytes are 0x0D 0x0A and returns the count including them;
	 * returns 0 when pos is at end of file or on an IOException.
	 */
	private int readFromPos(byte[] buf, int pos, RandomAccessFile rs){
		int len = 0;
		int result = 0;
		long offset = pos;
		try {
			rs.seek(offset);
			byte temp;
			int first = rs.read();
			if(first != -1){
				buf[len] = (byte)first;
				++len;
			}else{
				return result;
			}
			do{
				temp = (byte)rs.read();
				buf[len] = temp;
				++len;
			}while(!(buf[len - 2] == '\r' && buf[len - 1] == '\n'));
			result = len;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same scan as the RandomAccessFile overload, but on SimpleFile, and exceptions propagate to
	 * the caller.
	 */
	private int readFromPos(byte[] buf, int pos, SimpleFile rs){
		int len = 0;
		byte temp;
		rs.seek(pos);
		int first = rs.read();
		if(first != -1){
			buf[len] = (byte)first;
			++len;
			do{
				temp = (byte)rs.read();
				buf[len] = temp;
				++len;
			}while(!(buf[len - 2] == '\r' && buf[len - 1] == '\n'));
		}else{
			len = 0;
		}
		return len;
	}

	// decodes little-endian UTF-16, dropping the trailing "\r\n" terminator
	private int ByteToChar(byte[] buf_b, char[] buf_c, int len){
		int i = 0;
		// Example: len 6 with bytes 41 00 42 00 0D 0A gives (6-2)/2 = 2 chars, "AB"; an odd len
		// rounds down.
		for(i = 0; i < (len - 2) / 2; ++i){
			buf_c[i] = (char)(('\0' | (buf_b[i*2+1] << 8 & 0xFF00)) + (buf_b[i*2] & 0xFF));
		}
		return i;
	}

	private String byteToString(byte[] buf, int len){
		// 256 chars hold the most that a 512-byte read buffer can decode to.
		char[] buf_c = new char[256];
		int len_c = ByteToChar(buf,buf_c,len);
		String str = new String(buf_c,0,len_c);
		return str;
	}

	private int readInt32(int pos, RandomAccessFile rs){
		byte[] buf = new byte[4];
		readCountFromPos(buf,4,pos,rs);
		// Big-endian; bytes 00 00 01 02 give 258. A short read leaves the remaining bytes at zero.
		int n=
				('\0' |  (buf[0] << 24 & 0xFF000000)) + 
				('\0' |  (buf[1] << 16 & 0x00FF0000)) + 
				('\0' |  (buf[2] << 8  & 0x0000FF00)) + 
				('\0' | (buf[3] & 0x000000FF)) ; 
		return n;
	}

	private short readInt16(int pos, RandomAccessFile rs){
		byte[] buf = new byte[2];
		readCountFromPos(buf,2,pos,rs);
		// Big-endian signed short; bytes 01 2C give 300, and values over 32767 come out negative
		// before callers widen them to int.
		short n= (short)(('\0' | (buf[0] << 8 & 0xFF00)) + (buf[1] & 0x00FF));
		return n;
	}

	private short readInt16(int pos,SimpleFile sf){
		byte[] buf = new byte[2];
		readCountFromPos(buf,2,pos,sf);
		short n= (short)(('\0' | (buf[0] << 8 & 0xFF00)) + (buf[1] & 0x00FF));
		return n;
	}

	private static class MyMD5 {
		private static final char[] HEX_DIGITS =
				{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

		/**
		 * Two uppercase hex digits per byte, high nibble first; 0x3F becomes "3F".
		 */
		private static String toHexString(byte[] b) {
			StringBuilder sb = new StringBuilder(b.length * 2);
			for (int i = 0; i < b.length; i++) {
				sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
				sb.append(HEX_DIGITS[b[i] & 0x0f]);
			}
			return sb.toString();
		}

		/**
		 * Streams the file in 512-byte chunks; any exception prints a message and returns null.
		 */
		public static String md5sum(String filename) {
			InputStream fis;
			byte[] buffer = new byte[512];
			int numRead;
			MessageDigest md5;
			try{
				fis = new FileInputStream(filename);
				md5 = MessageDigest.getInstance("MD5");
				while( (numRead=fis.read(buffer)) > 0)	{
					md5.update(buffer,0,numRead);
				}
				fis.close();
				return toHexString(md5.digest());
			} catch (Exception e) {
				System.out.println("error");
				return null;
			}
		}

	}
}
