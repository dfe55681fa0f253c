/*
 * Suggests a contact name from message text. getSuggestedName takes the word that follows a fixed
 * two-character Chinese prefix. If there is none, it falls back to the given display name, and
 * then to the last three non-digit characters of the text. getSuggestedNameByThreadId, given a
 * positive thread id, first gathers the oldest LIMIT inbox bodies of that thread and runs the same
 * logic on them.
 */
package com.lenovo.ideafriend.mms.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextParserUtils {
	
	private static final String TAG = "TextParserUtils";
	/**
	 * Upper bound on inbox messages read per thread, applied through the sort-order string.
	 */
	private static final int LIMIT = 2;

	public static String getSuggestedName(String originString, String displayName) {
		try {
			if(TextUtils.isEmpty(originString)){
				return "";
			}
			// Group 2 captures the word characters after the prefix, and one character from the
			// terminator class must follow them.
			String regEx = "(我是)(\\w+)[\\s|','|'，'|';'|'；'|'。']";
			Pattern pat = Pattern.compile(regEx);
			// A trailing space is added so that a name at the very end of the text still has the
			// required terminator.
			Matcher mat = pat.matcher(originString+" ");  
			String name = "";
 			
			// Each match overwrites name, so the last occurrence in the text wins.
			while (mat.find()){
				name = mat.group(2);  
			}
 			
			Log.e(TAG, "getSuggestedName, string="+originString+", name="+displayName+", name="+name);
			
			if(TextUtils.isEmpty(name)){
				if(!TextUtils.isEmpty(displayName)){
					name = displayName;
				}else{
					// Example: for Call 13800 ok with no display name, removing digits leaves Call
					// ok and the result is its last three characters, a space followed by ok.
					name = getLastThreeChars(originString);
				}
			}
			
			Log.v(TAG, "getSuggestedContactName, final name="+name);
			return name;
		} catch (Exception e) {
			// Any exception gives an empty string, the same result as empty input.
			Log.e(TAG, "exception,e="+ e.toString());
			e.printStackTrace();
			return "";
		}
	}
	
	private static String getLastThreeChars(String originString){
		StringBuffer sb = new StringBuffer(originString);
 		
		String regEx = "\\d{1,}";
		Pattern pat = Pattern.compile(regEx);
		Matcher mat = pat.matcher(sb);  
		
		// reset(sb) restarts the scan on the shortened buffer after each removal, because deleting
		// shifts the remaining offsets.
		while (mat.find()){
			sb.replace(mat.start(), mat.end(), "");
			mat.reset(sb);
		}
		
		// Strings of three or fewer characters are returned whole.
		return sb.length() > 3 ? sb.substring(sb.length()-3, sb.length()) : sb.toString();
	}
	
	public static String getSuggestedNameByThreadId(Context context, long threadId, String originString, String displayName){
 		Log.e(TAG, "getSuggestedNameByThreadId, thread="+threadId+", name="+displayName);

		Cursor cur = null;
		StringBuffer body = new StringBuffer();
		// A zero or negative id skips the database and parses originString directly.
		if(threadId > 0){
			try {
				ContentResolver cr = context.getContentResolver();
				// Oldest first; LIMIT is appended to the sort order, so at most two bodies are
				// read.
				cur = cr.query(Uri.parse("content://sms/inbox"), new String[] {
						"body" }, "thread_id=" + threadId,
						null, "date asc limit " + LIMIT);
				if(cur!=null){
					for(int i = 0; i < cur.getCount(); i++){
						cur.moveToNext();
						// Bodies are joined with spaces, which also gives the name pattern a
						// terminator between messages.
						body.append(cur.getString(0)+" ");
					}
				}
			} catch (Exception e) {
			} finally{
				if (cur != null) {
					cur.close();
				}
			}
			
			// If the query fails or finds nothing, body is empty and getSuggestedName returns an
			// empty string; it does not fall back to originString or the display name.
			return getSuggestedName(body.toString(), displayName);
		}else{
			return getSuggestedName(originString, displayName);
		}
	}
}
