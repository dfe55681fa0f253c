package com.lenovo.ideafriend.mms.android.ui;

import android.content.Context;
import android.net.Uri;

/**
 * One slide of an MMS as the message detail lists it: its picture or video, its sound, its text,
 * and where the slide places the picture or video and the text.
 */
public class MmsPlayerActivityItemData {
    private final Context mContext;
    private final Uri mImageUri;
    private final Uri mVideoUri;
    private final String mAudioName;
    private final String mText;
    private final int mImageOrVideoLeft;
    private final int mImageOrVideoTop;
    private final int mImageOrVideoWidth;
    private final int mImageOrVideoHeight;
    private final int mTextLeft;
    private final int mTextTop;
    private final int mTextWidth;
    private final int mTextHeight;
    private final String mImageName;
    private final String mVideoName;
    private final Uri mAudioUri;

    public MmsPlayerActivityItemData(Context context, Uri imageUri, Uri videoUri,
            String audioName, String text, int imageOrVideoLeft, int imageOrVideoTop,
            int imageOrVideoWidth, int imageOrVideoHeight, int textLeft, int textTop,
            int textWidth, int textHeight, String imageName, String videoName, Uri audioUri) {
        // Stored as given; a null uri, name or text means the slide lacks that part.
        mContext = context;
        mImageUri = imageUri;
        mVideoUri = videoUri;
        mAudioName = audioName;
        mText = text;
        mImageOrVideoLeft = imageOrVideoLeft;
        mImageOrVideoTop = imageOrVideoTop;
        mImageOrVideoWidth = imageOrVideoWidth;
        mImageOrVideoHeight = imageOrVideoHeight;
        mTextLeft = textLeft;
        mTextTop = textTop;
        mTextWidth = textWidth;
        mTextHeight = textHeight;
        mImageName = imageName;
        mVideoName = videoName;
        mAudioUri = audioUri;
    }

    public Uri getImageUri() {
        return mImageUri;
    }

    public Uri getVideoUri() {
        return mVideoUri;
    }

    public String getAudioName() {
        return mAudioName;
    }

    public Uri getAudioUri() {
        return mAudioUri;
    }

    public String getText() {
        return mText;
    }

    public String getImageName() {
        return mImageName;
    }

    public String getVideoName() {
        return mVideoName;
    }

    /** The text is laid above the picture or video when the slide places it higher. */
    public boolean isTextFirst() {
        // False with no text or no picture or video; equal tops put the text last. Example: text
        // top 0, picture top 120 gives true.
        return mText != null && (mImageUri != null || mVideoUri != null)
                && mTextTop < mImageOrVideoTop;
    }
}
