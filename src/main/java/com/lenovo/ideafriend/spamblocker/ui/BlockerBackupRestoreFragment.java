/*
 * Backs up and restores the spam blocker's blacklist and whitelist through one XML file,
 * IdeaFriend.cfg, at the root of external storage. Tapping the backup or restore preference opens
 * a confirmation dialog. OK on backup starts BackupTask, which queries both tables and hands the
 * cursors to createBackupXML. OK on restore parses the file on the thread that delivers the click
 * and passes the records to RestoreTask, which writes them through SpamBlockerSuperHelper. Each
 * method rebuilds the file path from the same two fields, and the restore preference's summary is
 * refreshed after a backup to say whether the file exists.
 */
package com.lenovo.ideafriend.spamblocker.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Xml;
import android.widget.Toast;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.spamblocker.SpamBlockerSuperHelper;
import com.lenovo.ideafriend.spamblocker.data.BlackWhiteData;
import com.lenovo.ideafriend.spamblocker.provider.SpamBlockerDBHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class BlockerBackupRestoreFragment extends PreferenceFragment implements DialogInterface.OnCancelListener{

    private final String KEY_PREF_BACKUP = "pref_backup";
    private final String KEY_PREF_RESTORE = "pref_restore";
    private Preference mBackupRestorePreference;
    /**
     * Path of the external storage root plus a trailing slash, computed once per fragment
     * instance; every method joins it with BACKUP_RESTORE_FILE to reach the same file.
     */
    private final String BACKUP_RESTORE_DIR = Environment.getExternalStorageDirectory().getPath() + "/";
    private final String BACKUP_RESTORE_FILE = "IdeaFriend.cfg";
    private Context mContext = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();		
		// getActivity returns null when the fragment is not attached; in that case no preferences
		// are loaded and mBackupRestorePreference stays null.
		if(null != mContext){
			addPreferencesFromResource(R.xml.blocker_backup_restore_prefs);
			initInterceptSetting();
		}
	}

    /**
     * Sets the restore preference's summary to the found or the missing message, depending on
     * whether the backup file exists now. It is called at creation and again after each backup, so
     * the summary follows the file.
     */
    private void initInterceptSetting(){
    	mBackupRestorePreference = findPreference(KEY_PREF_RESTORE);
    	File sdCardDir = new File(BACKUP_RESTORE_DIR);
    	File newXmlFile = new File(sdCardDir, BACKUP_RESTORE_FILE);
    	if(newXmlFile.exists()){
    		mBackupRestorePreference.setSummary(getString(R.string.read_backup_file, BACKUP_RESTORE_FILE));
    	}else{
    		mBackupRestorePreference.setSummary(getString(R.string.no_backup_file, BACKUP_RESTORE_FILE));
    	}
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		String key = preference.getKey();
		// Any exception from either start method ends in the not-supported toast instead of
		// propagating, and so does a null key reaching equalsIgnoreCase.
		try {
			if (key.equalsIgnoreCase(KEY_PREF_BACKUP)) {
				startBackup();
			} else if (key.equalsIgnoreCase(KEY_PREF_RESTORE)) {
				startRestore();
			}
		} catch (Exception e) {
			showUnsupportToast();
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    void showUnsupportToast() {
        Toast.makeText(
                mContext,
                R.string.not_supported_now,
                Toast.LENGTH_SHORT).show();
    }
    
    private void startRestore() {
    	File sdCardDir = new File(BACKUP_RESTORE_DIR);
    	File newXmlFile = new File(sdCardDir, BACKUP_RESTORE_FILE);
    	// Without the file no dialog is shown; the user only gets a toast naming the missing file.
    	if(newXmlFile.exists()){
            DialogInterface.OnClickListener click = new ImportConfirmationListener();
            new AlertDialog.Builder(mContext).setTitle(R.string.err_title).setMessage(
                    getString(R.string.warn_restore)).setPositiveButton(
                    android.R.string.ok, click).setNegativeButton(android.R.string.cancel, click)
                    .setOnCancelListener(this).create().show();
    		
    	}else{
    		Toast.makeText(mContext, getString(R.string.file_not_exit, BACKUP_RESTORE_FILE), Toast.LENGTH_LONG).show();
    	}
	}

    private class ImportConfirmationListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            // BUTTON1 is the positive (OK) button and BUTTON2 the negative (Cancel) one, matching
            // the buttons set in startRestore.
            if (which == DialogInterface.BUTTON1) {
            	restore();
            } else if (which == DialogInterface.BUTTON2) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Reads every BlackList and WhiteList start tag into a record and ignores all other tags, then
     * hands the whole list on at once.
     */
    void restore() {
         File sdCardDir = new File(BACKUP_RESTORE_DIR);
         File saveFile = new File(sdCardDir, BACKUP_RESTORE_FILE);
         
         ArrayList<BlackWhiteData> backupData = new ArrayList<BlackWhiteData>();

         try {
             InputStream is = new FileInputStream(saveFile);
             XmlPullParser xpp = Xml.newPullParser();
             xpp.setInput(is, "UTF-8");

             int eventType = xpp.getEventType();
             while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                        if (xpp.getName().equals("BlackList")) {
                        	 BlackWhiteData record = new BlackWhiteData();
                                  // Attributes are read by position, so they must follow the
                                  // column order createBackupXML wrote after dropping
                                  // formalized_number. A BlackList tag takes its name from index
                                  // 1, its number from index 2 and its block type from index 4; a
                                  // WhiteList tag takes only the first two.
                                  record.itemName = xpp.getAttributeValue(1);
                                  record.itemNumber = xpp.getAttributeValue(2);
                                  record.blockType = Integer.valueOf(xpp.getAttributeValue(4));
                                  record.isBlack = true;
                                  backupData.add(record);
                         } else if(xpp.getName().equals("WhiteList")){
                        	 BlackWhiteData record = new BlackWhiteData();
                                  record.itemName = xpp.getAttributeValue(1);
                                  record.itemNumber = xpp.getAttributeValue(2);
                                  record.isBlack = false;
                                  backupData.add(record);
                         }
                         break;
                       default:
                         break;
               }
               eventType = xpp.next();
             }

             // A file with no BlackList or WhiteList tags reaches here with zero records and only
             // shows the no-data toast, leaving the stored lists untouched.
             if(backupData.size() > 0){
            	 doRestoreAction(backupData);
             }else{
            	 Toast.makeText(mContext, getString(R.string.xml_data_null), Toast.LENGTH_LONG).show();
             }
           } catch (XmlPullParserException e) {
                   e.printStackTrace();
                   Toast.makeText(mContext, getString(R.string.xml_file_error), Toast.LENGTH_LONG).show();
           } catch (IOException e) {
                  e.printStackTrace();
           }

          }

    private void doRestoreAction(ArrayList<BlackWhiteData> backupData){
    	new RestoreTask(mContext, backupData).execute();
    }

    /**
     * Writes the parsed records off the UI thread. Its own mContext shadows the fragment's field
     * but is given the same context.
     */
    private class RestoreTask extends AsyncTask<Void, Void, Integer> {
    	ArrayList<BlackWhiteData> data;
    	private Context mContext;
    	public RestoreTask(Context context, ArrayList<BlackWhiteData> backupData){
    		mContext = context;
    		data = backupData;
    	}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// result is never changed, so onPostExecute shows the success toast once
			// fillBlackWhiteList returns.
			int result = 0;
	    	SpamBlockerSuperHelper.fillBlackWhiteList(mContext, data);
	    	return result;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if(result == 0){
				Toast.makeText(mContext, R.string.restore_success_toast, Toast.LENGTH_SHORT).show();
			}
		}
	}

    /**
     * Only asks for confirmation; the backup itself runs in BackupTask when OK is pressed.
     */
    void startBackup() {
        DialogInterface.OnClickListener click = new ExportConfirmationListener();
        new AlertDialog.Builder(mContext).setTitle(R.string.err_title).setMessage(
                getString(R.string.warn_backup, BACKUP_RESTORE_FILE)).setPositiveButton(
                android.R.string.ok, click).setNegativeButton(android.R.string.cancel, click)
                .setOnCancelListener(this).create().show();
    }

    private class ExportConfirmationListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON1) {
            	new BackupTask(mContext).execute();
            } else if (which == DialogInterface.BUTTON2) {
                dialog.dismiss();
            }
        }
    }

    private class BackupTask extends AsyncTask<Void, Void, Integer> {

		private Context mContext;
		public BackupTask(Context context){
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int result = 0;
			// Both queries take every row of their table, using the projections
			// BlackWhiteListFragment uses; createBackupXML closes both cursors.
			Cursor blackCursor = mContext.getContentResolver().query(
					SpamBlockerDBHelper.SpamBlockerDatabase.TableBlacklist.TABLE_URI,
					BlackWhiteListFragment.BlackWhiteQuery.BLACK_FILTER_PROJECTION,
					null,
					null,
					null);
			Cursor whiteCursor = mContext.getContentResolver().query(
					SpamBlockerDBHelper.SpamBlockerDatabase.TableWhitelist.TABLE_URI,
					BlackWhiteListFragment.BlackWhiteQuery.WHITE_FILTER_PROJECTION,
					null,
					null,
					null);
			createBackupXML(blackCursor, whiteCursor);
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if(result == 0){
				Toast.makeText(mContext, R.string.create_backup_file_success, Toast.LENGTH_SHORT).show();
				// Runs on the UI thread and refreshes the outer fragment's restore summary, now
				// that the file should exist.
				initInterceptSetting();
			}
		}
	}

    /**
     * Replaces the backup file with an IdeaFriend root holding one BlackWhiteList element. Under
     * it, each blacklist row becomes a BlackList tag and each whitelist row a WhiteList tag, with
     * one attribute named after each column.
     */
    public void createBackupXML(Cursor blackCursor, Cursor whiteCursor){

    	File sdCardDir = new File(BACKUP_RESTORE_DIR);
    	File newXmlFile = new File(sdCardDir, BACKUP_RESTORE_FILE);
    	try {
    		// Stays true when there is no old file; if deleting an old file fails it turns false
    		// and nothing is written.
    		boolean isFileExists = true;
    		if(newXmlFile.exists()){
    			isFileExists = newXmlFile.delete();
    		}
    		if(isFileExists && newXmlFile.createNewFile()){
                FileOutputStream fileos= new FileOutputStream(newXmlFile);
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(fileos, "UTF-8");
                serializer.startDocument("UTF-8", null);
                serializer.startTag(null, "IdeaFriend");
                serializer.startTag(null, "BlackWhiteList");

                int rowCount = blackCursor.getCount();
                int colCount = blackCursor.getColumnCount();

                if (rowCount > 0) {
                	blackCursor.moveToFirst();
                    for (int i = 0; i < rowCount; i++) {
                    	blackCursor.moveToPosition(i);
                    	serializer.startTag(null, "BlackList");
                        for (int j = 0; j < colCount; j++) {
                        	// formalized_number is left out, so a row of five columns gives a tag
                        	// with four attributes; this shift sets the positions that restore
                        	// reads.
                        	if(blackCursor.getColumnName(j).equals("formalized_number")){
                          	  continue;
                        	}
                          String value = blackCursor.getString(j);
                          // Null column values are written as empty attribute values.
                          serializer.attribute(null, blackCursor.getColumnName(j), value == null ? "" : value);
                        }
                          serializer.endTag(null, "BlackList");
                      }
                }

                rowCount = whiteCursor.getCount();
                colCount = whiteCursor.getColumnCount();

                if (rowCount > 0) {
                	whiteCursor.moveToFirst();
                    for (int i = 0; i < rowCount; i++) {
                    	whiteCursor.moveToPosition(i);
                    	serializer.startTag(null, "WhiteList");
                        for (int j = 0; j < colCount; j++) {
                        	if(whiteCursor.getColumnName(j).equals("formalized_number")){
                          	  continue;
                        	}
                          String value = whiteCursor.getString(j);
                          serializer.attribute(null, whiteCursor.getColumnName(j), value == null ? "" : value);
                        }
                          serializer.endTag(null, "WhiteList");
                      }
                }

                  serializer.endTag(null, "BlackWhiteList");
                  serializer.endTag(null, "IdeaFriend");
                  serializer.endDocument();
                  serializer.flush();
                  fileos.close();
    		}
          } catch (IOException e) {
                  e.printStackTrace();
          }finally{
        	  // The cursors are closed whether or not writing succeeded, including when the old
        	  // file could not be deleted.
        	  blackCursor.close();
        	  whiteCursor.close();
          }
    }

    /**
     * Cancelling either confirmation dialog, for example with the back key, just dismisses it.
     */
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
