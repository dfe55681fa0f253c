/*
 * Holds a slide's picture together with the screen region it is drawn in, adding nothing to its
 * parent.
 */
package com.lenovo.ideafriend.mms.android.model;

import android.content.Context;

import com.google.android.mms.pdu.PduPart;

/**
 * The picture of a slide.
 */
public class ImageModel extends RegionMediaModel {
    public ImageModel(Context context, PduPart part, RegionModel region) {
        super(context, part, region);
    }
}
