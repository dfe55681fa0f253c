package com.lenovo.ideafriend.mms.android.model;

import android.content.Context;
import android.net.Uri;

import com.google.android.mms.ContentType;
import com.google.android.mms.pdu.PduPart;

import java.io.IOException;
import java.io.InputStream;

/**
 * One part of an MMS slideshow (text, image, audio, video or attached file), read from a PDU part.
 */
public class MediaModel {
    protected final Context mContext;
    protected final String mContentType;
    protected final String mSrc;
    protected final Uri mUri;
    protected final byte[] mData;
    protected final int mSize;

    protected MediaModel(Context context, PduPart part) {
        mContext = context;
        // A part without a type gets an empty string, so mContentType is never null.
        mContentType = part.getContentType() == null ? "" : new String(part.getContentType());
        mSrc = sourceOf(part);
        mUri = part.getDataUri();
        mData = part.getData();
        // Loaded data is measured by its length. Otherwise the content behind the uri is read
        // through once just to count its bytes.
        mSize = mData != null ? mData.length : sizeOf(context, mUri);
    }

    /** The part's file name: its content location, else its name, else its file name. */
    private static String sourceOf(PduPart part) {
        byte[] src = part.getContentLocation();
        if (src == null) {
            src = part.getName();
        }
        if (src == null) {
            src = part.getFilename();
        }
        return src == null ? null : new String(src);
    }

    /** Counts the bytes behind the uri; 0 when there is none or it can't be read. */
    private static int sizeOf(Context context, Uri uri) {
        if (uri == null) {
            return 0;
        }
        InputStream in = null;
        int size = 0;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return 0;
            }
            // Counts in 4096-byte reads; the data itself is discarded.
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                size += n;
            }
        } catch (IOException e) {
            // On a read or permission failure, the bytes counted so far are returned. A partly
            // readable file therefore reports a smaller size.
            return size;
        } catch (SecurityException e) {
            return size;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing more to read
                }
            }
        }
        return size;
    }

    public String getContentType() {
        return mContentType;
    }

    public String getSrc() {
        return mSrc;
    }

    public Uri getUri() {
        return mUri;
    }

    public int getMediaSize() {
        return mSize;
    }

    public boolean isDrmProtected() {
        return ContentType.isDrmType(mContentType);
    }

    /**
     * These checks go by the model's class, not by the content type.
     */
    public boolean isText() {
        return this instanceof TextModel;
    }

    public boolean isImage() {
        return this instanceof ImageModel;
    }

    public boolean isVideo() {
        return this instanceof VideoModel;
    }

    public boolean isAudio() {
        return this instanceof AudioModel;
    }

    /** A new PDU part with this media's type, name and data (the data's uri when not loaded). */
    PduPart makePart(int index) {
        PduPart part = new PduPart();
        part.setContentType(mContentType.getBytes());
        // A part with no name gets "part" plus its index, e.g. "part3" with content id "<part3>".
        String src = mSrc != null ? mSrc : "part" + index;
        part.setContentLocation(src.getBytes());
        part.setContentId(("<" + src + ">").getBytes());
        // Loaded data takes precedence; otherwise the new part points at the same uri.
        if (mData != null) {
            part.setData(mData);
        } else {
            part.setDataUri(mUri);
        }
        return part;
    }
}
