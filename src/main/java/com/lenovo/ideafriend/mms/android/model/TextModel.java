/*
 * Decodes a text part into a string once, at construction, from the loaded bytes or else from the
 * part's uri. makePart writes the string back as UTF-8.
 */
package com.lenovo.ideafriend.mms.android.model;

import android.content.Context;

import com.google.android.mms.pdu.CharacterSets;
import com.google.android.mms.pdu.PduPart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * The text of a slide, decoded with the part's charset (UTF-8 when it names none).
 */
public class TextModel extends RegionMediaModel {
    private final String mText;

    public TextModel(Context context, PduPart part, RegionModel region) {
        super(context, part, region);
        // With no loaded bytes and no readable uri, the text is empty rather than null.
        byte[] data = mData != null ? mData : readUri();
        mText = data == null ? "" : decode(data, part.getCharset());
    }

    /**
     * Reads the whole stream into memory in 1 KB chunks; gives null when there is no uri, no
     * stream or a read error, dropping anything already read.
     */
    private byte[] readUri() {
        if (mUri == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = mContext.getContentResolver().openInputStream(mUri);
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing more to read
                }
            }
        }
    }

    private static String decode(byte[] data, int charset) {
        try {
            // Charset 0 or ANY_CHARSET counts as unnamed and decodes as UTF-8.
            if (charset == CharacterSets.ANY_CHARSET || charset == 0) {
                return new String(data, CharacterSets.MIMENAME_UTF_8);
            }
            return new String(data, CharacterSets.getMimeName(charset));
        } catch (UnsupportedEncodingException e) {
            // A charset name the platform doesn't support falls back to the default charset.
            return new String(data);
        }
    }

    public String getText() {
        return mText;
    }

    /** The text goes into the copy as UTF-8. */
    @Override
    PduPart makePart(int index) {
        // The parent sets type, location, id and data or uri; the text bytes replace the data, so
        // the copy always carries the text itself.
        PduPart part = super.makePart(index);
        part.setCharset(CharacterSets.UTF_8);
        try {
            part.setData(mText.getBytes(CharacterSets.MIMENAME_UTF_8));
        } catch (UnsupportedEncodingException e) {
            part.setData(mText.getBytes());
        }
        return part;
    }
}
