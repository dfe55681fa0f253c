/*
 * Tests whether the device configuration's language is English or Chinese by comparing its
 * language code, ignoring case, with that of a reference Locale. A null context is logged and
 * yields false, as does an empty language code. The region is ignored, so en_GB counts as English
 * and zh_TW counts as Chinese.
 */
package com.lenovo.ideafriend.utils;

import android.content.Context;
import android.util.Log;

import java.util.Locale;

public final class LanguageUtils {
     private static final String TAG = "LanguageUtils";
	
     //判断语言是不是英语
     public static boolean isEnglishLanguage(Context context){
    	 boolean flag = false;
    	 if(context == null){
    		 Log.e(TAG,"isEnglishLanguage,context==null!");
    		 flag = false;
    	 }
    	 else{
    		 Locale locale = context.getResources().getConfiguration().locale; 
    		 String countryOrLanguage = locale.getLanguage();    		 
    		 if((countryOrLanguage!=null)&&(countryOrLanguage.length()>0)){
    			 String theEnglishLanguage = Locale.ENGLISH.getLanguage();//获取英语小语种
    			 if((theEnglishLanguage!=null)&&(theEnglishLanguage.length()>0)){
    				 // Example: a configuration locale of en_US has the language "en", which
    				 // equals Locale.ENGLISH's language, so flag becomes true.
    				 flag = theEnglishLanguage.equalsIgnoreCase(countryOrLanguage);
    			 }
    		 }
    		 
    		 Log.d(TAG,"isEnglishLanguage="+flag);
    	 }
    	 
    	 return flag;
     }
     
     //判断语言是不是中文
     public static boolean isChineseLanguage(Context context){
    	 boolean flag = false;
    	 if(context == null){
    		 Log.e(TAG,"isChineseLanguage,context==null!");
    		 flag = false;
    	 }
    	 else{
    		 Locale locale = context.getResources().getConfiguration().locale;    		
    		 String countryOrLanguage = locale.getLanguage();
    		 if((countryOrLanguage!=null)&&(countryOrLanguage.length() > 0)){
    			 String theChineseLanguage = Locale.CHINESE.getLanguage();//获取中文小语种
    			 String theChinaLanguage = Locale.CHINA.getLanguage();//获取中文小语种
    			 if((theChineseLanguage!=null)&&(theChineseLanguage.length()>0)){
    				 flag = theChineseLanguage.equalsIgnoreCase(countryOrLanguage);
    			 }
    			 // CHINA is compared only when CHINESE did not match.
    			 if(!flag){
    				 if((theChinaLanguage!=null)&&(theChinaLanguage.length()>0)){
        				 flag = theChinaLanguage.equalsIgnoreCase(countryOrLanguage);
        			 }
    			 }
    		 }
    		 
    		 Log.d(TAG,"isChineseLanguage="+flag);
    	 }
    	
    	 
    	 return flag;
     }
}
