package com.lenovo.ideafriend.mms.android.model;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.google.android.mms.ContentType;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.MultimediaMessagePdu;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.PduPersister;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * The slides of an MMS, built from the parts of its PDU body in their order: a part that the
 * current slide has no room for starts the next slide. Parts that are no slide media (vCard,
 * vCalendar, other files) are the attached files. The SMIL part only lays out and is skipped;
 * images and videos take the upper part of the screen, text the part below.
 */
public class SlideshowModel {
    private final ArrayList<SlideModel> mSlides = new ArrayList<SlideModel>();
    private final ArrayList<FileAttachmentModel> mAttachFiles = new ArrayList<FileAttachmentModel>();
    /**
     * Sum of getMediaSize over every slide media and attached file. The skipped SMIL part is not
     * counted.
     */
    private int mCurrentSlideshowSize;

    private SlideshowModel() {
    }

    public static SlideshowModel createFromMessageUri(Context context, Uri uri)
            throws MmsException {
        // load may throw MmsException. A PDU that is not multimedia is rejected as well.
        GenericPdu pdu = PduPersister.getPduPersister(context).load(uri);
        if (!(pdu instanceof MultimediaMessagePdu)) {
            throw new MmsException("Not a multimedia message: " + uri);
        }
        return createFromPduBody(context, ((MultimediaMessagePdu) pdu).getBody());
    }

    public static SlideshowModel createFromPduBody(Context context, PduBody pb) {
        SlideshowModel slideshow = new SlideshowModel();
        // A null body gives a slideshow with no slides and no files.
        if (pb == null) {
            return slideshow;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        // Text gets the bottom quarter. E.g. 800 pixels tall: the media region is 600 high at the
        // top, and text is 200 high starting at y=600.
        int textHeight = dm.heightPixels / 4;
        RegionModel mediaRegion = new RegionModel(0, 0, width, dm.heightPixels - textHeight);
        RegionModel textRegion = new RegionModel(0, dm.heightPixels - textHeight, width, textHeight);

        SlideModel slide = null;
        for (int i = 0; i < pb.getPartsNum(); i++) {
            PduPart part = pb.getPart(i);
            String type = part.getContentType() == null ? "" : new String(part.getContentType());
            MediaModel media;
            // SMIL is skipped, so slides follow part order alone and any layout it describes is
            // lost.
            if (ContentType.APP_SMIL.equalsIgnoreCase(type)) {
                continue;
            } else if (ContentType.TEXT_PLAIN.equalsIgnoreCase(type)
                    || ContentType.TEXT_HTML.equalsIgnoreCase(type)) {
                // Only plain text and HTML become slide text. Other text types fall through to the
                // attached files.
                media = new TextModel(context, part, textRegion);
            } else if (ContentType.isImageType(type)) {
                media = new ImageModel(context, part, mediaRegion);
            } else if (ContentType.isVideoType(type)) {
                media = new VideoModel(context, part, mediaRegion);
            } else if (ContentType.isAudioType(type)) {
                media = new AudioModel(context, part);
            } else {
                // An attached file never closes the current slide.
                FileAttachmentModel file = new FileAttachmentModel(context, part);
                slideshow.mAttachFiles.add(file);
                slideshow.mCurrentSlideshowSize += file.getMediaSize();
                continue;
            }
            // Only the last slide is tried, and earlier slides are never revisited. E.g. text,
            // image, text, audio gives two slides: text+image, then text+audio.
            if (slide == null || !slide.add(media)) {
                slide = new SlideModel();
                // An empty slide takes any of the four media kinds, so this add always succeeds.
                slide.add(media);
                slideshow.mSlides.add(slide);
            }
            slideshow.mCurrentSlideshowSize += media.getMediaSize();
        }
        return slideshow;
    }

    public SlideModel get(int location) {
        return mSlides.get(location);
    }

    public int size() {
        return mSlides.size();
    }

    public ListIterator<SlideModel> listIterator() {
        return mSlides.listIterator();
    }

    /** The bytes of all slide media and attached files. */
    public int getCurrentSlideshowSize() {
        return mCurrentSlideshowSize;
    }

    public int sizeOfFilesAttach() {
        return mAttachFiles.size();
    }

    public ArrayList<FileAttachmentModel> getAttachFiles() {
        // The live list is returned, so changes to it change the slideshow.
        return mAttachFiles;
    }

    /** A new PDU body holding a copy of every slide media and attached file (a forward's body). */
    public PduBody makeCopy(Context context) {
        PduBody pb = new PduBody();
        // One index runs across slides and files, so fallback names like "part5" are unique within
        // the body.
        int index = 0;
        // Slide media come first in slide order, then the attached files. No SMIL part is written.
        for (SlideModel slide : mSlides) {
            for (MediaModel media : slide) {
                pb.addPart(media.makePart(index++));
            }
        }
        for (FileAttachmentModel file : mAttachFiles) {
            pb.addPart(file.makePart(index++));
        }
        return pb;
    }
}
