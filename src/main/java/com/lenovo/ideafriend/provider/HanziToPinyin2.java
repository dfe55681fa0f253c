package com.lenovo.ideafriend.provider;

import android.icu.text.Transliterator;

/**
 * Pinyin of single Chinese characters, for the dialer search index.
 */
public class HanziToPinyin2 {
    private static Transliterator sTransliterator;

    /**
     * The transliterator is built on first use and then shared. The lock keeps two threads from
     * both building it.
     */
    private static synchronized Transliterator transliterator() {
        if (sTransliterator == null) {
            sTransliterator = Transliterator.getInstance("Han-Latin/Names; Latin-ASCII; Lower");
        }
        return sTransliterator;
    }

    /**
     * The readings of the character, lower case without tones; a character with no reading
     * gives itself.
     */
    public static String[] getPinyins(char c) {
        // A result such as "a,b" gives two readings. getPinyin never returns an empty string, so
        // the array is never empty.
        return getPinyin(c).split(",");
    }

    /**
     * The readings of the character joined by ",".
     */
    public static String getPinyin(char c) {
        String pinyin = transliterator().transliterate(String.valueOf(c)).trim();
        // A blank result gives the character itself, so callers never get an empty string.
        return pinyin.isEmpty() ? String.valueOf(c) : pinyin;
    }
}
