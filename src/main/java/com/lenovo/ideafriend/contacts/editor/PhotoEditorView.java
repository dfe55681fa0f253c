/*
 * Shows one photo data row and turns a picked bitmap into the bytes stored in it. setValues binds
 * the row to mEntry and shows its decoded photo or the default picture. A tap on the frame asks
 * the EditorListener for REQUEST_PICK_PHOTO, and setPhotoBitmap writes a new image into the bound
 * row. mHasSetPhoto and the entry's template flag change together: a real photo clears the
 * template mark, and resetDefault sets it.
 */
package com.lenovo.ideafriend.contacts.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.model.DataKind;
import com.lenovo.ideafriend.contacts.model.EntityDelta;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Photo editor of a phone contact: shows the photo (R.id.photo) in a frame (R.id.frame) that asks
 * the listener for a new one when tapped; the chosen image is stored as PNG bytes under
 * Photo.PHOTO. The SIM card editors extend it.
 */
public class PhotoEditorView extends LinearLayout implements Editor {
    private static final String TAG = "PhotoEditorView";

    private ImageView mPhotoImageView;
    private View mFrameView;

    private EntityDelta.ValuesDelta mEntry;
    private EditorListener mListener;
    private boolean mHasSetPhoto = false;
    private boolean mReadOnly;

    public PhotoEditorView(Context context) {
        super(context);
    }

    public PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mFrameView != null) {
            mFrameView.setEnabled(enabled);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Either view may be missing from the layout, which is why every later use checks it for
        // null.
        mPhotoImageView = (ImageView) findViewById(R.id.photo);
        mFrameView = findViewById(R.id.frame);
        if (mFrameView != null) {
            mFrameView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, taps do nothing.
                    if (mListener != null) {
                        mListener.onRequest(EditorListener.REQUEST_PICK_PHOTO);
                    }
                }
            });
        }
    }

    @Override
    public void onFieldChanged(String column, String value) {
        // A photo is set only as a bitmap through setPhotoBitmap, never as a column's text.
        throw new UnsupportedOperationException("Photos don't support direct field changes");
    }

    @Override
    public void setValues(DataKind kind, EntityDelta.ValuesDelta values, EntityDelta state,
            boolean readOnly, ViewIdGenerator vig) {
        mEntry = values;
        mReadOnly = readOnly;
        // View index 0 is used; the id stays the same for the same state, kind and row, so the
        // view's saved state is restored when the editor is rebuilt.
        setId(vig.getId(state, kind, values, 0));
        // A null row, missing PHOTO bytes, or bytes BitmapFactory cannot decode all lead to the
        // default picture.
        final byte[] photoBytes = values != null ? values.getAsByteArray(Photo.PHOTO) : null;
        final Bitmap photo = photoBytes != null
                ? BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length) : null;
        if (photo == null) {
            resetDefault();
            return;
        }
        if (mPhotoImageView != null) {
            mPhotoImageView.setImageBitmap(photo);
        }
        if (mFrameView != null) {
            // The frame accepts taps only when the editor is writable and the view is enabled.
            mFrameView.setEnabled(!mReadOnly && isEnabled());
        }
        mHasSetPhoto = true;
        mEntry.setFromTemplate(false);
    }

    public boolean hasSetPhoto() {
        return mHasSetPhoto;
    }

    /** Stores the bitmap in the entry as PNG; null clears the photo. */
    public void setPhotoBitmap(Bitmap photo) {
        // setValues must have bound a row first, because mEntry is used here without a null check.
        if (photo == null) {
            mEntry.put(Photo.PHOTO, (byte[]) null);
            resetDefault();
            return;
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            // PNG is lossless, so the quality argument 100 does not change the stored bytes.
            photo.compress(CompressFormat.PNG, 100, os);
            os.flush();
            os.close();
            mEntry.put(Photo.PHOTO, os.toByteArray());
            if (mPhotoImageView != null) {
                mPhotoImageView.setImageBitmap(photo);
            }
            mHasSetPhoto = true;
            mEntry.setFromTemplate(false);
            // Setting IS_SUPER_PRIMARY to 1 marks the new photo as the contact's default one.
            mEntry.put(Data.IS_SUPER_PRIMARY, 1);
        } catch (IOException ioe) {
            Log.w(TAG, "Unable to serialize photo: " + ioe.toString());
        }
    }

    public void setSuperPrimary(boolean superPrimary) {
        mEntry.put(Data.IS_SUPER_PRIMARY, superPrimary ? 1 : 0);
    }

    /** Shows the default picture and marks the row as a template (no photo set). */
    protected void resetDefault() {
        if (mPhotoImageView != null) {
            mPhotoImageView.setImageResource(R.drawable.ic_contact_picture_holo_light);
        }
        if (mFrameView != null) {
            mFrameView.setEnabled(!mReadOnly && isEnabled());
        }
        mHasSetPhoto = false;
        if (mEntry != null) {
            mEntry.setFromTemplate(true);
        }
    }

    @Override
    public void setEditorListener(EditorListener listener) {
        mListener = listener;
    }

    @Override
    public void setDeletable(boolean deletable) {
    }

    @Override
    public boolean isEmpty() {
        // Empty means no photo is shown, which is also the state after clearAllFields or a null
        // bitmap.
        return !mHasSetPhoto;
    }

    @Override
    public void deleteEditor() {
        // Not deletable
    }

    @Override
    public void clearAllFields() {
        resetDefault();
    }
}
