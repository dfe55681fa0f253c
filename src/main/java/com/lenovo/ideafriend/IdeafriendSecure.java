/*
 * Static entry points for block-list and allow-list operations; each call picks a backend.
 * SpamBlockerSuperHelper is used when the feature adapter reports spam blocker support. Otherwise
 * the LenovoSecure local store is used when SUPPORT_ZENDEREN, blacklist support and voice
 * capability all hold. The spam blocker is checked first, so it wins when both are available; with
 * neither, each method returns its default, 0 or false, without any store call. The local store is
 * called once per number, and only the spam blocker path handles the allow list and the
 * existing-number list.
 */
package com.lenovo.ideafriend;

import android.content.Context;
import android.util.Log;

import com.lenovo.ideafriend.adapter.IdeafriendAdapterManager;
import com.lenovo.ideafriend.contacts.util.PhoneCapabilityTester;
import com.lenovo.ideafriend.spamblocker.SpamBlockerSuperHelper;
import com.zenderen.antiInterface.LenovoSecure;

import java.util.ArrayList;

public class IdeafriendSecure {

	public static int insertToBlack(Context context, int type, ArrayList<String> number) {
		Log.v("IdeafriendSecure","insertToBlack type="
				+type+";number="+number);

		// Stays 0 when no backend applies, or when every local insert returns 1 or 3. Example:
		// local codes 3 then 2 give 1, because one entry succeeded.
		int result = 0;
		if(isSupportSpamBlocker(context)){
			result =SpamBlockerSuperHelper.addToBlacklist(context, type, number);
		}else if(isSupportLocalZenderen()){
			// The local store takes one number per call, so the list is sent entry by entry;
			// any code but 1 (failed) and 3 (forbidden) counts as success.
			for(int i = 0; i<number.size(); i++){
				Log.v("IdeafriendSecure","isInLocalBlack type="
						+type+";number="+number.get(i));
				int resultTmp = LenovoSecure.insertToBlack(context, type, number.get(i));
		        if (resultTmp!=1 && resultTmp!=3){
		        	result = 1;
		        }
			}
		}
		
        Log.v("IdeafriendSecure","insertToBlack result="+result);
		return result;
	}
	
	/**
	 * The spam blocker receives both lists to add or remove. The local path only inserts the
	 * entries of number, exactly as insertToBlack does.
	 */
	public static int insertOrRemoveFromBlack(Context context, int type, ArrayList<String> number, ArrayList<String> existNmubers) {
		Log.v("IdeafriendSecure"," insertOrRemoveFromBlack type="
				+type+";number="+number + "; existNmubers=" + existNmubers);

		int result = 0;
		if(isSupportSpamBlocker(context)){
			result =SpamBlockerSuperHelper.addOrRemoveFromBlacklist(context, type, number, existNmubers);
		}else if(isSupportLocalZenderen()){
			for(int i = 0; i<number.size(); i++){
				Log.v("IdeafriendSecure","isInLocalBlack type="
						+type+";number="+number.get(i));
				int resultTmp = LenovoSecure.insertToBlack(context, type, number.get(i));
		        if (resultTmp!=1 && resultTmp!=3){
		        	result = 1;
		        }
			}
		}
		
        Log.v("IdeafriendSecure","insertToBlack result="+result);
		return result;
	}

	/**
	 * Same as insertToBlack except that the spam blocker path calls its action-mode variant; the
	 * local path is identical.
	 */
	public static int insertToBlackForActionMode(Context context, int type, ArrayList<String> number) {
		Log.v("IdeafriendSecure","insertToBlack type="
				+type+";number="+number);

		int result = 0;
		if(isSupportSpamBlocker(context)){
			result =SpamBlockerSuperHelper.addToBlacklistForActionMode(context, type, number);
		}else if(isSupportLocalZenderen()){
			for(int i = 0; i<number.size(); i++){
				Log.v("IdeafriendSecure","isInLocalBlack type="
						+type+";number="+number.get(i));
				int resultTmp = LenovoSecure.insertToBlack(context, type, number.get(i));
		        if (resultTmp!=1 && resultTmp!=3){
		        	result = 1;
		        }
			}
		}

		Log.v("IdeafriendSecure","insertToBlack result="+result);
		return result;
	}

	/**
	 * The allow list exists only on the spam blocker, so without it the result is 0.
	 */
	public static int insertOrRemoveFromWhite(Context context, ArrayList<String> number, ArrayList<String> existNmubers) {
		Log.v("IdeafriendSecure"," insertOrRemoveFromWhite number="+number + " , existNmubers = " + existNmubers);

		int result = 0;
		if(isSupportSpamBlocker(context)){
			result =SpamBlockerSuperHelper.addOrRemoveFromWhitelist(context, number, existNmubers);
		}
		
        Log.v("IdeafriendSecure","insertToWhite result="+result);
		return result;
	}	

	public static boolean delFromBlack(Context context, ArrayList<String> number) {
        Log.v("IdeafriendSecure","delFromBlack number="+number);

		// True if at least one local deletion succeeds. Example: results false then true give
		// true.
		boolean result = false;
		if(isSupportSpamBlocker(context)){
			result =SpamBlockerSuperHelper.removeFromBlacklist(context, number);
		}else if(isSupportLocalZenderen()){
			for(int i = 0; i<number.size(); i++){
				Log.v("IdeafriendSecure","delFromBlack number="
						+number.get(i));
				boolean sigleResult = LenovoSecure.delFromBlack(context, number.get(i));
		        if (sigleResult==true){
		        	result = true;
		        }
			}
		}
		
        Log.v("IdeafriendSecure","delFromBlack result="+result);
		return result;
	}	

	public static boolean isInLocalBlack(Context context,int type, String number){
        Log.v("IdeafriendSecure","isInLocalBlack type="
        		+type+";number="+number);
		boolean bIn = false;
		if(isSupportSpamBlocker(context)){
			bIn = SpamBlockerSuperHelper.checkNumberInBlacklist(context, number, type);
		}else if(isSupportLocalZenderen()){
			bIn = LenovoSecure.isExistInBlack(context, number, type);
		}
        Log.v("IdeafriendSecure","isInLocalBlack bIn="+bIn);
		return bIn;
	}

	/**
	 * True if either backend is available, then forced to false unless the device is a phone or
	 * has an SMS intent registered.
	 */
	public static boolean isSupportZenderen(Context context){
		boolean result = IdeafriendAdapterManager.getFeatureAdapter().isSpamBlockerSupported(context);
		if(!result){
			result = IdeaFriendAppFeatrue.SUPPORT_ZENDEREN && 
					IdeafriendAdapterManager.getFeatureAdapter().isBlackListSupported() && 
					IdeafriendAdapterManager.getFeatureAdapter().isVoiceCapable();
			}

        if (!(PhoneCapabilityTester.isPhone(context) || PhoneCapabilityTester.isSmsIntentRegistered(context))) {
        	result = false;
        }
		return result;
	}
	
	public static boolean isSupportSpamBlocker(Context context){
		return IdeafriendAdapterManager.getFeatureAdapter().isSpamBlockerSupported(context);
	}
	
	public static boolean isSupportLocalZenderen(){
		// Logged on each check, so every routed call on a device without a spam blocker writes
		// this line.
		boolean bSupportZenderen = IdeaFriendAppFeatrue.SUPPORT_ZENDEREN && 
                IdeafriendAdapterManager.getFeatureAdapter().isBlackListSupported() && 
                IdeafriendAdapterManager.getFeatureAdapter().isVoiceCapable();
        Log.v("IdeafriendSecure","bSupportZenderen="+bSupportZenderen);
        return bSupportZenderen;
	}	
	
}
