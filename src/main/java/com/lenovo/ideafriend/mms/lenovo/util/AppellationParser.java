/*
 * Shows an appellation placeholder, the literal token <app>, inside message text as an inline
 * image. It also turns that token into plain text for sending. Spans get their bitmap from
 * getBitmap, which draws the localized label over an icon and caches the result by text size. A
 * locale-change receiver empties that cache so labels are redrawn in the new language. init must
 * run before getInstance returns anything, and each call to init builds a new instance and
 * registers its own receiver.
 */
package com.lenovo.ideafriend.mms.lenovo.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppellationParser {
    private static final String TAG = "AppellationParser";
    
    /**
     * Used both as literal text and as a regex, in mPattern and in replaceAll. This works because
     * < and > have no special meaning in a regex.
     */
    public static final String SYMBOL_TEXT = "<app>";
    
    private static final int CACHE_SIZE = 10;

    private static AppellationParser sInstance;

    private Context mContext;

    /**
     * Holds up to 10 text sizes. Each bitmap is held weakly, so it can be collected once no span
     * uses it, and getBitmap then draws it again.
     */
    private LruCache<Integer, WeakReference<Bitmap>> mBitmapCache = new LruCache<Integer, WeakReference<Bitmap>>(
            CACHE_SIZE);

    private Pattern mPattern;

    private AppellationParser(Context context) {
        mContext = context;
        mPattern = Pattern.compile(SYMBOL_TEXT);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        context.registerReceiver(mReceiver, intentFilter);
    }

    public static AppellationParser getInstance() {
        return sInstance;
    }

    public static void init(Context contex) {
        sInstance = new AppellationParser(contex);
    }

    /**
     * A plain String that contains <app> still returns false, because only an Editable that
     * already carries an AppellationSpan counts.
     */
    public boolean hasAppellation(final CharSequence text) {
        if (!TextUtils.isEmpty(text) && text instanceof Editable) {
            if (text instanceof Spanned) {
                final AppellationSpan[] imageSpans = ((Editable) text).getSpans(0, text.length(), AppellationSpan.class);
                if (imageSpans.length > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public void insertAppellation(final TextView textView, int textSize) {
        final Editable editable = textView.getEditableText();
        if (editable != null) {
            // The view needs a cursor, because getSelectionStart is -1 when it has none.
            final int curCursor = textView.getSelectionStart();
            final AppellationSpan span = new AppellationSpan(mContext, getBitmap(textSize));
            final SpannableString ss = new SpannableString(SYMBOL_TEXT);
            ss.setSpan(span, 0, SYMBOL_TEXT.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            editable.insert(curCursor, ss);
        }
    }

    public CharSequence addAppellationSpans(CharSequence text, int textSize) {
        if (!TextUtils.isEmpty(text)) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            Matcher m = mPattern.matcher(builder);
            AppellationSpan span = null;
            // Each match gets its own span, because setting the same span object again only moves
            // it. For example, "Hi <app>, bye <app>" gets spans over 3–8 and 14–19.
            while (m.find()) {
                span = new AppellationSpan(mContext, getBitmap(textSize));
                builder.setSpan(span, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // With no match, the caller's original text is returned, not the builder.
            if (span != null) {
                text = builder;
            }
        }

        return text;
    }

    /**
     * Deletes every token outright and returns a String with no spans. Null or empty input is
     * returned unchanged.
     */
    public CharSequence removeAppellationSpans(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            String output = text.toString().replaceAll(SYMBOL_TEXT, "");
            return output;
        }

        return text;
    }

    private void clearBitmap() {
        mBitmapCache.evictAll();
    }

    private Bitmap getBitmap(int textSize) {
        Bitmap bp = null;
        WeakReference<Bitmap> rf = mBitmapCache.get(textSize);
        if (rf != null) {
            bp = rf.get();
        }

        if (bp == null) {
            String text = mContext.getString(R.string.appellations);
            Drawable icon = mContext.getResources().getDrawable(R.drawable.appellations_icon);
            int ox = 0;
            int oy = 0;
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            float densityScale = mContext.getResources().getDisplayMetrics().scaledDensity;
            // textSize is in sp units. For example, 16 at a scaled density of 2.0 gives 32 px
            // text.
            paint.setTextSize(textSize * densityScale);
            int textWidth = (int) paint.measureText(text);
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            int textHeight = fontMetrics.bottom - fontMetrics.top;
            int textBitmapWidth = textWidth;
            int textBitmapHeight = textHeight;

            Bitmap.Config config = Bitmap.Config.ARGB_8888;

            // The bitmap takes the larger of the icon's minimum size and the text size in each
            // direction, and the text is centred by ox and oy. For example, 60×40 text on an 80×48
            // icon gives ox=10, oy=4 and an 80×48 bitmap. The icon is stretched to the full
            // bitmap.
            if (icon != null) {
                int w = icon.getMinimumWidth();
                int h = icon.getMinimumHeight();
                if (w > textWidth) {
                    ox = (w - textWidth) / 2;
                    textBitmapWidth = w;
                }

                if (h > textHeight) {
                    oy = (h - textHeight) / 2;
                    textBitmapHeight = h;
                }

                icon.setBounds(0, 0, textBitmapWidth, textBitmapHeight);
                int opacity = icon.getOpacity();

                // Only a fully opaque icon lets the bitmap drop alpha and use RGB_565. Without an
                // icon, the bitmap stays ARGB_8888.
                if (opacity != PixelFormat.OPAQUE) {
                    config = Bitmap.Config.ARGB_8888;
                } else {
                    config = Bitmap.Config.RGB_565;
                }
            }

            bp = Bitmap.createBitmap(textBitmapWidth, textBitmapHeight, config);
            Canvas canvas = new Canvas(bp);
            if (icon != null) {
                icon.draw(canvas);
            }
            // The baseline sits a descent above the bottom of the centred text box, so descenders
            // stay inside the bitmap.
            canvas.drawText(text, ox, textBitmapHeight - oy - fontMetrics.descent, paint);
            mBitmapCache.put(textSize, new WeakReference<Bitmap>(bp));
        }

        return bp;
    }

    public static String getAppellationText(String send, String appellation){
        String result = new String(send);
        // quoteReplacement keeps $ and \ in the appellation literal. A null appellation removes
        // the token. send must not be null.
        result = result.replaceAll(SYMBOL_TEXT, appellation == null ? "" : Matcher.quoteReplacement(appellation));
        return result;
    }
    
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                // The label comes from a localized string, so a locale change discards the cached
                // bitmaps and the next request redraws them.
                if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                    clearBitmap();
                }
            }
        }

    };

}
