package com.lenovo.ideafriend.mms.android.ui;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.Map;

/**
 * Contract for a view that shows one slide's image, text, audio and video, and controls their
 * playback.
 */
public interface SlideViewInterface extends ViewInterface {
    /**
     * Set image to be displayed in SlideView
     */
    public void setImage(String name, Bitmap bitmap);

    /**
     * Set image in image region with original proportion
     */
    public void setImageRegionFit(String imageRegion);
    
    /**
     * Sets an image from a URI together with a width and a height, and returns a boolean result.
     */
    public boolean setImageUri(String name, Uri uri, int width, int height);
    /**
     * Set image uri
     */
    public void setImage(Uri uri);

    /**
     * Set whether image is visible or not
     */
    public void setImageVisibility(boolean visible);

    /**
     * Set text to be displayed in SlideView
     */
    public void setText(String name, String filename);

    /**
     * Set whether text is visible or not
     */
    public void setTextVisibility(boolean visible);

    /**
     * Set audio to be played
     */
    public void setAudio(Uri audio, String name, Map<String, ?> extras);

    /**
     * Start playing audio
     */
    public void startAudio();

    /**
     * Stop playing audio
     */
    public void stopAudio();

    /**
     * Pause playing audio
     */
    public void pauseAudio();

    /**
     * Seek audio to designated position
     */
    public void seekAudio(int seekTo);

    /**
     * Set video to be played
     * 
     * @param uri the URI of the video
     */
    void setVideo(String name, Uri uri);

    /**
     * Start playing video
     */
    void startVideo();

    /**
     * Stop playing video
     */
    void stopVideo();

    /**
     * Set whether video is visible or not
     */
    void setVideoVisibility(boolean visible);

    /**
     * Pause playing video
     */
    public void pauseVideo();

    /**
     * Seek video to designated position
     */
    public void seekVideo(int seekTo);
}
