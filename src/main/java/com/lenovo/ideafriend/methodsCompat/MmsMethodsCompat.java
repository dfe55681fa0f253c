/*
 * Calls PduPersister's persist, persistPart and updateParts through reflection, so one call works
 * whether the runtime class declares the short signature or a longer one with extra trailing
 * arguments. Each method looks up the short signature first. Only a NoSuchMethodException leads to
 * a second lookup of the longer signature, which is then called with fixed extra values. Every
 * reflection failure is logged under TAG and turned into a null return, so callers get either the
 * resulting Uri or null. The methods share no state and can be called in any order.
 */
package com.lenovo.ideafriend.methodsCompat;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.PduPersister;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class MmsMethodsCompat {
	/**
	 * Log tag for every error message this class writes.
	 */
	public static final String TAG = "MmsMethodsCompat";

	/**
	 * Calls PduPersister.persist via reflection, falling back to the
	 * variant with extra boolean and HashMap arguments.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static Uri persister_persist(PduPersister persister, GenericPdu pdu, Uri msgUri) throws MmsException  {
		// Starts as null, and every catch branch sets it back to null, so the only non-null result
		// is the return value of a successful invoke.
		Uri ret_uri = null;
        try {
    		Class mClass = null;

    		mClass = Class.forName("com.google.android.mms.pdu.PduPersister");
    		{
    			// getMethod needs the exact declared parameter types and finds public methods
    			// only, including inherited ones.
    			Class[] argsClass = new Class[]{GenericPdu.class, Uri.class};

    			Method persistmethod = mClass.getMethod("persist", argsClass);
	            // A null persister raises NullPointerException, which is caught below. Anything
	            // persist itself throws, including MmsException, arrives wrapped in
	            // InvocationTargetException, so it is logged and yields null instead of
	            // propagating.
	            ret_uri = (Uri)persistmethod.invoke(persister, pdu, msgUri);
    			
    		}
        } catch (NoSuchMethodException e) {
        	// Entered only when the two-argument persist is absent, for example on a runtime whose
        	// PduPersister declares just the five-argument form.
        	try {
        		Class mClass = null;

        		mClass = Class.forName("com.google.android.mms.pdu.PduPersister");
        		{
        			// boolean.class is the primitive type, not Boolean.class, so it matches only a
        			// method declared with primitive boolean parameters.
        			Class[] argsClass = new Class[]{GenericPdu.class, Uri.class, boolean.class, boolean.class, HashMap.class};

        			Method persistmethod = mClass.getMethod("persist", argsClass);
    	            // invoke unboxes the autoboxed true and false into the primitive parameters,
    	            // and passes null for the HashMap.
    	            ret_uri = (Uri)persistmethod.invoke(persister, pdu, msgUri, true, false, null);
        		}
	        } catch (Exception e2) {
	        	ret_uri = null;
	            Log.e( TAG, "persister_persist exception");
	            e2.printStackTrace();
	        }    	
        } catch (ClassNotFoundException e) {
        	Log.e( TAG, "persister_persist ClassNotFoundException");
       	 	ret_uri = null;
        } catch (NullPointerException e) {
        	Log.e( TAG, "persister_persist NullPointerException");
       	 	ret_uri = null;
		} catch (IllegalAccessException e) {
			Log.e( TAG, "persister_persist IllegalAccessException");
			ret_uri = null;
		} catch (IllegalArgumentException e) {
			Log.e( TAG, "persister_persist IllegalArgumentException");
			ret_uri = null;
		} catch (java.lang.reflect.InvocationTargetException e) {
			Log.e( TAG, "persister_persist InvocationTargetException");
			ret_uri = null;
		}
        return ret_uri;
    }

	/**
	 * Calls PduPersister.persistPart via reflection, falling back to the
	 * variant with an extra HashMap argument.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static Uri persister_persistPart(PduPersister persister, PduPart part, long mMsgId) throws MmsException {
		Uri ret_uri = null;
        try {
    		Class mClass = null;
    		Class[] argsClass = null;
    		Method persistmethod = null;

    		mClass = Class.forName("com.google.android.mms.pdu.PduPersister");
    		if(mClass != null) {
    			argsClass = new Class[2];
    			argsClass[0] = PduPart.class;
    			// Long.TYPE is primitive long, so the lookup matches persistPart(PduPart, long)
    			// but not a Long overload; mMsgId is boxed for invoke and unboxed again by it.
    			argsClass[1] = Long.TYPE;
    			
    			persistmethod = mClass.getMethod("persistPart", argsClass);
    	        ret_uri = (Uri)persistmethod.invoke(persister, part, mMsgId);
    		}
		} catch (NoSuchMethodException e) {
        	// Reached only when persistPart(PduPart, long) does not exist; it then tries the
        	// three-argument form with a trailing HashMap.
        	try {
        		Class mClass = null;
        		mClass = Class.forName("com.google.android.mms.pdu.PduPersister");

        		if(mClass != null) {
        			Class[] argsClass = new Class[3];
        			argsClass[0] = PduPart.class;
        			argsClass[1] = Long.TYPE;
        			argsClass[2] = HashMap.class;
	    			
	    			Method persistmethod = mClass.getMethod("persistPart", argsClass);
	     	        // Passes null for the HashMap argument, so the target receives no map.
	     	        ret_uri = (Uri)persistmethod.invoke(persister, part, mMsgId, null);
        		}
        	} catch (Exception e2) {
        		ret_uri = null;
	            Log.e( TAG, "persister_updateParts exception");
	            e2.printStackTrace();
	        }    	
        } catch (ClassNotFoundException e) {
        	Log.e( TAG, "persister_persistPart ClassNotFoundException");
       	 	ret_uri = null;
        } catch (NullPointerException e) {
        	Log.e( TAG, "persister_persistPart NullPointerException");
       	 	ret_uri = null;
		} catch (IllegalAccessException e) {
			Log.e( TAG, "persister_persistPart IllegalAccessException");
			ret_uri = null;
		} catch (IllegalArgumentException e) {
			Log.e( TAG, "persister_persistPart IllegalArgumentException");
			ret_uri = null;
		} catch (java.lang.reflect.InvocationTargetException e) {
			Log.e( TAG, "persister_persistPart InvocationTargetException");
			ret_uri = null;
		}
        return ret_uri;
    }

	/**
	 * Calls PduPersister.updateParts via reflection, falling back to the
	 * variant with an extra HashMap argument.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static Uri persister_updateParts(PduPersister persister, Uri msg_uri, PduBody body) throws MmsException {
		Uri ret_uri = null;
        try {
    		Class mClass = null;
    		Class[] argsClass = null;
    		Method persistmethod = null;

    		// Same two-step lookup as above: first updateParts(Uri, PduBody), then the form with a
    		// trailing HashMap.
    		mClass = Class.forName("com.google.android.mms.pdu.PduPersister");
    		if(mClass != null) {
    			argsClass = new Class[2];
    			argsClass[0] = Uri.class;
    			argsClass[1] = PduBody.class;
    			
    			persistmethod = mClass.getMethod("updateParts", argsClass);
    	        // The result is cast to Uri. A return value of any other type raises
    	        // ClassCastException, which none of these catch clauses handle.
    	        ret_uri = (Uri)persistmethod.invoke(persister, msg_uri, body);
    		}
		} catch (NoSuchMethodException e) {
        	try {
        		Class mClass = null;
        		mClass = Class.forName("com.google.android.mms.pdu.PduPersister");

        		if(mClass != null) {
        			Class[] argsClass = new Class[3];
        			argsClass[0] = Uri.class;
        			argsClass[1] = PduBody.class;
        			argsClass[2] = HashMap.class;
	    			
	    			Method persistmethod = mClass.getMethod("updateParts", argsClass);
	     	        // Fallback call with null for the extra HashMap. Failures here are logged by
	     	        // the generic catch below and return null.
	     	        ret_uri = (Uri)persistmethod.invoke(persister, msg_uri, body, null);
        		}
        	} catch (Exception e2) {
        		ret_uri = null;
	            Log.e( TAG, "persister_updateParts exception");
	            e2.printStackTrace();
	        }    	
        } catch (ClassNotFoundException e) {
        	Log.e( TAG, "persister_updateParts ClassNotFoundException");
       	 	ret_uri = null;
        } catch (NullPointerException e) {
        	Log.e( TAG, "persister_updateParts NullPointerException");
       	 	ret_uri = null;
		} catch (IllegalAccessException e) {
			Log.e( TAG, "persister_updateParts IllegalAccessException");
			ret_uri = null;
		} catch (IllegalArgumentException e) {
			Log.e( TAG, "persister_updateParts IllegalArgumentException");
			ret_uri = null;
		} catch (java.lang.reflect.InvocationTargetException e) {
			Log.e( TAG, "persister_updateParts InvocationTargetException");
			ret_uri = null;
		}
        return ret_uri;
    }
}
