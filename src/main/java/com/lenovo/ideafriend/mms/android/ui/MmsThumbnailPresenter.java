/*
 * Fills a SlideViewInterface from the first slide of the model, preferring the picture, then the
 * video, then the sound. The picture is decoded with a power-of-two sample size so that it roughly
 * fits the view.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.lenovo.ideafriend.mms.android.model.SlideModel;
import com.lenovo.ideafriend.mms.android.model.SlideshowModel;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the first slide of a slideshow in a SlideViewInterface as a thumbnail: its picture, else
 * its video, else its sound.
 */
public class MmsThumbnailPresenter extends Presenter {
    private static final String TAG = "MmsThumbnailPresenter";
    /**
     * Pixel size aimed at while the view reports no width or height yet.
     */
    private static final int THUMBNAIL_SIZE = 256;

    public MmsThumbnailPresenter(Context context, ViewInterface view, SlideshowModel model) {
        super(context, view, model);
    }

    @Override
    public void present() {
        // Nothing happens for other view types or for a missing or empty slideshow.
        if (!(mView instanceof SlideViewInterface) || mModel == null || mModel.size() == 0) {
            return;
        }
        SlideViewInterface view = (SlideViewInterface) mView;
        SlideModel slide = mModel.get(0);
        // Reset first so that parts of an earlier presentation don't stay visible.
        view.reset();
        if (slide.hasImage()) {
            view.setImage(slide.getImage().getSrc(), decode(slide.getImage().getUri()));
            view.setImageVisibility(true);
        } else if (slide.hasVideo()) {
            view.setVideo(slide.getVideo().getSrc(), slide.getVideo().getUri());
            view.setVideoVisibility(true);
        } else if (slide.hasAudio()) {
            view.setAudio(slide.getAudio().getUri(), slide.getAudio().getSrc(), null);
        }
    }

    /** The picture scaled down to about the view's size; null when it can't be read. */
    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the dimensions into outWidth and outHeight; the bitmap it
            // returns is ignored.
            opts.inJustDecodeBounds = true;
            read(uri, opts);
            int target = Math.max(mView.getWidth(), mView.getHeight());
            if (target <= 0) {
                // not laid out yet: a thumbnail's size
                target = THUMBNAIL_SIZE;
            }
            int sample = 1;
            // Doubles while halving once more still leaves the longer side at least target.
            // Example: 2000x1500 with target 256 gives 2000/2=1000 and 2000/4=500, both at least
            // 256, so sample becomes 4; then 2000/8=250 ends the loop, and the decode comes out
            // about 500x375.
            while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= target) {
                sample *= 2;
            }
            // Fresh options so that the second pass decodes pixels instead of bounds only.
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            return read(uri, opts);
        } catch (IOException e) {
            Log.w(TAG, "Cannot read " + uri + ": " + e);
            return null;
        }
    }

    private Bitmap read(Uri uri, BitmapFactory.Options opts) throws IOException {
        InputStream in = mContext.getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            in.close();
        }
    }
}
