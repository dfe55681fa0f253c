/*
 * Lets the user choose a chat background from three sources: the bundled set in
 * SelectBgFromDefaultActivity, an image picked through MessageUtils.selectImage, or a new camera
 * photo. Album and camera results are passed on to PreviewBackgroundActivity together with the
 * optional "number" extra. When a number is present, an OK result from the bundled set or from the
 * preview closes this screen too; without one it stays open.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.IdeafriendMainActivity;
import com.lenovo.ideafriend.base.activity.LenovoReaperPreferenceActivity;
import com.lenovo.ideafriend.ideaUI.view.ItemViewRes;
import com.lenovo.ideafriend.utils.StaticUtility1;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SetChatBackgroundActivity extends LenovoReaperPreferenceActivity {
    IdeafriendMainActivity mActivity;
    ListView mListView;

    /**
     * Request codes that onActivityResult tells apart; each result path depends on which code
     * started the request.
     */
    private static final int REQUEST_CODE_PHONE = 0;
    private static final int REQUEST_CODE_PHONE_ALBUM = 1;
    private static final int REQUEST_CODE_TAKE_PHOTO = 2;
    private static final int REQUEST_CODE_PREVIEW = 3;

    private Preference mPrefFromPhone;
    private Preference mPrefFromAlbum;
    private Preference mPrefByTakingPhoto;

    private String mNumber;

    /**
     * Camera photos are written under the external storage's DCIM/Camera directory unless the
     * camera chooses the location itself.
     */
    private final File SAVEDIR = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
    /**
     * Target of the last camera request, read back in onActivityResult to build the photo URI. It
     * is kept in saved state so it survives if the activity is recreated while the camera is in
     * front.
     */
    private File mCurrentSavedFile;


    /**
     * SetChatBackgroundActivity provides and sets items for chat background settings.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getActionBar().setDisplayHomeAsUpEnabled(true);
        super.onCreate(savedInstanceState);
        String savedPath = savedInstanceState != null
                ? savedInstanceState.getString("current_saved_file") : null;
        if (savedPath != null) {
            mCurrentSavedFile = new File(savedPath);
        }
        addPreferencesFromResource(R.xml.pref_set_chat_bg);
        mPrefFromPhone = findPreference("pref_choose_from_phone");
        mPrefFromAlbum = findPreference("pref_choose_from_album");
        mPrefByTakingPhoto = findPreference("pref_choose_by_taking");
        Intent intent = getIntent();
        if (intent != null) {
            mNumber = intent.getStringExtra("number");
        }
        // No number means the global background is being edited, which decides the title.
        if(mNumber == null){
            getActionBar().setTitle(R.string.set_current_chat_bg);
        } else {
            getActionBar().setTitle(R.string.set_chat_bg_label);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCurrentSavedFile != null) {
            outState.putString("current_saved_file", mCurrentSavedFile.getAbsolutePath());
        }
    }

    // the preference means one clicked item in the settings list
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference == mPrefFromPhone) {
            selectBgFromPhone();
        } else if (preference == mPrefFromAlbum) {
            selectBgFromPhotoAlbum();
        } else if (preference == mPrefByTakingPhoto) {
            selectBgFromTakingPhoto();
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored before any branch reads data.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_PHONE: //choose bg by system default
                if (resultCode == RESULT_OK && mNumber != null) {
                    finish();
                }
                break;
            case REQUEST_CODE_PHONE_ALBUM: // choose bg by album and go to preview
                startPreviewActivityForResult(data.getData());
                break;
            case REQUEST_CODE_TAKE_PHOTO: //choose bg by taking photo and go to preview
                // On the CMCC MTK platform the photo uri comes back in the result intent.
                if ((IdeafriendAdapter.Operaters.CMCC == IdeafriendAdapter.getOperator())
                        && (IdeafriendAdapter.Platform.MTK == IdeafriendAdapter.getPlatForm())) {
                    final Uri uri = data.getData();
                    startPreviewActivityForResult(uri);
                } else {
                    // On other platforms the photo went to the file named in EXTRA_OUTPUT, so its
                    // URI is rebuilt from mCurrentSavedFile.
                    final Uri uri = Uri.fromFile(mCurrentSavedFile);
                    startPreviewActivityForResult(uri);
                }
                break;
            case REQUEST_CODE_PREVIEW: // choose bg from preview and go to chat meg page
                if (resultCode == RESULT_OK && mNumber != null) {
                    finish();
                }
                break;
        }
    }

    // to make uri to the activity PreviewBackgroundActivity
    private void startPreviewActivityForResult(Uri uri) {
        Intent intent = new Intent(this, PreviewBackgroundActivity.class);
        intent.putExtra("number", mNumber);
        intent.putExtra("image_uri", uri);
        startActivityForResult(intent, REQUEST_CODE_PREVIEW);
    }

    /**
     * Shows itemViewRes in mListView. A row click runs the callback stored in the row view's
     * ViewHolder tag. Any exception there, a missing tag included, is logged and reported with an
     * unsupported-feature toast.
     */
    public void handleAdapter(ArrayList<ItemViewRes> itemViewRes) {
        InfoCategoryAdapter adapter = new InfoCategoryAdapter(this,
                itemViewRes);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int index, long arg3) {
                try {
                    ViewHolder holder = (ViewHolder) view.getTag();
                    holder.itemcallback.run();
                } catch (Exception e) {
                    Log.e("background", "Exception occur:" + e.toString());
                    Toast.makeText(getApplicationContext(), R.string.infocenter_unsupport,
                            Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    private void selectBgFromPhone() {
        Intent intent = new Intent();
        intent.putExtra("number", mNumber);
        intent.setClass(this, SelectBgFromDefaultActivity.class);
        startActivityForResult(intent, REQUEST_CODE_PHONE);
    }


    private void selectBgFromPhotoAlbum() {
        MessageUtils.selectImage(this, REQUEST_CODE_PHONE_ALBUM);
    }

    /**
     * On the checked operator and platform the camera picks the path and returns it in the result.
     * Elsewhere a timestamped file in SAVEDIR is named first and passed as EXTRA_OUTPUT.
     */
    private void selectBgFromTakingPhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // CMCC MTK platform: let the camera decide where to save the photo
        if ((IdeafriendAdapter.Operaters.CMCC == IdeafriendAdapter.getOperator())
                && (IdeafriendAdapter.Platform.MTK == IdeafriendAdapter.getPlatForm())) {
            intent.putExtra("OP01", true);
        } else {
            if (!SAVEDIR.exists()) {
                SAVEDIR.mkdirs();
            }
            mCurrentSavedFile = new File(SAVEDIR, getPhotoFileName());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentSavedFile));
        }
        StaticUtility1.setActivityIntentInternalComponent(this, intent);
        startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);

    }

    /**
     * The quoted 'IMG' is literal text, so names take the form IMG_ followed by year, month, day,
     * hour, minute and second digits, plus a .png suffix.
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMddHHmmss");
        return dateFormat.format(date) + ".png";
    }
}
