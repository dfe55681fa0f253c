/*
 * Shows a chosen image scaled to the screen and, on Apply, saves it as a chat background, either
 * for every conversation in shared preferences or for one address in a content provider table.
 * onCreate reads the "number" and "image_uri" extras, and a missing number means the choice is
 * global. onResume decodes the preview with getBackgroundDrawableFromUri and wires a checkbox that
 * can only be ticked through a confirmation dialog. onClick resolves the image to a file uri,
 * writes it, sets the activity result and finishes, and onDestroy recycles the preview bitmap.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;
import com.lenovo.ideafriend.provider.IdeaFriendProviderContract;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PreviewBackgroundActivity extends LenovoReaperActivity implements View.OnClickListener {
    
    /**
     * Name of the private shared preferences file that holds the global background settings.
     */
    private static final String CUSTOM_CHAT_BG_PREFERENCE = "custom_chat_bg_pref";
    /**
     * Only the file path column is read when a content uri is resolved to a file.
     */
    private static final String[] PROJECTIONS = {MediaStore.Images.Media.DATA };
    private Button mApplyButton;
    private ImageView mPrevImageView;
    private CheckBox mCheckBox;
    private String mNumber;
    private Uri mImageUri;
    private SharedPreferences mPrefs;
    /**
     * True when no "number" extra was given; Apply then always writes the global preference
     * instead of a per-address row.
     */
    private boolean mIsFromMessageSetting;
    /**
     * Decoded in onResume and recycled in onDestroy.
     */
    private Bitmap mPreviewImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_bg_activity);
        mApplyButton = (Button) findViewById(R.id.apply);
        mPrevImageView = (ImageView) findViewById(R.id.prev_image);
        mApplyButton.setOnClickListener(this);
        mCheckBox = (CheckBox) findViewById(R.id.chk_box);
        Intent intent = getIntent();
        mNumber = intent.getStringExtra("number");
        mImageUri = (Uri) intent.getParcelableExtra("image_uri");
        mPrefs = getSharedPreferences(CUSTOM_CHAT_BG_PREFERENCE, Context.MODE_PRIVATE);
        // The "number" extra is the address used as the per-conversation key, so its absence
        // decides the global path.
        mIsFromMessageSetting = mNumber == null;
        Log.e("preview", "thread id:" + mNumber + " /image uri:" + mImageUri);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        mCheckBox.setText(R.string.apply_for_all);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // The bitmap is sampled down toward the screen size; a null result, such as a null or
        // unreadable uri, leaves the image view empty.
        mPreviewImage = getBackgroundDrawableFromUri(this, mImageUri, width, height);
        mPrevImageView.setImageBitmap(mPreviewImage);
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Ticking the box undoes the tick at once, and only the dialog's confirm button
                // sets it again, so the box stays ticked only after the apply-to-all warning is
                // accepted; unticking shows no dialog.
                if (mCheckBox.isChecked()) {
                    mCheckBox.setChecked(false);
                    new AlertDialog.Builder(PreviewBackgroundActivity.this)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mCheckBox.setChecked(true);
                        }
                    }).setNegativeButton(R.string.cancel,  new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mCheckBox.setChecked(false);
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Dismissing the dialog with back counts the same as the cancel
                            // button.
                            mCheckBox.setChecked(false);
                        }
                    }).setTitle(R.string.warning).setMessage(R.string.will_apply_to_all).show();
                }
            }
        });
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against a second recycle and drops the reference so the bitmap is not reused.
        if (mPreviewImage != null) {
            if (!mPreviewImage.isRecycled()) {
                mPreviewImage.recycle();
            }
            mPreviewImage = null;
        }
    }
    
    /**
     * A content uri is turned into a file uri from the DATA column of the first row, a file uri is
     * returned as is, and any other scheme gives null. Any exception during the lookup, such as a
     * null cursor, is logged and also yields null.
     */
    private Uri changeUriFromContentToFile(Uri uri) {
        Uri selectUri = null;
        Cursor cur = null;
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            try {
                cur = getContentResolver().query(uri, PROJECTIONS, null, null, null);
                int columnIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cur.moveToFirst();
                String img_path = cur.getString(columnIndex);
                // get image file according to path
                File file = new File(img_path);
                 // get image file uri, instead of uri in gallery
                selectUri = Uri.fromFile(file);
            } catch (Exception e) {
                Log.e("previewbg", "preview background activity exception, e =" + e.toString());
            } finally {
                // The cursor is closed on success and on failure alike.
                if (cur != null) {
                    cur.close();
                }
            }
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            selectUri = uri;
        }
        return selectUri;
    }

    @Override
    public void onClick(View v) {
        ContentResolver resolver = getContentResolver();
        ContentValues values = new ContentValues();
        // Null means the image could not be resolved to a file, so the activity reports failure
        // and finishes without writing anything.
        Uri fileUri = changeUriFromContentToFile(mImageUri);
        if (fileUri == null) {
            setResult(RESULT_CANCELED);
            Toast.makeText(this, R.string.apply_fail, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            values.put("image_uri", fileUri.toString());
            // Zero marks a picked image rather than a built-in one, and -1 means there is no
            // resource id.
            values.put("is_local", 0);
            values.put("local_res_id", -1);
            // Global path: taken when opened from message settings or when the apply-to-all box is
            // ticked.
            if (mIsFromMessageSetting || mCheckBox.isChecked()) {
                SharedPreferences.Editor editor = mPrefs.edit();
                // The preference keeps the image uri as it came in the intent, while provider rows
                // get the resolved file uri.
                editor.putString("image_uri", mImageUri.toString());
                editor.putInt("is_local", 0);
                editor.putInt("local_res_id", -1);
                editor.commit();
               if (mCheckBox.isChecked()) {
                    // Applying to all also deletes every per-address row, so no conversation keeps
                    // its own background.
                    resolver.delete(IdeaFriendProviderContract.ChatBgColumns.CONTENT_URI, null, null);
               }
            } else {
                // Per-conversation path: an existing row for this address is updated, otherwise a
                // new one is inserted.
                values.put("address", mNumber);
                Cursor cur = resolver.query(IdeaFriendProviderContract.ChatBgColumns.CONTENT_URI, new String[] {"address"}, "address=?", new String[] {mNumber}, null);
                // A null cursor ends the activity with a failure result before any write.
                if (cur == null) {
                    setResult(RESULT_CANCELED);
                    Toast.makeText(this, R.string.apply_fail, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                } 
                try {
                    // A count of zero means no row for this address yet; otherwise all matching
                    // rows are updated with the same values.
                    if (cur.getCount() == 0) {
                        resolver.insert(IdeaFriendProviderContract.ChatBgColumns.CONTENT_URI, values);
                    } else {
                        resolver.update(IdeaFriendProviderContract.ChatBgColumns.CONTENT_URI, values, "address=?", new String[] {mNumber});
                    }
                } catch (Exception e) {
                    // A failed insert or update is only logged, and the code below still reports
                    // success.
                    Log.e("background", "exception in preview:" + e.toString());
                } finally {
                    cur.close();
                }
            }
            // Reached after either path.
            setResult(RESULT_OK);
            Toast.makeText(this, R.string.apply_success, Toast.LENGTH_SHORT).show();
            finish();
            
        }
    }
    
    /**
     * 
     * @param uri image uri
     * @return bitmap object
     */
    public static Bitmap getBackgroundDrawableFromUri(Context context, Uri uri, int width, int height) {
        // The image is decoded in two passes: a bounds-only pass that reads the dimensions, then a
        // real decode at a power-reduced sample size, followed by rotation. A null uri, a uri that
        // cannot be opened, or an OutOfMemoryError gives null.
        if (uri != null) {
            Bitmap bitmap = null;
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inJustDecodeBounds = true;
            
            InputStream is;
            try {
                is = context.getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                return null;
            }
            
            // With inJustDecodeBounds set, this call fills only outWidth and outHeight and returns
            // no bitmap.
            BitmapFactory.decodeStream(is, null, op); 
            
            try {
                // The stream was consumed by the bounds pass, so it is closed here and reopened
                // for the real decode.
                is.close();
            } catch (IOException e) {}
    
            // shrink the image to fit the given size
            int picWidth = op.outWidth;
            int picHeight = op.outHeight;
            op.inSampleSize = 1;
            // The ratio uses the longer side: a 4000x3000 image on a 1080 px wide screen gives
            // 4000/1080 = 3, and a 3000x4000 image on a 1920 px tall screen gives 4000/1920 = 2.
            if (picWidth > picHeight) {
                op.inSampleSize = picWidth / width;
            } else {
                op.inSampleSize = picHeight / height;
            }
    
            // Integer division gives 0 for images smaller than the screen, such as 500/1080, so
            // the sample size is raised to 1, meaning full size.
            op.inSampleSize = op.inSampleSize < 1 ? 1 : op.inSampleSize;
            // RGB_565 uses two bytes per pixel and drops alpha, which halves memory against
            // ARGB_8888.
            op.inPreferredConfig = Bitmap.Config.RGB_565;
            op.inJustDecodeBounds = false;

            try {
                is = context.getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                return null;
            }
            
            try {
                bitmap = BitmapFactory.decodeStream(is, null, op);
                // The decoded bitmap is turned by the rotation degree that MessageUtils reports
                // for the uri.
                int degree = MessageUtils.getImageRotationDegree(context, uri);
                bitmap = UriImage.rotate(bitmap, degree);
            } catch (OutOfMemoryError e) {
                Log.e("background", "PreviewBackgroundActivity.getBackgroundDrawableFromUri,occurs OOM exception1");
                // On out of memory, any bitmap already decoded is recycled before null is
                // returned.
                if (bitmap != null) {
                    bitmap.recycle();
                }
                return null;
            }
    
            try {
               is.close();
            } catch (IOException e) {}
            return bitmap;
        }
        return null;
    }
}
