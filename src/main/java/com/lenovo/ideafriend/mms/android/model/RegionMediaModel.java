package com.lenovo.ideafriend.mms.android.model;

import android.content.Context;

import com.google.android.mms.pdu.PduPart;

/**
 * A media part that is shown in a region of the slide (text, image, video).
 */
public class RegionMediaModel extends MediaModel {
    /**
     * The same region instance is handed to every media of a kind in a slideshow, so it is shared.
     */
    protected final RegionModel mRegion;

    protected RegionMediaModel(Context context, PduPart part, RegionModel region) {
        super(context, part);
        mRegion = region;
    }

    public RegionModel getRegion() {
        return mRegion;
    }
}
