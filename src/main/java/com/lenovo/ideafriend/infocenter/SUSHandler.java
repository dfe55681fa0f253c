/*
 * Keeps one shared handler that reads this app's package name, version and meta-data keys, asks an
 * update server whether a higher version code exists, and tells registered listeners.
 * startCheckUpdate fills the query template and fetches it on a new thread, where doPost parses
 * the JSON reply. startUpdateHander hands the same check to the SUS library and parses its query
 * response the same way. Both paths go through compareVerCode, which keeps the highest code seen
 * in the "update_config" preferences. That stored code also drives per-entry "clicked" flags that
 * decide whether a new-version icon shows. getInstance must run first, because it sets the static
 * mContext that every other method reads.
 */
package com.lenovo.ideafriend.infocenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.lenovo.appfeature.LenovoAppFeature;
import com.lenovo.lps.sus.EventType;
import com.lenovo.lps.sus.SUS;
import com.lenovo.lps.sus.SUSListener;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SUSHandler {
	
	/**
	 * Callback for check results: true is sent only by doPost when a higher code arrives, and
	 * false when there is no network or the reply's RES is not SUCCESS.
	 */
	public interface SUSCheckUpdateListner{
		public void SUSCheckUpdateNotify(boolean update);
	}
	
    private class InfoItem {
        String packageName;
        int versionCode;
        String versionName;
        String appKey;
        String channelKey;
    }
 
    /**
     * Created lazily, and only the first caller's Context is stored; Contexts passed to later
     * getInstance calls are ignored.
     */
    private static SUSHandler instance = null;
    static Context mContext;
    
    /**
     * Result of the most recent compareVerCode from either check path.
     */
    boolean bUpdate = false;
    
    
    /**
     * Keys of per-entry "clicked" flags in the "update_config" preferences.
     */
    public static final String UPDATE_CLICK_MAIN = "main_update_click";
    public static final String UPDATE_CLICK_INFO = "info_update_click";
    public static final String UPDATE_CLICK_ABOUT = "about_update_click";
    
    public static SUSHandler getInstance(Context context) {
    	if(instance == null) {
    		mContext = context;
    		instance = new SUSHandler();
    	}
        return instance;
    }
    
    /**
     * Reads package data at once, so mContext must already be set, which getInstance does before
     * constructing.
     */
    public SUSHandler() {
    	getAppInfoHander();
    }
    
    public  String getVersionName() {
    	return mInfoItem.versionName;
    }
    
    public boolean getIsUpdate() {
    	return bUpdate;
    }
    
    /**
     * The four "%s" placeholders are filled in order with package name, app key, version code and
     * channel key by replace in startCheckUpdate.
     */
    String mQueryUpdateUrl = "http://susapi.vendor.example/adpserver/GetVIByPNFNorUser?SDKVer=0&ReqType=normal&PackageName=%s&AppKey=%s&AppVerCode=%s&ChannelKey=%s";
    
    /**
     * Filled by setOperationListner without duplicates; nothing here removes entries.
     */
    List<SUSCheckUpdateListner> mLister = new ArrayList ();
    
    InfoItem mInfoItem;
    
    /**
     * Rebuilds mInfoItem from the package manager on every call, so each check sends the currently
     * installed version.
     */
    protected void getAppInfoHander() { 	
		mInfoItem = new InfoItem();
		
		PackageInfo packageinfo = null;
		PackageManager packagemanager = mContext.getPackageManager();
		String packName = mContext.getPackageName();
		
		mInfoItem.packageName = packName;
		
		try {
			packageinfo = packagemanager.getPackageInfo(packName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
 
        mInfoItem.versionCode = packageinfo.versionCode;
        mInfoItem.versionName = packageinfo.versionName;
        ApplicationInfo applicationinfo = null;
        try {
			applicationinfo = packagemanager.getApplicationInfo(packName,PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        if(applicationinfo != null && applicationinfo.metaData != null) {
        	mInfoItem.appKey = applicationinfo.metaData.getString("SUS_APPKEY");
        	// The channel key is read from a meta-data entry whose name depends on the current
        	// project.
        	mInfoItem.channelKey = applicationinfo.metaData.getString("Lenovo_"+LenovoAppFeature.mProject);
        }
        // The query goes to the update server that the SUS setting names (preference, else meta-data).
        String server = mContext.getSharedPreferences(SUS.SETTING_PREFS, Context.MODE_PRIVATE)
                .getString(SUS.SETTING_SERVER_URL, applicationinfo != null && applicationinfo.metaData != null
                        ? applicationinfo.metaData.getString(SUS.SETTING_SERVER_URL) : null);
        // Everything from "/adpserver/" onward is kept and only the part before it is swapped, so
        // repeated calls replace the host rather than stacking it.
        if (server != null && server.length() > 0) {
            mQueryUpdateUrl = server + mQueryUpdateUrl.substring(mQueryUpdateUrl.indexOf("/adpserver/"));
        }
    }
    
    /**
     * Without a network, listeners get false at once on the calling thread; otherwise the request
     * and any callback run on a new thread.
     */
    public void startCheckUpdate(){
    	if(isNetworkAvailable(mContext)) {
    		getAppInfoHander();
    		final String url = replace(mQueryUpdateUrl, new String[]{mInfoItem.packageName,mInfoItem.appKey,mInfoItem.versionCode+"",mInfoItem.channelKey});
    		
    		new Thread() {
    			public void run() {
    				doPost(url);
    			}
    		}.start();
    	}else {
    		notfiyAllListerUpdateStatus(false);
    	}
    }
    
    // Substitutes each "%s" in oString, in order, with the matching entry of aString.
    public static String replace(String oString, String[]aString){
    	// Example: "a=%s&b=%s" with {"x","yy"} finds "%" at 2 and gives "a=x&b=%s" with pos 3,
    	// then finds "%" at 6 and gives "a=x&b=yy".
    	int pos = 0;
        StringBuffer sb = new StringBuffer(oString);
        for(int i = 0;i < aString.length;i++){
          // The loop stops early when no "%" is left or "%" is the last character, leaving
          // remaining entries unused.
          pos = oString.indexOf("%", pos);
          if(pos == -1||(pos+1) == oString.length())
        	  break;
          switch(oString.charAt(pos+1)){
          case 's':
            sb.delete(pos,pos+2);
            sb.insert(pos,aString[i]);
          break;
          default:
        	  break;
          }
          // Moving pos past the inserted value keeps a "%" inside it from being taken as a
          // placeholder.
          if(aString[i] != null)
        	  pos = pos + aString[i].length(); 
          oString = sb.toString();
        }
        return oString;
    }
    
    /**
     * Clearing all three flags makes every entry show the new-version icon again for a newly found
     * version.
     */
    public void resetUpdateBtnClick(){
    	SharedPreferences shared = mContext.getSharedPreferences("update_config",Context.MODE_PRIVATE);
    	SharedPreferences.Editor editorVerCode = shared.edit();
    	editorVerCode.putBoolean(UPDATE_CLICK_MAIN,false);
    	editorVerCode.putBoolean(UPDATE_CLICK_INFO,false);
    	editorVerCode.putBoolean(UPDATE_CLICK_ABOUT,false);
    	editorVerCode.commit();
    }
    
    /**
     * The flag is set only while a newer version is recorded, so clicks with no update pending
     * change nothing.
     */
    public void setUpdateBtnClick(String prefStr){
    	SharedPreferences shared = mContext.getSharedPreferences("update_config",Context.MODE_PRIVATE);
    	boolean bClick = shared.getBoolean(prefStr, false);
    	if(!bClick) {
    		if(isNewVersion()) {
    			SharedPreferences.Editor editorVerCode = shared.edit();
    			editorVerCode.putBoolean(prefStr,true);
    			editorVerCode.commit();
    		}
    	}
    }
    
    public boolean getShowNewNotfiyIcon(String prefStr) {
    	boolean bShow = false;
    	SharedPreferences shared = mContext.getSharedPreferences("update_config", Context.MODE_PRIVATE);
    	boolean bClick = shared.getBoolean(prefStr, false);
    	if(!bClick) {
    		if(isNewVersion()) {
    			bShow = true;
    		}
    	}
    	return bShow;
    }
    
    /**
     * Stores the code only when it rises. Example: with 0 stored, 25 stores 25 and returns true; a
     * second 25 returns false, so each new version triggers one reset and notification.
     */
    public boolean compareVerCode(int newVerCode){
    	boolean bDifferece = false;
    	SharedPreferences shared = mContext.getSharedPreferences("update_config",Context.MODE_PRIVATE);
    	int verCode = shared.getInt("update_vercode", 0);
    	if(newVerCode > verCode) {
    		SharedPreferences.Editor editorVerCode = shared.edit();
    		editorVerCode.putInt("update_vercode",newVerCode);
    		editorVerCode.commit();
    		bDifferece = true;
    	}
    	return bDifferece;
    }
    
    /**
     * A stored 0 means no reply has been recorded yet. Example: installed 20 with 25 stored gives
     * true; after installing 25 it gives false.
     */
    public boolean isNewVersion() {
    	boolean bNew = false;
    	SharedPreferences shared = mContext.getSharedPreferences("update_config",Context.MODE_PRIVATE);
    	int verCode = shared.getInt("update_vercode", 0);
    	if(verCode > 0) {
    		if(verCode > mInfoItem.versionCode) {
    			bNew = true;
    		}
    	}
    	return bNew;
    }
    
    /**
     * Returns 0 for null or non-numeric text, and 0 never beats the stored code, so such replies
     * count as no update.
     */
    int StringToInt(String str){
    	int intRet =0;
        if (str != null){  
            try{  
                intRet = Integer.parseInt(str);  
            } catch (NumberFormatException e){  
                e.printStackTrace();
            }  
        } 
        return intRet;
    }
        
    /**
     * Sends a GET request. A status other than 200, an empty body, a reply without RES or any
     * exception sends listeners nothing.
     */
    void doPost(String url) {
    	try { 
            HttpGet httpRequst = new HttpGet(url);  
            HttpClient httpclient = new DefaultHttpClient();  
            HttpResponse httpResponse = httpclient.execute(httpRequst);  
            if(httpResponse.getStatusLine().getStatusCode() == 200){  
                String strResult = EntityUtils.toString(httpResponse.getEntity());  
                if(strResult != null && strResult.length() > 0){
	                try{  
	                	JSONObject jsonObject = new JSONObject(strResult);  
	                	String resultion = jsonObject.getString("RES");
	                	if("SUCCESS".equals(resultion)){
	                		String jsonObjectStr = jsonObject.getString("VerCode");  
		                	if(jsonObjectStr != null && jsonObjectStr.length() > 0) {
		                		// VerCode is URL-decoded before parsing; an empty value becomes
		                		// null and so parses as 0.
		                		jsonObjectStr = URLDecoder.decode(jsonObjectStr);
		                	} else {
		                		jsonObjectStr = null;
		                	}
		                	int newCode = StringToInt(jsonObjectStr);
		                	bUpdate = compareVerCode(newCode);
		                	// Only a higher code is reported from here; an unchanged code sends no
		                	// notification.
		                	if(bUpdate) {
		                		resetUpdateBtnClick();
		                		notfiyAllListerUpdateStatus(true);
		                	}
	                	} else {
		                	notfiyAllListerUpdateStatus(false);
	                	}
	                } catch (JSONException e) { 
	                	e.printStackTrace();
	                }
                }
            }
        } catch (Exception e) { 
        	Log.e("Test", e.toString());
        } 
    }
    
    /**
     * Listeners run on the thread that finished the check, which for doPost is the worker thread.
     */
    private void notfiyAllListerUpdateStatus(boolean updateStaus){
    	if(mLister != null) {
    		int lengh = mLister.size();
    		for(int i = 0 ;i<lengh; i++) {
    			mLister.get(i).SUSCheckUpdateNotify(updateStaus);
    		}
    	}
    }
    
    /**
     * Duplicates are found with equals, so re-registering the same listener has no effect.
     */
    public void setOperationListner(SUSCheckUpdateListner listner){
    	
    	int lengh = 0;
    	if(mLister != null) {
    		lengh = mLister.size();
    	}
    	
    	boolean bExist = false;
    	
    	for(int i = 0 ;i<lengh; i++) {
    		if(mLister.get(i).equals(listner)){
    			bExist = true;
    			break;
    		}
    	}
    	
    	if(!bExist){
    		mLister.add(listner);
    	}
    }
    
    /**
     * The library is started and its listener set only if no update run has started yet; later
     * calls only refresh mInfoItem and check the network.
     */
    public void startUpdateHander(){
    	getAppInfoHander();
    	SUS.setDebugModeFlag(true);
    	if(!SUS.isVersionUpdateStarted()) {
    		SUS.AsyncStartVersionUpdateByAppKey(mContext, mInfoItem.appKey, mInfoItem.versionCode, mInfoItem.channelKey);
	    	SUS.setSUSListener(new SUSListener(){
	    		@Override
	    		public void onUpdateNotification(EventType eventType, String param){
	    			switch(eventType){
	    			// Only query responses are handled; all other event types are ignored.
	    			case SUS_QUERY_RESP:
		            	if(param != null && param.length() > 0) {
			                try{  
			                	JSONObject jsonObject = new JSONObject(param);  
			                	String resultion = jsonObject.getString("RES");
			                	if("SUCCESS".equals(resultion)){
				                	String s = jsonObject.getString("VerCode");  
				                	if(s != null && s.length() > 0) {
				                		s = URLDecoder.decode(s);
				                	} else {
				                		s = null;
				                	}
				                	int newCode = StringToInt(s);
				            		bUpdate = compareVerCode(newCode);
				                	// On this path a higher code sets bUpdate and stores the code
				                	// but neither notifies listeners nor resets the click flags.
				                	if(!bUpdate) {
				                		notfiyAllListerUpdateStatus(false);
				                		
				                	}
			                	} else {
			                		notfiyAllListerUpdateStatus(false);
			                		
			                	}
			                } catch (JSONException e) { 
			                	e.printStackTrace();
			                }
		            	}
		            	
		            	break;
	    			}
	    		}
	    	});
    	}
    	
    	if(!isNetworkAvailable(mContext)) {
    		notfiyAllListerUpdateStatus(false);
    	}
    }
    
    /**
     * Returns true as soon as any network reports CONNECTED; a missing service or network list
     * gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
    	boolean available = false;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return available;
		}
		NetworkInfo[] info = manager.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return available;
    }
    
}
