/*
 * Holds a slide's video together with the screen region it plays in, adding nothing to its parent.
 */
package com.lenovo.ideafriend.mms.android.model;

import android.content.Context;

import com.google.android.mms.pdu.PduPart;

/**
 * The video of a slide.
 */
public class VideoModel extends RegionMediaModel {
    public VideoModel(Context context, PduPart part, RegionModel region) {
        super(context, part, region);
    }
}
