package com.lenovo.ideafriend.mms.android.model;

import android.content.Context;

import com.google.android.mms.pdu.PduPart;

/**
 * A file sent with the slideshow that is no slide media (vCard, vCalendar, other files).
 */
public class FileAttachmentModel extends MediaModel {
    public FileAttachmentModel(Context context, PduPart part) {
        super(context, part);
    }

    /**
     * The type is compared whole and ignoring case. mContentType is never null, so no null check
     * is needed.
     */
    public boolean isVCard() {
        return "text/x-vcard".equalsIgnoreCase(mContentType);
    }

    public boolean isVCalendar() {
        return "text/x-vcalendar".equalsIgnoreCase(mContentType);
    }

    /** The file's size in bytes. */
    public int getAttachSize() {
        return getMediaSize();
    }
}
