/*
 * Wraps three PduPersister write calls so they work whether the platform class offers the short
 * signatures or longer ones with extra trailing parameters. Each method looks up the short form by
 * reflection, and only a NoSuchMethodException from that lookup switches it to the long form with
 * fixed trailing arguments. Any other exception, including one thrown inside the invoked method
 * and wrapped by reflection, is logged, and the method returns null instead of rethrowing.
 */
package com.lenovo.ideafriend.utils.methodscompat;

import android.annotation.TargetApi;
import android.net.Uri;
import android.util.Log;

import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.PduPersister;

import java.lang.reflect.Method;
import java.util.HashMap;

public class MmsMethodsCompat {
	public static final String TAG = "MmsMethodsCompat";

	/**
	 * Calls PduPersister.persist(GenericPdu, Uri) by reflection, falling back to
	 * persist(GenericPdu, Uri, boolean, boolean, HashMap) when the short form is missing.
	 */
	@TargetApi(16)
	 public static Uri persister_persist(PduPersister pduPersister, GenericPdu pdu, Uri uri) throws MmsException{
		 // Stays null on every failure path, so callers cannot tell a failure from persist itself
		 // returning null.
		 Uri result = null;
		 Class clsTmp = null;
		 try {
			clsTmp = Class.forName("com.google.android.mms.pdu.PduPersister");
			Class[] argsClass = new Class[]{GenericPdu.class, Uri.class};
			Method persistmethod = clsTmp.getMethod("persist",argsClass);
			result = (Uri) persistmethod.invoke(pduPersister, pdu, uri);
		} catch(NoSuchMethodException e) { 
			Class[] argsClass = new Class[]{GenericPdu.class, Uri.class, boolean.class, boolean.class, HashMap.class};
			try {
				Method persistmethod = clsTmp.getMethod("persist",argsClass);
				// The extra boolean and HashMap parameters get the fixed values true, false and
				// null.
				result = (Uri) persistmethod.invoke(pduPersister, pdu, uri, true, false, null);
			} catch (Exception e1) {
				Log.e(TAG, "persister_persist exception");
				e1.printStackTrace();
			}
		} catch (Exception e1) {
			Log.e(TAG, "persister_persist Exception e1 =" + e1);
		}
		 return result;
	 }

	 /**
	  * Calls PduPersister.persistPart(PduPart, long) by reflection, falling back to
	  * persistPart(PduPart, long, HashMap) when the short form is missing.
	  */
	 @TargetApi(17) 
	 public static Uri persister_persistPart(PduPersister pduPersister, PduPart part, long msgId) throws MmsException{
		Uri result = null;
		Class clsTmp = null;
		 try {
			 clsTmp = Class.forName("com.google.android.mms.pdu.PduPersister");
			 // Class.forName either returns a class or throws, so this check is always true.
			 if(clsTmp != null) {
				Class[] argsClass = new Class[]{PduPart.class, long.class};
				Method persistmethod = clsTmp.getMethod("persistPart",argsClass);
				result = (Uri) persistmethod.invoke(pduPersister, part, msgId);
			 }
		} catch(NoSuchMethodException e) { 
			Class[] argsClass = new Class[]{PduPart.class, long.class, HashMap.class};
			try {
				Method persistmethod = clsTmp.getMethod("persistPart",argsClass);
				// Only the trailing HashMap differs from the short call, and it is passed as null.
				result = (Uri) persistmethod.invoke(pduPersister, part, msgId, null);
			} catch (Exception e1) {
				Log.e(TAG, "persister_updateParts exception");
				e1.printStackTrace();
			}
		} catch (Exception e) {
			Log.e(TAG,"persister_persistPart Exception e=" + e);
		}
		 return result;
	 }
	 
	 /**
	  * Calls PduPersister.updateParts(Uri, PduBody) by reflection, falling back to
	  * updateParts(Uri, PduBody, HashMap) when the short form is missing.
	  */
	 @TargetApi(17)
	 public static Uri persister_updateParts(PduPersister pduPersister, Uri uri, PduBody body) throws MmsException{
		 Uri result = null;
		 Class clsTmp = null;
		 try {
			 clsTmp = Class.forName("com.google.android.mms.pdu.PduPersister");
			 if(clsTmp != null) {
				Class[] argsClass = new Class[]{Uri.class, PduBody.class};
				Method persistmethod = clsTmp.getMethod("updateParts",argsClass);
				result = (Uri) persistmethod.invoke(pduPersister, uri, body);
			 }
		} catch(NoSuchMethodException e) {
			Class[] argsClass = new Class[]{Uri.class, PduBody.class, HashMap.class};
			try {
				Method persistmethod = clsTmp.getMethod("updateParts",argsClass);
				// Same pattern as persistPart: the HashMap argument is passed as null and the
				// reflected return value is cast to Uri.
				result = (Uri) persistmethod.invoke(pduPersister, uri, body, null);
			} catch (Exception e1) {
				Log.e(TAG, "persister_updateParts exception");
				e1.printStackTrace();
			}
		} catch (Exception e1) {
			Log.e(TAG, "persister_updateParts Exception e1=" + e1);
		}
		 return result;
	 }
}
