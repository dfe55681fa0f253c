/*
 * Lists the .amr files in the default voice-reminding folder, marks the one saved in
 * AwayModeSettings as selected, and lets the user add new recordings. onCreate wires the list to
 * VoiceRemindingSelectorListAdapter and loads the folder through updateVoiceFileList. The add
 * button starts a recorder for a result. onActivityResult passes the returned URI to
 * MoveRecordTask, which moves the file into the folder off the UI thread and then rescans it on
 * the UI thread. The activity and the adapter share one item list; the adapter changes selections
 * and writes them to the settings.
 */
package com.lenovo.ideafriend.awaymode;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;
import com.lenovo.ideafriend.mms.lenovo.soundrecorder.SoundRecorder;
import com.lenovo.ideafriend.utils.StaticUtility1;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements OnItemClickListener so that row taps on mListView reach onItemClick.
 */
public class VoiceRemindingSelectorActivity extends LenovoReaperActivity implements AdapterView.OnItemClickListener{
	private static final String TAG = "VoiceRemindingSelectorActivity";

    private ListView mListView = null;
    private ImageView mAddVoiceButton = null;
    
    /**
     * After the first scan, the adapter holds this same list object, because updateFileList stores
     * the reference it is given. Rows deleted in the adapter therefore also leave this list, and
     * onItemClick can index it by adapter position.
     */
    private ArrayList<VoiceSelectorListItem> mFileList = new ArrayList<VoiceSelectorListItem>();
    private VoiceRemindingSelectorListAdapter mVRListAdapter = null;
    
    private AwayModeSettings mAwayModeSettings = null;
    
    /**
     * 300 * 1024 = 307200 bytes, passed to the recorder as EXTRA_MAX_BYTES.
     */
    private static final long VOICE_RECODER_FILE_SIZE_LIMIT = 300*1024;
    
    @Override                                                                                                                               
	protected void onCreate(Bundle savedInstanceState) {   
		super.onCreate(savedInstanceState);
        setContentView(R.layout.away_mode_selector_layout);
        
        mAwayModeSettings = AwayModeSettings.getInstance(getApplicationContext());
        
        mListView = (ListView) findViewById(R.id.file_list);

        mAddVoiceButton = (ImageView) findViewById(R.id.away_mode_iv_add);
        
        mListView.setEmptyView(findViewById(R.id.ll_empty_view));  
        mListView.setOnItemClickListener(this);
        
        mVRListAdapter = new VoiceRemindingSelectorListAdapter(this);
        mListView.setAdapter(mVRListAdapter);
        
        mAddVoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Asks for audio/amr content. The target component is chosen by checking three
				// recorder packages in a fixed order, and the app's own SoundRecorder is used when
				// none is installed.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("audio/amr");
				if (StaticUtility1.isPackageInstalled(getApplicationContext(), "com.lenovo.recorder")) {
					intent.setClassName("com.lenovo.recorder",
							"com.lenovo.recorder.SoundRecorder");
				} else if (StaticUtility1.isPackageInstalled(
						getApplicationContext(), "com.lenovo.soundrecorder")) {
					intent.setClassName("com.lenovo.soundrecorder",
							"com.lenovo.soundrecorder.SoundRecorder");
				} else if (StaticUtility1.isPackageInstalled(getApplicationContext(),
                        "com.android.soundrecorder")) {
                    intent.setClassName("com.android.soundrecorder",
                                    "com.android.soundrecorder.SoundRecorder");
                } else {
					intent.setClass(getApplicationContext(), SoundRecorder.class);
				}
				intent.putExtra(MediaStore.Audio.Media.EXTRA_MAX_BYTES, VOICE_RECODER_FILE_SIZE_LIMIT);
				StaticUtility1.setActivityIntentInternalComponent(getApplicationContext(),intent);
				try {
					// The request code must match the check in onActivityResult or the recording
					// is never moved into the list.
					startActivityForResult(intent,
							AwayModeGlobalVariable.REQUEST_AWAY_MODE_ADD_VOICE_ID);
				} catch (ActivityNotFoundException e) {
					// Reached when the chosen component cannot be resolved, for example when a
					// detected package lacks that activity.
					Toast.makeText(getApplicationContext(),
							R.string.away_mode_recorder_not_found, Toast.LENGTH_LONG)
							.show();
				}
            }
        }); 
        
        // Fills the list from disk before the user can interact with it.
        updateVoiceFileList(AwayModeGlobalVariable.VOICE_REMINDING_DEFAUTL_PATH);

	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only a successful result for this request is handled; cancelled recordings and other
        // request codes are ignored.
        if (requestCode == AwayModeGlobalVariable.REQUEST_AWAY_MODE_ADD_VOICE_ID
                && resultCode == RESULT_OK) {
        	Uri audioUri = data.getData();
            Log.i(TAG,"record uri="+audioUri);
            // Moving the file is disk and content-provider work, so it runs in an AsyncTask rather
            // than here.
            startMoveRecordTask(audioUri);            
        }
            
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Rebuilds mFileList from the files in path. The list is cleared in place rather than
     * replaced, so the adapter's reference to it stays valid. A null or empty path, or a missing
     * folder, returns early and leaves the list empty.
     */
    private void updateVoiceFileList(String path){
        Log.i(TAG,"updateVoiceFileList "+ path);
        
        if (mFileList != null)
            mFileList.clear();
        else
            mFileList = new ArrayList<VoiceSelectorListItem>();
        
        if (path == null || path.isEmpty()) {
            return;
        }
            
        File file = new File(path);
        if (!file.exists())
            return;
        
        // listFiles returns null when the path is not a readable directory; then the adapter is
        // not refreshed.
        File[] listFile = file.listFiles();
        if (listFile != null) {                
            boolean isFindSelFile = false;
            // add file to list
            String selVoicePath = mAwayModeSettings.getVoiceRemindingFilePath();                
            for (int i=0; i<listFile.length; i++) {
                file = listFile[i];
                if (file.isHidden() || file.isDirectory())
                    continue;
                
                // The extension match ignores case, so both "a.amr" and "a.AMR" are listed. Hidden
                // files and directories were skipped above.
                if ("amr"
                        .equalsIgnoreCase(AwayModeUtils.getFileNameExt(file
                                .getName()))) {
                    String pathString = file.getAbsolutePath();
                    VoiceSelectorListItem item = new VoiceSelectorListItem();
                    item.setVoiceFilePath(pathString);
                    // mark the voice file saved in settings as selected
                    if (selVoicePath != null
                            && selVoicePath.equalsIgnoreCase(pathString)) {
                        item.setSelectedFlag(true);
                        isFindSelFile = true;
                    }
                    mFileList.add(item);
                }
            }
            
            // If selected voice file not found in the list, 
            // set first item in list as default
            if (!isFindSelFile && mFileList.size() > 0) {                    
                VoiceSelectorListItem item = mFileList.get(0);
                item.setSelectedFlag(true);
                mAwayModeSettings.setVoiceRemindingFilePath(item.getVoiceFilePath());
            }
            
            mVRListAdapter.updateFileList(mFileList);
        }
            
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        
        // position is valid here because the adapter renders this same list.
        VoiceSelectorListItem item = mFileList.get(position);
        
        // Tapping the row that is already selected does nothing. Any other row is made the only
        // selected one and saved by the adapter.
        if (!item.isSelected())
            mVRListAdapter.updateFileListSelectStatus(position);
        
    }
    
    private void startMoveRecordTask(Uri recordUri){
    	Log.w(TAG,"startMoveRecordTask ...");
    	
    	MoveRecordTask moveRecordTask = new MoveRecordTask(recordUri);
    	moveRecordTask.execute();
    }
    
    /**
     * Runs the move on a background thread, then refreshes the list on the UI thread. As an inner
     * class, it uses the activity's content resolver and context.
     */
    private class MoveRecordTask extends AsyncTask<Void, Void, Void> {

    	private Uri mRecordUri = null;
    	
    	MoveRecordTask(Uri recordUri){
    		mRecordUri = recordUri;
    	}
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    	}
    	
    	@Override
    	protected Void doInBackground(Void... params) {
    		moveRecordToVoiceDefaultPath(mRecordUri);
    		return null;
    	}
    	
    	@Override
    	protected void onPostExecute(Void result) {
    		super.onPostExecute(result);
    		
            // Rescans the folder whether or not the move succeeded, so the list always matches
            // what is on disk.
            updateVoiceFileList(AwayModeGlobalVariable.VOICE_REMINDING_DEFAUTL_PATH);
    	}
    	
    	/**
    	 * A null URI does nothing. The folder is created if needed. The destination keeps the
    	 * source file name: a source ".../Recordings/rec1.amr" becomes "<default
    	 * folder>/rec1.amr".
    	 */
    	private void moveRecordToVoiceDefaultPath(final Uri uri){
    		if (uri != null){
    			File file = new File(AwayModeGlobalVariable.VOICE_REMINDING_DEFAUTL_PATH);
    			if (!file.exists()){
    				file.mkdirs();
    			}
    				
                String sourcePath = getRealPathFromURI(uri);
    		    String destPath = AwayModeGlobalVariable.VOICE_REMINDING_DEFAUTL_PATH + File.separator + 
    		    		AwayModeUtils.getFileNameWithExt(sourcePath);
    		    Log.w(TAG,"destPath="+destPath+" sourcePath="+sourcePath);
    		    File sourceF = new File(sourcePath);
    		    try{
    		    	// renameTo returns false instead of throwing when the move fails, for example
    		    	// across file systems. The media database is updated only when the move
    		    	// succeeds.
    		    	if (sourceF.renameTo(new File(destPath))){
                		AwayModeUtils.updateMediaDB(getApplicationContext(), uri, sourcePath, destPath);
    		    	}
    		    }catch(Exception e){
    		    	Log.e(TAG,"moveRecordToVoiceDefaultPath  sourcePath=" + sourcePath + " " +e.getMessage());
    		    }
    		    
            }

    	}

        /**
         * Resolves a content URI to a file path through the DATA column. It returns "" when the
         * query gives no cursor, or when the column does not exist (getColumnIndexOrThrow throws
         * IllegalArgumentException). The cursor is closed in every case.
         */
        private String getRealPathFromURI(Uri contentUri) {
            String[] proj = {MediaStore.Images.Media.DATA};
            String realPath = "";
            Cursor cursor = getContentResolver().query(contentUri, proj, null, null, 
            							null);
            if (cursor != null) {
                try {
                    int column_index = cursor.getColumnIndexOrThrow(
                                            MediaStore.Images.Media.DATA);
                    // An empty cursor leaves realPath as "".
                    if (cursor.moveToFirst()) {
                        realPath = cursor.getString(column_index);
                    }
                 }catch(IllegalArgumentException e){
                	 Log.w(TAG,"getRealPathFromURI no data find in media DB! "+ e.getMessage());
                 } finally {
                     cursor.close();
                 }
            }
            return realPath;
        }

    }

}
