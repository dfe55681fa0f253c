/*
 * Routes black-list and number-marking requests to one of two backends. Black-list calls run only
 * when isSupportZenderen holds. They then use LenovoSecure when isSupportInterface reports the
 * newer interface, and IdeafriendAdapter.LenovoSecure otherwise. Marking calls need
 * isSupportForSign and use only LenovoSecure. When a feature is unsupported, the call returns
 * false or null without performing the operation.
 */
package com.lenovo.ideafriend.utils;

import android.content.Context;
import android.util.Log;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.ideafriend.IdeaFriendAppFeatrue;
import com.zenderen.antiInterface.ZendeRenExtrance;
import com.zenderen.antiInterface.LenovoSecure;

import java.util.ArrayList;

/**
 * Wrappers around the ZendeRen security service for black-list and number-marking calls. Every call
 * first checks that the feature is supported and otherwise returns false or null.
 */
public class IdeafriendSecure {
    private static final String TAG = "IdeafriendSecure";

    /* define values flags for sms of blacklist function start */
    public static final int TYPE_SMS = 0;
    /**
     * These type values are passed through to the backends unchanged; delFromBlack's fallback path
     * always sends TYPE_BLACK.
     */
    public static final int TYPE_WHITE = 1;
    public static final int TYPE_BLACK = 2;
    public static final int TYPE_ALL = 2;
    public static final int TYPE_CALL = 1;
    public static final int TYPE_NONE = 4;
    /* define values flags for sms of blacklist function end */


   public static final int FLAG_HARASS_SMS_PAGE = 0;
   public static final int FLAG_HARASS_CALL_PAGE = 1;
   public static final int FLAG_BLACK_PAGE = 2;
   public static final int FLAG_ZENDEREN_MAIN = 5;
   public static final int FLAG_PRIVATE_CONTACT = 4;
   public static final int FLAG_PRIVATE_SMS = 10;
   public static final int FLAG_PRIVATE_CALL = 11;
 
   /* define values flags for insert to black list function start */
   public static final int SUCCESS = 0;
   /**
    * insertToBlack treats every code except FAILED and FORBIDDED as success, so a backend result
    * of EXISTED also returns true.
    */
   public static final int FAILED = 1;
   public static final int EXISTED = 2;
   public static final int FORBIDDED = 3;
   /* define values flags for insert to black list function end */
   
   /** 推销定义*/
   public static final int SIGN_TYPE_TUIXIAO = 1;
   /** 房产中介定义*/
   public static final int SIGN_TYPE_FCZJ = 2;
   /** 诈骗定义*/
   public static final int SIGN_TYPE_ZP = 3;
   /** 保险*/
   public static final int SIGN_TYPE_BX = 11;
   /** 理财投资*/
   public static final int SIGN_TYPE_LCTZ = 12;
   /** 售后电话*/
   public static final int SIGN_TYPE_SHOUHOU = 13;
   /** 其他*/
   public static final int SIGN_TYPE_OTHER = 50;
   

    
    public static void startZendeRenPage(Context context, int type){
        Log.v(TAG, "startZendeRenPage type=" + type);
        // Unlike the other calls, this one has no support check; any exception from the launch is
        // only logged, and the caller is not told.
        try {
            ZendeRenExtrance.startZendeRenPage(context, type);
        } catch (Exception e) {
            Log.e(TAG, "not install safecenter apk");
        }
    }
    /** 标记指定电话为某个类型*/
    public static boolean insertToSign(Context context,int stype,final String sphone,int sdata){
   
        Log.v(TAG, "insertToSign =" + stype + ";number=" + sphone);
        boolean result = false;
        // Returns false both when marking is unsupported and when the service reports failure;
        // stype and sdata are forwarded unchanged.
        if (isSupportForSign(context)) {
            boolean resultTmp = LenovoSecure.insertToSign(context,stype,sphone,sdata);
            if (resultTmp) {
                result = true;
            }
        }
        Log.v(TAG, "insertToSign result=" + result);
        return result;    
    }

    /** 删除标记的电话*/
    public static boolean deleteSign(Context context,String sphone){
       Log.v(TAG, "deleteSign:number=" + sphone);
       boolean bRes = false ;
       // Returns false without calling the service when marking is unsupported.
       if (isSupportForSign(context)) {
           bRes = LenovoSecure.delSign(context, sphone);
       }
       return bRes;
       
    }

   public static boolean insertToBlack(final Context context,final int type,final String number){
        Log.v(TAG, "insertToBlack type=" + type + ";number=" + number);
        boolean result = false;
        // Results from both backends are judged by the same FAILED/FORBIDDED rule.
        // isSupportInterface is queried anew on every call rather than cached.
        if (isSupportZenderen()) {
            if (isSupportInterface(context)) {
                int resultTmp = LenovoSecure.insertToBlack(context, type, number);
                if (resultTmp != FAILED && resultTmp != FORBIDDED) {
                    result = true;
                }
            } else {
                int resultTmp = IdeafriendAdapter.LenovoSecure.insertToBlack(context, type, number);
                if (resultTmp != FAILED && resultTmp != FORBIDDED) {
                    result = true;
                }
            }
        }
        Log.v(TAG, "insertToBlack result=" + result);
        return result;
    }
    
    public static boolean insertToBlack(final Context context, final int type, final ArrayList<String> number){
        Log.v(TAG, "insertToBlack type=" + type + ";number=" + number);
        boolean result = false;
        if (isSupportZenderen()) {
            if (isSupportInterface(context)) {
                // Each number is sent even after an earlier failure. The result is true if at
                // least one number was accepted, so an empty list returns false. A null list
                // throws NullPointerException once the support checks pass.
                for (int i=0; i<number.size(); i++) {
                    Log.v(TAG, "isInLocalBlack type=" + type + ";number=" + number.get(i));
                    int resultTmp = LenovoSecure.insertToBlack(context, type, number.get(i));
                    if (resultTmp != FAILED && resultTmp != FORBIDDED) {
                        result = true;
                    }
                }
            } else {
                for (int i=0; i<number.size(); i++) {
                    Log.v(TAG, "isInLocalBlack type=" + type + ";number=" + number.get(i));
                    int resultTmp = IdeafriendAdapter.LenovoSecure.insertToBlack(context, type, number.get(i));
                    if (resultTmp != FAILED && resultTmp != FORBIDDED) {
                        result = true;
                    }
                }
            }
            
        }
        Log.v(TAG, "insertToBlack result=" + result);
        return result;
    }

    public static boolean delFromBlack(final Context context,final String number){
        Log.v(TAG, "delFromBlack number=" + number);
        boolean bDelete = false;
        // Returns false when unsupported, or when the chosen backend reports that nothing was
        // deleted.
        if (isSupportZenderen()) {
            if (isSupportInterface(context)) {
                bDelete = LenovoSecure.delFromBlack(context, number);
            } else {
                // The adapter's delete takes a type and is always given TYPE_BLACK; the newer
                // interface takes the number alone.
                bDelete = IdeafriendAdapter.LenovoSecure.delFromBlack(context, TYPE_BLACK, number);
            }
        }
        Log.v(TAG, "delFromBlack bDelete=" + bDelete);
        return bDelete;
    }
    
    public static boolean delFromBlack(final Context context, final ArrayList<String> number){
        Log.v(TAG, "delFromBlack number=" + number);
        boolean result = false;
        if (isSupportZenderen()) {
            if (isSupportInterface(context)) {
                // Follows the same any-success rule as the list form of insertToBlack: true if at
                // least one number was removed, false for an empty list.
                for (int i=0; i<number.size(); i++) {
                    Log.v(TAG, "delFromBlack number=" + number.get(i));
                    if (LenovoSecure.delFromBlack(context, number.get(i))) {
                        result = true;
                    }
                }
            } else {
                for (int i=0; i<number.size(); i++) {
                    Log.v(TAG, "delFromBlack number=" + number.get(i));
                    if (IdeafriendAdapter.LenovoSecure.delFromBlack(context, TYPE_BLACK, number.get(i))) {
                        result = true;
                    }
                }
            }
            
        }
        Log.v(TAG, "delFromBlack result=" + result);
        return result;
    }

   public static boolean isInLocalBlack(final Context context, final int type,final String number){
        Log.v(TAG, "isInLocalBlack type=" + type + ";number=" + number);
        boolean bIn = false;
        // Uses the same backend choice as insertToBlack, and returns false when unsupported.
        if (isSupportZenderen()) {
            if(isSupportInterface(context)){
                // The two backends take the number and the type in opposite orders.
                bIn = LenovoSecure.isExistInBlack(context, number, type);
            } else {
                bIn = IdeafriendAdapter.LenovoSecure.isInBlack(context, type,number );
            }
        }
        Log.v(TAG, "isInLocalBlack bIn=" + bIn);
        return bIn;
    }
   /**
    * Maps a mark code to a display label. Codes 7 and 8 are matched as literals with no named
    * constant. Every other unlisted code, SIGN_TYPE_OTHER included, gets the last label.
    */
   private static String getDescFromType(int stype) {
        Log.v(TAG, "getDescFromType  stype=" +stype);
        String sign;
        if(stype == SIGN_TYPE_TUIXIAO){
            sign = "<推销>";
        } else if(stype == SIGN_TYPE_FCZJ){
            sign = "<房产中介>";
        } else if(stype == SIGN_TYPE_ZP){
            sign = "<诈骗>";
        } else if(stype == 7){
            sign = "<快递送餐>";
        } else if(stype == 8){
            sign = "<骚扰电话>" ;
        } else if(stype == SIGN_TYPE_BX){
            sign = "<保险>";
        } else if(stype == SIGN_TYPE_LCTZ){
            
            sign = "<理财投资>";
        } else if(stype == SIGN_TYPE_SHOUHOU){
            sign = "<售后>";  
        } else {
            sign = "<其他>";
        }
        return sign;
    }
    
    public static String getCallSign(final Context context, final String number) {
        Log.v(TAG, "getCallSign  number=" +number);
        if (isSupportForSign(context)) {
            String[] sign = LenovoSecure.getCallSign(context,number);
            // The first element holds the mark code as text; for example, {"3"} parses to
            // SIGN_TYPE_ZP and returns its label. A null or empty array, or a null first element,
            // gives null. Non-numeric text throws NumberFormatException from parseInt, which is
            // not caught here.
            if(sign!=null && sign.length>=1 && sign[0]!=null){
                int stype = Integer.parseInt(sign[0]);
                return getDescFromType(stype);
            }
        } 
        return null;
    }
    
    public static boolean isHasSigned(final Context context, final String number) {
        Log.v(TAG, "isHasSigned  number=" + number);
        
        // The service is asked only when isSupportForSign holds; otherwise the result is false.
        return isSupportForSign(context) ? LenovoSecure.isHasSigned(context,number):false;
        
    }
    
    /**
     * 是否支持联想卫士
     */
    public static boolean isSupportZenderen(){
        // All three flags must be set: the app feature switch, the adapter's ZendeRen switch and
        // VOICE_SUPPORT.
        boolean bSupportZenderen = IdeaFriendAppFeatrue.SUPPORT_ZENDEREN  && IdeafriendAdapter.LenovoSecure.ENABLED && IdeafriendAdapter.VOICE_SUPPORT ;
        Log.v(TAG, "bSupportZenderen=" +bSupportZenderen);
        return bSupportZenderen;
    }
    
    /**
     * 判断wiseluck中是否存在新接口
     */
    public static boolean isSupportInterface(final Context context){
        // This check is not gated by isSupportZenderen itself; the black-list methods call it only
        // after that check passes.
        boolean bSupportInterface = LenovoSecure.isSupportInterface(context);
        Log.v(TAG, "bSupportInterface=" +bSupportInterface);
        return bSupportInterface;
    }
    
    /**
     * 判断wiseluck是否支持新接口的标记功能
     */
    public static boolean isSupportForSign(final Context context){
        // The local feature check runs first, so the service is not queried when ZendeRen is turned
        // off.
        return isSupportZenderen() && LenovoSecure.isSupportForSign(context) ;
    }
}
