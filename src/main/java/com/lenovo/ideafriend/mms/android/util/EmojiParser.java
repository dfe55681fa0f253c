package com.lenovo.ideafriend.mms.android.util;

import android.content.Context;
import android.content.res.Resources;

import com.lenovo.ideafriend.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The emoji of the emoji panel, by category ("people", "animals", "places", "objects",
 * "symbols"), each a hex code point whose image is the drawable "emo_" + code; and the parser
 * that tags those emoji in a text as "[e]code[/e]" for ParseMsgUtil to draw.
 */
public class EmojiParser {
    private static EmojiParser sInstance;

    private static final String[] CATEGORIES = {
        "people", "animals", "places", "objects", "symbols"
    };
    private static final int[] CATEGORY_ARRAYS = {
        R.array.emoji_people, R.array.emoji_animals, R.array.emoji_places,
        R.array.emoji_objects, R.array.emoji_symbols
    };

    private final HashMap<String, ArrayList<String>> mEmoMap =
            new HashMap<String, ArrayList<String>>();
    /**
     * All codes of all categories in one set, for the lookup in parseEmoji.
     */
    private final HashSet<String> mCodes = new HashSet<String>();

    /**
     * Synchronized so only one instance is built; the application context is kept for resources.
     */
    public static synchronized EmojiParser getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EmojiParser(context.getApplicationContext());
        }
        return sInstance;
    }

    private EmojiParser(Context context) {
        Resources res = context.getResources();
        for (int i = 0; i < CATEGORIES.length; i++) {
            ArrayList<String> codes = new ArrayList<String>();
            for (String code : res.getStringArray(CATEGORY_ARRAYS[i])) {
                codes.add(code);
                mCodes.add(code);
            }
            mEmoMap.put(CATEGORIES[i], codes);
        }
    }

    /** Category name to the hex codes of its emoji. */
    public Map<String, ArrayList<String>> getEmoMap() {
        // The live map, not a copy; a change made through it is seen by every caller.
        return mEmoMap;
    }

    /** The text with each known emoji character written as "[e]code[/e]". */
    public String parseEmoji(String content) {
        // Null in, null out.
        if (content == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(content.length());
        int i = 0;
        while (i < content.length()) {
            // codePointAt joins a surrogate pair, so an emoji above U+FFFF counts as one
            // character; the step below moves 1 or 2 chars.
            int cp = content.codePointAt(i);
            // Codes must be stored as toHexString writes them: lowercase, no leading zeros. For
            // example, U+1F604 becomes "1f604".
            String code = Integer.toHexString(cp);
            if (mCodes.contains(code)) {
                sb.append("[e]").append(code).append("[/e]");
            } else {
                sb.appendCodePoint(cp);
            }
            i += Character.charCount(cp);
        }
        return sb.toString();
    }
}
