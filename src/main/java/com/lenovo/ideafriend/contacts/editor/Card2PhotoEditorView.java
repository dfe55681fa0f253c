/*
 * Photo editor for card2 contacts. It shows the entry's stored photo or a default card2 icon, and
 * turns a frame tap into a pick-photo request to the EditorListener. A chosen bitmap is written
 * back into the entry as PNG bytes. setValues must run first with a non-null entry, because
 * setPhotoBitmap, setSuperPrimary and resetDefault all write to mEntry. mHasSetPhoto records
 * whether a real photo is shown and backs isEmpty and hasSetPhoto.
 */
package com.lenovo.ideafriend.contacts.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lenovo.ideafriend.IdeafriendAdapterEx;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.ContactPhotoManager;
import com.lenovo.ideafriend.contacts.model.DataKind;
import com.lenovo.ideafriend.contacts.model.EntityDelta;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Card2PhotoEditorView extends PhotoEditorView {
    private static final String TAG = "Card2PhotoEditorView";

    private ImageView mPhotoImageView;
    private View mFrameView;

    /**
     * The current entry for this editor.
     */
    private EntityDelta.ValuesDelta mEntry;
    /**
     * Read by resetDefault so read-only entries keep the frame disabled.
     */
    private boolean mReadOnly;

    private EditorListener mListener;
    /**
     * Set when a decoded or newly chosen photo is displayed; cleared by resetDefault.
     */
    private boolean mHasSetPhoto = false;

    public Card2PhotoEditorView(Context context) {
        super(context);
    }

    public Card2PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs onFinishInflate to have found the frame, which this also enables or disables.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mFrameView.setEnabled(enabled);
    }

    /** {@inheritDoc} */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mPhotoImageView = (ImageView) findViewById(R.id.card2_photo);
        mFrameView = findViewById(R.id.frame);

        // Without a listener set, taps are ignored.
        mFrameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRequest(EditorListener.REQUEST_PICK_PHOTO);
                }
            }
        });
    }

    /**
     * Just throw an exception as we cannot support these operations on a
     * photo.
     */
    @Override
    public void onFieldChanged(String column, String value) {
        throw new UnsupportedOperationException("Photos don't support direct field changes");
    }

    /** {@inheritDoc} */
    @Override
    public void setValues(DataKind kind, EntityDelta.ValuesDelta entry, EntityDelta entity, boolean readOnly,
            ViewIdGenerator vig) {
        mEntry = entry;
        mReadOnly = readOnly;
        Log.w(TAG, "the values is = " + entry);
        // entry is dereferenced below with no null check, so callers must pass one.
        setId(vig.getId(entity, kind, entry, 0));
        // Shows the photo bytes the entry already holds, or the default icon if there are none.
        final byte[] photoBytes = entry.getAsByteArray(Photo.PHOTO);
        // A missing byte array and bytes that fail to decode both leave photo null, so a corrupt
        // blob also falls back to the default icon.
        final Bitmap photo = photoBytes == null ? null
                : BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
        if (photo != null) {
            mPhotoImageView.setImageBitmap(photo);
            mFrameView.setEnabled(isEnabled());
            mHasSetPhoto = true;
            mEntry.setFromTemplate(false);
        } else {
            resetDefault();
        }
    }

    public boolean hasSetPhoto() {
        return mHasSetPhoto;
    }

    /** {@inheritDoc} */
    @Override
    public void setPhotoBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            mEntry.put(Photo.PHOTO, (byte[]) null);
            resetDefault();
        } else {
            // At 4 bytes per pixel, 800x600 estimates 1,920,000 bytes; the photo is kept at full
            // size when that is no more than Runtime.totalMemory.
            int size = bitmap.getWidth() * bitmap.getHeight() * 4;
            ByteArrayOutputStream os = null;

            // If the raw bitmap doesn't fit into the runtime's memory,
            // scale it down and try again.
            if (Runtime.getRuntime().totalMemory() >= size) {
                os = new ByteArrayOutputStream(size);
            } else {
                // Each fallback scales to a fixed square: 256x256 is 262,144 bytes and 128x128 is
                // 65,536 bytes.
                bitmap = Bitmap.createScaledBitmap(bitmap, 256, 256, true);
                size = bitmap.getWidth() * bitmap.getHeight() * 4;
                if (Runtime.getRuntime().totalMemory() >= size) {
                    os = new ByteArrayOutputStream(size);
                } else {
                    bitmap = Bitmap.createScaledBitmap(bitmap, 128, 128, true);
                    size = bitmap.getWidth() * bitmap.getHeight() * 4;
                    if (Runtime.getRuntime().totalMemory() >= size) {
                        os = new ByteArrayOutputStream(size);
                    } else {
                        // The last size failed too, so the entry's photo is cleared and the
                        // default icon returns.
                        mEntry.put(Photo.PHOTO, (byte[]) null);
                        resetDefault();
                        return;
                    }
                }
            }

            try {
                // The quality argument does not affect lossless PNG output.
                bitmap.compress(CompressFormat.PNG, 100, os);
                os.flush();
                os.close();
                mEntry.put(Photo.PHOTO, os.toByteArray());

                Log.w(TAG, "the setPhotoBitmap");
                mPhotoImageView.setImageBitmap(bitmap);
                mFrameView.setEnabled(isEnabled());

                mHasSetPhoto = true;

                mEntry.setFromTemplate(false);

                /*Set Sim1 or Sim2 contact photo is a super primary*/
                mEntry.put(Data.IS_SUPER_PRIMARY, 1);
            } catch (IOException ioe) {
                // The entry, image and flags keep whatever state they had before this call.
                Log.w(TAG, "Unable to serialize photo: " + ioe.toString());
            }
        }
    }

    @Override
    public void setSuperPrimary(boolean value) {
        // Stores 1 or 0 on the current entry, so it needs setValues to have run.
        mEntry.put(Data.IS_SUPER_PRIMARY, value ? 1 : 0);
    }

    @Override
    protected void resetDefault() {
        // make sure we load the default icon
        if (IdeafriendAdapterEx.THEME_SUPPORT) {
            final Drawable stub = ContactPhotoManager.getCard2Drawble(false, false);
            mPhotoImageView.setImageDrawable(stub);
        } else {
            mPhotoImageView.setImageResource(R.drawable.ic_contact_picture_sim2_contact);
        }
        // Editable and enabled are both required for the frame to accept taps.
        mFrameView.setEnabled(!mReadOnly && isEnabled());
        mHasSetPhoto = false;
        mEntry.setFromTemplate(true);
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
        // Empty whenever no photo has been shown since the last reset.
        return mHasSetPhoto == false;
    }

    /** {@inheritDoc} */
    @Override
    public void deleteEditor() {
        // Not deletable
    }

    /**
     * Reset the state of this editor
     */
    public void clearAllFields() {
        // Resets only the display and flags, not the stored photo bytes.
        resetDefault();
    }
}
