package com.lenovo.ideafriend.contacts.detail.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The picture at the top of the contact detail (the city of the number, or a yellow page's
 * picture), zoomed and blurred as the header is pulled: the blur (phones) and the zoom are
 * applied on render, in software. A second image lies over it, faded by the detail.
 */
public class GPUImageView extends FrameLayout {
    private final ImageView mImageView;
    private final ImageView mAlphaImageView;
    private final GPUImageRenderer mRenderer = new GPUImageRenderer();
    /** None on tablets: the picture stays sharp there. */
    private final GPUImageGaussianBlurFilter mFilter;
    private Bitmap mImage;
    private Bitmap mRendered;

    public GPUImageView(Context context, boolean isTablet, boolean isYellowPage) {
        super(context);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Both images fill the view; the alpha image, added second, draws above the picture.
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mAlphaImageView = new ImageView(context);
        mAlphaImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mAlphaImageView,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Without a filter the picture is shown as set.
        mFilter = isTablet ? null : new GPUImageGaussianBlurFilter();
    }

    public GPUImageGaussianBlurFilter getGPUImageGaussianBlurFilter() {
        return mFilter;
    }

    public GPUImageRenderer getGPUImageRenderer() {
        return mRenderer;
    }

    public ImageView getAlphaImageView() {
        return mAlphaImageView;
    }

    /** The picture to show. */
    public void setImage(Bitmap image) {
        mImage = image;
        // A new picture renders at once with the current zoom and blur.
        requestRender();
    }

    public void setScaleRatio(float scaleRatio) {
        mRenderer.setScaleRatio(scaleRatio);
    }

    /** Draws the picture again with the current zoom and blur. */
    public void requestRender() {
        // A blurred picture is a new bitmap; at radius 0 it is the source itself.
        final Bitmap rendered = mFilter == null ? mImage : mFilter.apply(mImage);
        // The old render is recycled only if it is neither the source nor the bitmap about to be
        // shown, since either may still be drawn.
        if (mRendered != null && mRendered != mImage && mRendered != rendered) {
            mRendered.recycle();
        }
        mRendered = rendered;
        mImageView.setImageBitmap(rendered);
        // setScaleRatio only stores the zoom; it shows here, at the next render.
        mImageView.setScaleX(mRenderer.getScaleRatio());
        mImageView.setScaleY(mRenderer.getScaleRatio());
    }

    /** The view is gone: the pictures are let go. */
    public void destroy() {
        mImageView.setImageBitmap(null);
        // Only a blurred copy is recycled; the source picture is never recycled here.
        if (mRendered != null && mRendered != mImage) {
            mRendered.recycle();
        }
        mRendered = null;
        mImage = null;
    }
}
