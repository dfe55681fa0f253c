/*
 * Scores one call by adding a scoreboard insert for each of its rules that match, each tagged with
 * a rule name and a point value. The points are 10 for incoming or missed, 12 for outgoing, 20 for
 * within the last three days, 2 for linked to a contact and 5 for a starred contact. The rules
 * only add operations; nothing is written until the caller applies the list. Each insert carries
 * the number, contact id and call id, so the provider can sum scores per contact or per number.
 * Example: an outgoing call made yesterday to a starred contact adds four rows worth 12 + 20 + 2 +
 * 5 = 39.
 */
package com.lenovo.ideafriend.suggestions.rulechecker;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.Contacts;

import com.lenovo.ideafriend.suggestions.provider.ContactsSuggestionsDBHelper;
import com.lenovo.ideafriend.suggestions.provider.ContactsSuggestionsDBHelper.Suggestions.ContactsScoreboardColumns;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class SuggestionsPhoneRule extends SuggestionsBaseRule {
    protected static final String TAG = SuggestionsPhoneRule.class.getSimpleName();
    // the duration applied by PHONERULE_3_CALLED_RECENT
    private static final long RECENT_DAYS_MILLIS = TimeUnit.DAYS.toMillis(3);
    // Rule of whether the call is incoming or missed
    private boolean checkRule1(ContactData data, ArrayList<ContentProviderOperation> operations,Context context){
        // Any other type value adds nothing from this rule.
        if(data.type == Calls.INCOMING_TYPE || data.type == Calls.MISSED_TYPE){
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsSuggestionsDBHelper.Suggestions.CONTENT_CONTACTS_SCOREBOARD_URI);
            builder.withValue(ContactsScoreboardColumns.CALL_NUMBER, data.number);
            builder.withValue(ContactsScoreboardColumns.CONTACT_ID, data.contacts_id);
            builder.withValue(ContactsScoreboardColumns.CALL_ID, data.callogId);
            builder.withValue(ContactsScoreboardColumns.RULE_TYPE, "PHONERULE_1_NORMAL_CALL");
            builder.withValue(ContactsScoreboardColumns.SCORE, 10);
            operations.add(builder.build());
        }
        return true;
    }
    private boolean checkRule2(ContactData data, ArrayList<ContentProviderOperation> operations,Context context){
        if(data.type == Calls.OUTGOING_TYPE){
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsSuggestionsDBHelper.Suggestions.CONTENT_CONTACTS_SCOREBOARD_URI);
            builder.withValue(ContactsScoreboardColumns.CALL_NUMBER, data.number);
            builder.withValue(ContactsScoreboardColumns.CONTACT_ID, data.contacts_id);
            builder.withValue(ContactsScoreboardColumns.CALL_ID, data.callogId);
            builder.withValue(ContactsScoreboardColumns.RULE_TYPE, "PHONERULE_2_OUTGOING_CALL");
            builder.withValue(ContactsScoreboardColumns.SCORE, 12);
            operations.add(builder.build());
        }
        return true;
    }
    private boolean checkRule3(ContactData data, ArrayList<ContentProviderOperation> operations,Context context){
        // Only a call more than three days old adds nothing; a call exactly three days old still
        // scores, and a future date gives a negative difference and scores too.
        if(System.currentTimeMillis() - data.date > RECENT_DAYS_MILLIS){
            ;
        }else{
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsSuggestionsDBHelper.Suggestions.CONTENT_CONTACTS_SCOREBOARD_URI);
            builder.withValue(ContactsScoreboardColumns.CALL_NUMBER, data.number);
            builder.withValue(ContactsScoreboardColumns.CONTACT_ID, data.contacts_id);
            builder.withValue(ContactsScoreboardColumns.CALL_ID, data.callogId);
            builder.withValue(ContactsScoreboardColumns.RULE_TYPE, "PHONERULE_3_CALLED_RECENT");
            builder.withValue(ContactsScoreboardColumns.SCORE, 20);
            operations.add(builder.build());
        }
       
        
        return true;
    }
    private boolean checkRule4(ContactData data, ArrayList<ContentProviderOperation> operations,Context context){
        // Only ids above 0 are real contacts; the negative ids that ContactData derives from
        // numbers get no points here.
        if(data.contacts_id > 0){
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsSuggestionsDBHelper.Suggestions.CONTENT_CONTACTS_SCOREBOARD_URI);
            builder.withValue(ContactsScoreboardColumns.CALL_NUMBER, data.number);
            builder.withValue(ContactsScoreboardColumns.CONTACT_ID, data.contacts_id);
            builder.withValue(ContactsScoreboardColumns.CALL_ID, data.callogId);
            builder.withValue(ContactsScoreboardColumns.RULE_TYPE, "PHONERULE_4_IS_CONTACT");
            builder.withValue(ContactsScoreboardColumns.SCORE, 2);
            operations.add(builder.build());
        }
        return true;
    }
    private boolean checkRule5(ContactData data, ArrayList<ContentProviderOperation> operations,Context context){
        // The check on the id comes first, so calls with no contact never trigger the starred
        // query.
        if(data.contacts_id > 0 && checkContactsIsStarred(data.contacts_id, context)){
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsSuggestionsDBHelper.Suggestions.CONTENT_CONTACTS_SCOREBOARD_URI);
            builder.withValue(ContactsScoreboardColumns.CALL_NUMBER, data.number);
            builder.withValue(ContactsScoreboardColumns.CONTACT_ID, data.contacts_id);
            builder.withValue(ContactsScoreboardColumns.CALL_ID, data.callogId);
            builder.withValue(ContactsScoreboardColumns.RULE_TYPE, "PHONERULE_5_IS_STARRED");
            builder.withValue(ContactsScoreboardColumns.SCORE, 5);
            operations.add(builder.build());
        }
        return true;
    }
    @Override
    public boolean checkRule(ContactData data, ArrayList<ContentProviderOperation> operations,Context context) {
        boolean isSuccess = true;
        // A null or empty number produces no rows at all. The fixed call order also fixes the
        // order of the operations in the list.
        if(data.number != null && data.number.length() > 0){
            checkRule1(data, operations,context);
            checkRule2(data, operations,context);
            checkRule3(data, operations,context);
            checkRule4(data, operations,context);
            checkRule5(data, operations,context);
        }
        return isSuccess;
    }
    
    private boolean checkContactsIsStarred(long contacts_id,Context context){
        Cursor result =  null;
        boolean isStarred = false;
        try{
            // Counts the contact as starred if a row has both the id and STARRED = 1. Any
            // exception from the query counts as not starred.
            result = context.getContentResolver().query(Contacts.CONTENT_URI, new String[]{Contacts._ID}, Contacts.STARRED+" =1 AND "+Contacts._ID+"="+contacts_id, null, null);
            if(result!=null && result.getCount() > 0){
                isStarred = true;
            }
        }catch(Exception e){
            isStarred = false;
        }finally{
            if(result != null){
                result.close();
            }
        }
        return isStarred;
   }
}
