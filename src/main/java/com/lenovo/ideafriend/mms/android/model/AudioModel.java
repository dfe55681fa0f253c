package com.lenovo.ideafriend.mms.android.model;

import android.content.Context;

import com.google.android.mms.pdu.PduPart;

/**
 * The sound of a slide; it has no place on the screen.
 */
public class AudioModel extends MediaModel {
    /**
     * No region is passed, since audio is not drawn on the slide.
     */
    public AudioModel(Context context, PduPart part) {
        super(context, part);
    }
}
