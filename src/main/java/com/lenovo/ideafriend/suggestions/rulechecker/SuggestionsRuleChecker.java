/*
 * Runs every rule in the pool over one call, and each rule appends scoreboard inserts to the
 * caller's operation list. The pool holds only SuggestionsPhoneRule, added once when the class
 * loads. Null data is logged and skipped.
 */
package com.lenovo.ideafriend.suggestions.rulechecker;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class SuggestionsRuleChecker {
    private static final String TAG = SuggestionsRuleChecker.class.getSimpleName();
    private static ArrayList<SuggestionsBaseRule> rulesPool = new ArrayList<SuggestionsBaseRule>();
    static{
        rulesPool.add(new SuggestionsPhoneRule());
    }
    public static void checkRules(ContactData data, ArrayList<ContentProviderOperation> operations,Context context){
        if(data == null){
            Log.d(TAG,"ContactInfo is null, ignore.");
            return;
        }
        // Rule results are ignored, and the pool's order decides the order in which operations are
        // appended.
        for(SuggestionsBaseRule rule:rulesPool){
            rule.checkRule(data, operations,context);
        }
    }
}
