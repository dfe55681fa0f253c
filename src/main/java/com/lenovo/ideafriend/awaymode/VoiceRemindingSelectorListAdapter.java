/*
 * Renders voice-file rows, each with a radio button for the chosen reminder and an edit icon that
 * opens a dialog to play, rename or delete that file. The list it shows is the one the activity
 * passes to updateFileList, and the adapter changes that list in place. Each change to selection,
 * path or membership updates AwayModeSettings where the selected file is affected, then calls
 * notifyDataSetChanged. One AwayModeMediaPlay instance serves every dialog; playback is stopped
 * when a dialog is dismissed and before a file is deleted.
 */
package com.lenovo.ideafriend.awaymode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

import java.io.File;
import java.util.ArrayList;

public class VoiceRemindingSelectorListAdapter extends BaseAdapter {
	private static final String TAG = "VoiceRemindingSelectorListAdapter";
	
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private Resources mResources = null;
	private ArrayList<VoiceSelectorListItem> mListItems = new ArrayList<VoiceSelectorListItem>();

    /**
     * Rebuilt on each showEditDialog call.
     */
    private AlertDialog.Builder mDialogBuilder = null;
    /**
     * The most recently shown dialog. The edit-icon click checks it to keep only one dialog open,
     * and the dialog buttons use it to dismiss.
     */
    private  AlertDialog mDialog = null;
    private AwayModeSettings mAwayModeSettings = null;
    
    private AwayModeMediaPlay mAwayModeMediaPlay = new AwayModeMediaPlay();
    
	/**
	 * Caches a row's views so a recycled row skips findViewById. The click handler reads the
	 * position from the edit button's tag, not from pos.
	 */
	public final class ViewHolder {
		public RadioButton radioButton;
		public TextView title;
		public ImageView editButton;
		public int pos;
	}
	
	public VoiceRemindingSelectorListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mResources = mContext.getResources();
		mAwayModeSettings = AwayModeSettings.getInstance(context.getApplicationContext());
	}
	
	/**
	 * Replaces the list reference without notifying observers, so the caller must refresh the
	 * view.
	 */
	public void setListItems(ArrayList<VoiceSelectorListItem> list){
		mListItems = list;
	}
	
	public void updateFileList(ArrayList<VoiceSelectorListItem> list){
		Log.d(TAG, "updateFileList ...");
		mListItems = list;
		notifyDataSetChanged();
	}

	/**
	 * Clears every flag and then sets one, so exactly one row is selected afterwards. For example,
	 * selecting 2 in a list of 3 leaves only item 2 marked, saves its path and redraws. Positions
	 * at or beyond the size are ignored.
	 */
	public void updateFileListSelectStatus(int selectedPos){
		if (selectedPos < mListItems.size()){
			for (VoiceSelectorListItem item : mListItems){
				item.setSelectedFlag(false);
			}
			VoiceSelectorListItem item = mListItems.get(selectedPos);
			item.setSelectedFlag(true);
			// save selected voice file in settings
			mAwayModeSettings.setVoiceRemindingFilePath(item.getVoiceFilePath());

			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return mListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = null;
		
		// A position outside the list yields no view.
		if (mListItems == null || position >= mListItems.size())
			return null;
		
		final VoiceSelectorListItem curItem = (VoiceSelectorListItem) getItem(position);
		ViewHolder holder = null;
          
		// The edit listener is attached only when a row is first inflated. Recycled rows keep it,
		// which is why the position travels in the button tag instead of being captured.
		if(convertView == null){
            holder = new ViewHolder();
            
            convertView = mInflater.inflate(R.layout.away_mode_selector_item, null);   
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.radio_button);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.editButton = (ImageView) convertView.findViewById(R.id.iv_eidt);
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
    					// Ignores taps while an edit dialog is already showing.
    					if (mDialog != null && mDialog.isShowing()) {
    						return;
    					}
    					
                        int pos = (Integer) v.getTag();
                        
    					showEditDialog(pos);
                }
            });
            convertView.setTag(holder);
          
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.pos = position;
        // Refreshed on every bind, so a recycled row's edit button opens the item it now shows.
        holder.editButton.setTag(position);
        holder.title.setText(AwayModeUtils.getFileNameWithExt(curItem.getVoiceFilePath()));
        
        if (curItem.isSelected()){
            holder.radioButton.setChecked(true);
        }else {
        	holder.radioButton.setChecked(false);
		}
		
		view = convertView;
		return view;
	}
	
	/**
	 * pos is captured by the button handlers, so they act on the item that was tapped even if the
	 * list is redrawn while the dialog is open.
	 */
	private void showEditDialog(final int pos){
		
		final int mCurPos = pos;
        mDialogBuilder = new AlertDialog.Builder(mContext);
        
        View custonView = mInflater.inflate(R.layout.edit_dialog_layout, null);
        final EditText editText = (EditText) custonView.findViewById(R.id.dialog_edit);
        // The name field is limited through TextLengthFilter, given a limit of 30 and the
        // name-length message resource.
        editText.setFilters(new InputFilter[] {new TextLengthFilter(mContext,30,
        		R.string.voice_file_name_len_limit)});
        
        String filePath = mListItems.get(pos).getVoiceFilePath();
        String displayName = AwayModeUtils.getFileNameNoExt(
                                AwayModeUtils.getFileNameWithExt(filePath));
        editText.setText(displayName);
        // Select-all-on-focus lets typing replace the whole name; the cursor is first placed at
        // its end.
        editText.setSelectAllOnFocus(true);
        editText.setSelection(displayName.length());

        final ImageView playImageView = (ImageView) custonView.findViewById(R.id.iv_play);
                
        playImageView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	//start playing file
                String filePath = mListItems.get(mCurPos).getVoiceFilePath();
                mAwayModeMediaPlay.startPlaying(filePath);
            }
        });
        
        Button okButton = (Button) custonView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String newFileName = editText.getText().toString();
                editVoiceFileConfirmed(newFileName, mCurPos);
                // Dismissing runs the dismiss listener, which stops any playback.
                mDialog.dismiss();
            }
        });
        
        Button deleteButton = (Button) custonView.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            	deleteVoiceFile(mCurPos);
            	mDialog.dismiss();
            }
        });
        
        Button cancelButton = (Button) custonView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mDialog.dismiss();
            }
        });
        
        mDialog = mDialogBuilder.setTitle(R.string.voice_file_name_edit)
                                .setView(custonView).create();
        
        // Covers every way the dialog can close (buttons, back key, outside touch), so no clip
        // keeps playing afterwards.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
	            //stop play file after dialog dismiss
	            mAwayModeMediaPlay.stopPlaying();
			}
		});
		
        // Clearing these flags lets the EditText take focus and input-method input. Together with
        // SOFT_INPUT_STATE_VISIBLE, the keyboard opens with the dialog; both must be set before
        // show.
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        		| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mDialog.getWindow().setSoftInputMode(
        		WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mDialog.show();
	}
	
    /**
     * An empty name is ignored. The new path keeps the folder and the original extension: renaming
     * "/dir/a.amr" to "b" gives "/dir/b.amr". The item, the saved setting (only if the item is
     * selected) and the media database row are then pointed at the new path before the list
     * redraws.
     */
    private void editVoiceFileConfirmed(String newFileName, int itemPos) {
        if (newFileName == null || newFileName.isEmpty())
            return;
        
        VoiceSelectorListItem item = mListItems.get(itemPos);
        String orgPath = item.getVoiceFilePath();
        String orgFileName = AwayModeUtils.getFileNameWithExt(orgPath);
        if (orgFileName.equalsIgnoreCase(newFileName)) {
            Log.i(TAG,"voice file name not change...");
            return;
        }
            
        String fileExt = AwayModeUtils.getFileNameExt(orgPath);
        File sourceFile = new File(orgPath);
        String destPath = sourceFile.getParent() + File.separator + newFileName +
                                                    "." + fileExt;

        try {
            sourceFile.renameTo(new File(destPath));
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        item.setVoiceFilePath(destPath);
        if (item.isSelected())
            mAwayModeSettings.setVoiceRemindingFilePath(destPath);
        
        //change media DB record
        AwayModeUtils.updateMediaDB(mContext, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
                orgPath, destPath);
        
        notifyDataSetChanged();
        
    }
    
    /**
     * Playback is stopped before the file is removed. The file, its media database row and the
     * list entry are then deleted; because the list is shared, the activity's list shrinks too. If
     * the deleted item was selected, the first remaining item takes over and is saved. If none
     * remain, the saved path is set to "".
     */
    private void deleteVoiceFile(int itemPos){
    	
        //stop play file before delete voice file
        mAwayModeMediaPlay.stopPlaying();
    	
        VoiceSelectorListItem item = mListItems.get(itemPos);
        String orgPath = item.getVoiceFilePath();
        File sourceFile = new File(orgPath);
        sourceFile.delete();
        
        // delete from media database
        AwayModeUtils.deleteMediaDBFile(mContext, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
        		orgPath);
        
        mListItems.remove(itemPos);
        
        if (item.isSelected()){
        	if (mListItems.size() > 0){
        		VoiceSelectorListItem listItem = mListItems.get(0);
        		listItem.setSelectedFlag(true);
    			// save selected voice file in settings
    			mAwayModeSettings.setVoiceRemindingFilePath(listItem.getVoiceFilePath());    			
        	}else {
				//no file exist,clear it
        		mAwayModeSettings.setVoiceRemindingFilePath("");
			}
        }

		notifyDataSetChanged();
    }

}
