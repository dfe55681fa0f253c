/*
 * An ImageSpan that draws the given bitmap; hasAppellation finds placeholders by searching for
 * spans of this type.
 */
package com.lenovo.ideafriend.mms.lenovo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.style.ImageSpan;

public class AppellationSpan extends ImageSpan {

    public AppellationSpan(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

}
