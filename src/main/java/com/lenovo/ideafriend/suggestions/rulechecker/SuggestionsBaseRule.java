/*
 * Contract for one scoring rule: given a call, it appends scoreboard insert operations to a shared
 * list and reports a boolean.
 */
package com.lenovo.ideafriend.suggestions.rulechecker;

import android.content.ContentProviderOperation;
import android.content.Context;

import java.util.ArrayList;

public abstract class SuggestionsBaseRule {
    protected static final String TAG = SuggestionsBaseRule.class.getSimpleName(); 
    public abstract boolean checkRule(ContactData data,ArrayList<ContentProviderOperation> operations,Context context);
}
