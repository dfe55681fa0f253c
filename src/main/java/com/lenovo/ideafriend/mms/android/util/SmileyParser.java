package com.lenovo.ideafriend.mms.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.lenovo.ideafriend.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the text smileys of a message (":-)", ";-)" ...) into their images.
 */
public class SmileyParser {
    // Singleton stuff
    private static SmileyParser sInstance;

    public static SmileyParser getInstance() {
        return sInstance;
    }

    public static void init(Context context) {
        // Every call builds a new parser. getInstance returns null before the first call.
        sInstance = new SmileyParser(context);
    }

    private final Context mContext;
    private final String[] mSmileyTexts;
    private final Pattern mPattern;
    private final HashMap<String, Integer> mSmileyToRes;

    private SmileyParser(Context context) {
        mContext = context;
        mSmileyTexts = mContext.getResources().getStringArray(DEFAULT_SMILEY_TEXTS);
        mSmileyToRes = buildSmileyToRes();
        mPattern = buildPattern();
    }

    /** The images, in the order of the texts of R.array.default_smiley_texts. */
    static final int[] DEFAULT_SMILEY_RES_IDS = {
        R.drawable.emo_im_happy,
        R.drawable.emo_im_sad,
        R.drawable.emo_im_winking,
        R.drawable.emo_im_tongue_sticking_out,
        R.drawable.emo_im_surprised,
        R.drawable.emo_im_kissing,
        R.drawable.emo_im_cool,
        R.drawable.emo_im_money_mouth,
        R.drawable.emo_im_foot_in_mouth,
        R.drawable.emo_im_embarrassed,
        R.drawable.emo_im_angel,
        R.drawable.emo_im_undecided,
        R.drawable.emo_im_crying,
        R.drawable.emo_im_lips_are_sealed,
        R.drawable.emo_im_laughing,
        R.drawable.emo_im_wtf,
        R.drawable.emo_im_heart,
        R.drawable.emo_im_mad,
        R.drawable.emo_im_smirk,
        R.drawable.emo_im_pokerface,
    };

    public static final int DEFAULT_SMILEY_TEXTS = R.array.default_smiley_texts;
    public static final int DEFAULT_SMILEY_NAMES = R.array.default_smiley_names;

    private HashMap<String, Integer> buildSmileyToRes() {
        // Text i is paired with image i, so both arrays must have the same length and order.
        if (DEFAULT_SMILEY_RES_IDS.length != mSmileyTexts.length) {
            // Throw an exception if someone updated DEFAULT_SMILEY_RES_IDS
            // and failed to update arrays.xml
            throw new IllegalStateException("Smiley resource ID/text mismatch");
        }
        HashMap<String, Integer> smileyToRes =
                            new HashMap<String, Integer>(mSmileyTexts.length);
        for (int i = 0; i < mSmileyTexts.length; i++) {
            // If a text appears twice, the later image wins.
            smileyToRes.put(mSmileyTexts[i], DEFAULT_SMILEY_RES_IDS[i]);
        }
        return smileyToRes;
    }

    /** One pattern that matches any of the smiley texts. */
    private Pattern buildPattern() {
        // Set the StringBuilder capacity with the assumption that the average
        // smiley is 3 characters long.
        StringBuilder patternString = new StringBuilder(mSmileyTexts.length * 3);
        // Build a regex that looks like (:-)|:-(|...), but escaping the smilies
        // properly so they will be interpreted literally by the regex matcher.
        patternString.append('(');
        // Quoted so ":-)" matches literally. Alternatives are tried left to right, so a smiley
        // that starts another one must come after it in the array.
        for (String s : mSmileyTexts) {
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }
        // Replace the extra '|' with a ')'
        patternString.replace(patternString.length() - 1, patternString.length(), ")");
        return Pattern.compile(patternString.toString());
    }

    /**
     * The text with its smileys as image spans; small draws them at half their size (for one-line
     * places such as snippets).
     */
    public CharSequence addSmileySpans(CharSequence text, boolean small) {
        // The text is copied with its spans, and the caller's text is left unchanged.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Matching runs on the original text; offsets carry over because the builder's text is
        // never changed.
        Matcher matcher = mPattern.matcher(text);
        Resources res = mContext.getResources();
        while (matcher.find()) {
            // Every match is one of the texts, so the lookup always finds an image.
            int resId = mSmileyToRes.get(matcher.group());
            ImageSpan span;
            if (small) {
                Drawable d = res.getDrawable(resId);
                // A 48x48 image is drawn at 24x24.
                d.setBounds(0, 0, d.getIntrinsicWidth() / 2, d.getIntrinsicHeight() / 2);
                span = new ImageSpan(d);
            } else {
                // The image is drawn at its intrinsic size.
                span = new ImageSpan(mContext, resId);
            }
            // Exclusive at both ends, so text typed at the edges of a smiley does not join its
            // span.
            builder.setSpan(span, matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
