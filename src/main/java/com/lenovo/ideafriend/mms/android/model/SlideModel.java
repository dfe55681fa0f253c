package com.lenovo.ideafriend.mms.android.model;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * One slide: at most one text, one image or video, and one audio.
 */
public class SlideModel implements Iterable<MediaModel> {
    /**
     * Media in the order they were added; iteration and makeCopy follow this order.
     */
    private final ArrayList<MediaModel> mMedia = new ArrayList<MediaModel>();
    private TextModel mText;
    private ImageModel mImage;
    private AudioModel mAudio;
    private VideoModel mVideo;

    /**
     * Adds the media if the slide has room for it (an image and a video exclude each other).
     * Returns false when the media has to go on a new slide.
     */
    boolean add(MediaModel media) {
        if (media instanceof TextModel) {
            if (mText != null) {
                return false;
            }
            mText = (TextModel) media;
        } else if (media instanceof ImageModel) {
            // An image and a video use the same media region, so either one blocks the other.
            if (mImage != null || mVideo != null) {
                return false;
            }
            mImage = (ImageModel) media;
        } else if (media instanceof VideoModel) {
            if (mImage != null || mVideo != null) {
                return false;
            }
            mVideo = (VideoModel) media;
        } else if (media instanceof AudioModel) {
            if (mAudio != null) {
                return false;
            }
            mAudio = (AudioModel) media;
        } else {
            // Any other model, file attachments included, is refused and never lands on a slide.
            return false;
        }
        // A media is listed only after its slot was free, so at most four entries are ever held.
        mMedia.add(media);
        return true;
    }

    @Override
    public Iterator<MediaModel> iterator() {
        return mMedia.iterator();
    }

    public boolean hasText() {
        return mText != null;
    }

    public boolean hasImage() {
        return mImage != null;
    }

    public boolean hasAudio() {
        return mAudio != null;
    }

    public boolean hasVideo() {
        return mVideo != null;
    }

    public TextModel getText() {
        return mText;
    }

    public ImageModel getImage() {
        return mImage;
    }

    public AudioModel getAudio() {
        return mAudio;
    }

    public VideoModel getVideo() {
        return mVideo;
    }
}
