/*
 * Exposes the scoreboard table as a content provider and builds ranked contact suggestions from
 * it. insert, update and delete always act on the scoreboard table whatever URI they get; only
 * query uses the matcher to choose between the raw table and the suggestions view. A suggestions
 * query sums scores per contact, or per number for rows without a contact, keeps the top 15, and
 * looks each one up in the system contacts provider to fill an in-memory cursor laid out as
 * SUGGESTION_QUERY_COLUMNS. applyBatch runs a whole list of operations inside one database
 * transaction, so a set of rule scores is committed together or not at all.
 */
package com.lenovo.ideafriend.suggestions.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;

public class ContactsSuggestionsProvider extends ContentProvider {
    /**
     * The URI_MATCHER registrations repeat this authority as a literal string, so the two must
     * stay equal for queries to match.
     */
    public static final Uri AUTHORITY_URI = Uri
            .parse("content://com.lenovo.ideafriend.provider.suggestions");
    public static final Uri CONTENT_SUGGESTION_URI = Uri.withAppendedPath(
            AUTHORITY_URI, "contacts_suggestions");
    private ContactsSuggestionsDBHelper suggestionDBHelper;
    private static final int SUGGESTIONS_SCOREBOARD = 1000;
    private static final int SUGGESTIONS_CONTACT = 1100;
    /**
     * Eleven columns of the suggestions cursor; every row added in query supplies values in
     * exactly this order, with the call number last. CONTACT_STATUS is listed twice, and the
     * eighth value is filled with null in every row built.
     */
    private static final String[] SUGGESTION_QUERY_COLUMNS = new String[] {
            Contacts._ID,
            Contacts.DISPLAY_NAME,
            Contacts.STARRED,
            Contacts.PHOTO_URI,
            Contacts.LOOKUP_KEY,
            Contacts.CONTACT_PRESENCE,
            Contacts.CONTACT_STATUS,
            Contacts.CONTACT_STATUS,
            // whether the contact is stored on the phone or on the SIM
            "indicate_phone_or_sim_contact",
            "is_sdn_contact",
            CommonDataKinds.Phone.NUMBER};
    /**
     * The same first ten columns, without the number, for the lookup in the system Contacts table;
     * query reads them back by index 0 to 9.
     */
    private static final String[] CONTACTS_QUERY_COLUMNS= new String[] {
        Contacts._ID,
        Contacts.DISPLAY_NAME,
        Contacts.STARRED,
        Contacts.PHOTO_URI,
        Contacts.LOOKUP_KEY,
        Contacts.CONTACT_PRESENCE,
        Contacts.CONTACT_STATUS,
        Contacts.CONTACT_STATUS,
        // whether the contact is stored on the phone or on the SIM
        "indicate_phone_or_sim_contact",
        "is_sdn_contact",
    };
    
    /**
     * A path that is not registered matches NO_MATCH and ends in query's default branch, which
     * throws.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static{
        URI_MATCHER.addURI("com.lenovo.ideafriend.provider.suggestions", "contacts_scoreboard", SUGGESTIONS_SCOREBOARD);
        URI_MATCHER.addURI("com.lenovo.ideafriend.provider.suggestions", "contacts_suggestions", SUGGESTIONS_CONTACT);
    }

    @Override
    public boolean onCreate() {
        if (suggestionDBHelper == null) {
             suggestionDBHelper = ContactsSuggestionsDBHelper.getInstance(getContext());
          }
        return false;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
         // The URI is not examined; selection and selectionArgs apply directly to the scoreboard
         // table.
         SQLiteDatabase db = suggestionDBHelper.getWritableDatabase();
         return db == null ? 0 : db.delete(ContactsSuggestionsDBHelper.Suggestions.Tables.CALL_SCOREBOARD,selection,selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri insertedRowId = null;
        SQLiteDatabase db = suggestionDBHelper.getWritableDatabase();
        if(db != null){
            long id = db.insert(ContactsSuggestionsDBHelper.Suggestions.Tables.CALL_SCOREBOARD, null, values);
            // SQLiteDatabase.insert returns -1 on failure, and rowids start at 1, so a failed
            // insert returns null. For example, rowid 7 gives the caller's URI with "/7" appended.
            if(id > 0){
               insertedRowId =  Uri.withAppendedPath(uri, String.valueOf(id));
           }
        }
        return insertedRowId;
    }
    
    

    @Override
    public Cursor query(Uri uri, String[] projections, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor c = null;
        int match  = URI_MATCHER.match(uri);
        // The writable database is used for reads as well; a null database makes the query return
        // null.
        SQLiteDatabase db = suggestionDBHelper.getWritableDatabase();
        if(db == null) return  null;
        switch(match){
        case SUGGESTIONS_SCOREBOARD:
            // Raw scoreboard access passes the caller's projection, selection and sort order
            // straight through, with no grouping.
            c = db.query(ContactsSuggestionsDBHelper.Suggestions.Tables.CALL_SCOREBOARD, projections, selection, selectionArgs, null,null,sortOrder);
            break;
        case SUGGESTIONS_CONTACT:
            MatrixCursor resultMatrixCursor = new MatrixCursor(SUGGESTION_QUERY_COLUMNS);
            c = resultMatrixCursor;
            // Groups rows by contact, and rows without a contact by number, and ranks the groups
            // by total score, top 15 first. CALL_NUMBER is taken from one row of each group.
            final String RULE_SUGGESTIONS_SQL = "SELECT " + ContactsSuggestionsDBHelper.Suggestions.ContactsScoreboardColumns.CALL_NUMBER+ ","
                                                +ContactsSuggestionsDBHelper.Suggestions.ContactsScoreboardColumns.CONTACT_ID+
                                                " FROM "+ContactsSuggestionsDBHelper.Suggestions.Tables.CALL_SCOREBOARD+
                                                " GROUP BY "+ ContactsSuggestionsDBHelper.Suggestions.ContactsScoreboardColumns.CONTACT_ID+
                                                ", CASE WHEN " + ContactsSuggestionsDBHelper.Suggestions.ContactsScoreboardColumns.CONTACT_ID +
                                                " > 0 THEN NULL ELSE " + ContactsSuggestionsDBHelper.Suggestions.ContactsScoreboardColumns.CALL_NUMBER + " END"+
                                                " ORDER BY SUM(" + ContactsSuggestionsDBHelper.Suggestions.ContactsScoreboardColumns.SCORE+") DESC"+
                                                " LIMIT 15";
            // Example: rows (contact 5, score 10) and (contact 5, score 2) form one group worth
            // 12, while a row for number "555" with contact 0 and score 20 forms its own group, so
            // "555" comes first. Contact ids of 0 or below are grouped by both id and number.
            Cursor rawCursor = db.rawQuery(RULE_SUGGESTIONS_SQL, null);
            // If the raw query fails, the whole query returns null and the partly built matrix
            // cursor is dropped.
            if(rawCursor == null) return  null;
            while(rawCursor.moveToNext()){
              String number = rawCursor.getString(0);
              // A NULL contact_id reads as 0, so such a group is treated as a number-only entry.
              long contact_id  = rawCursor.getLong(1);
              if(contact_id <= 0 ){
                  //add phone number
                  resultMatrixCursor.addRow(new Object[]{0,number,null,null,null,null,null,null,null,null,number});
                  continue;
              }
              // One contacts-provider lookup per group, so at most 15 lookups per suggestions
              // query.
              Cursor tempCursor = getContext().getContentResolver().query(Contacts.CONTENT_URI,CONTACTS_QUERY_COLUMNS,Contacts._ID+"=?", new String[]{String.valueOf(contact_id)},null);
              // If the contact no longer exists, for example because it was deleted after it was
              // scored, the group falls back to a number-only row.
              if(tempCursor!=null && tempCursor.moveToNext()){
                  // Values follow SUGGESTION_QUERY_COLUMNS. The second CONTACT_STATUS slot gets
                  // null, and indices 8 and 9 of the lookup fill the phone-or-SIM and SDN columns.
                  resultMatrixCursor.addRow(new Object[]{tempCursor.getLong(0),
                                                  tempCursor.getString(1),
                                                  tempCursor.getInt(2),
                                                  tempCursor.getString(3),
                                                  tempCursor.getString(4),
                                                  tempCursor.getInt(5),
                                                  tempCursor.getString(6),
                                                  null,
                                                  tempCursor.getInt(8),
                                                  tempCursor.getInt(9),
                                                  number});
              }else{
                  resultMatrixCursor.addRow(new Object[]{0,number,null,null,null,null,null,null,null,null,number});
              }
              
              // The lookup cursor is closed on every iteration, whether or not it yielded a row.
              if(tempCursor!= null){
                  tempCursor.close();
              }
            }
            
            if(rawCursor!=null) rawCursor.close();
            break;
        default:
            throw new UnsupportedOperationException("not support uri="+uri);
        }
        return c;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = suggestionDBHelper.getWritableDatabase();
        // super.applyBatch calls this provider's insert, update and delete one at a time. These
        // use the same helper and therefore the same database, so every write joins this
        // transaction. If any operation throws, setTransactionSuccessful is skipped and
        // endTransaction rolls all of them back.
        db.beginTransaction();
        try{
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        }finally{
            db.endTransaction();
        }
        
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = suggestionDBHelper.getWritableDatabase();
        // As with delete, the URI is ignored and the change applies to the scoreboard table.
        return db == null ? 0 : db.update(ContactsSuggestionsDBHelper.Suggestions.Tables.CALL_SCOREBOARD,values,selection,selectionArgs);
     }

}
