/*
 * Holds the column positions of a dialer-search cursor, plus static helpers that classify a result
 * row and build orange-highlighted text for the matched parts of a name, number or pinyin string.
 * getViewType reads only the contact and call-log id columns. highlightString reads span offsets
 * packed as char values in an offsets string, and highlightHyphon gets its single range from
 * DialerSearchUtils. highlightPinyin reads a two-character head on the pinyin string that selects
 * one of three highlight modes. Every member is static and there is no mutable state.
 */
package com.lenovo.ideafriend.call.dialpad;

import android.database.Cursor;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.lenovo.ideafriend.call.common.CallUtils;

import java.util.ArrayList;

public class DialerSearchQuery {
    /**
     * Head codes at the start of a pinyin string; highlightPinyin compares the first HEAD_LENGHT
     * characters against these to pick its highlight mode.
     */
    private static final String FirstPY = "10";
    private static final String ItcodePY = "11";
    private static final String FullPY = "12";
    /**
     * Length of the head code, which is stripped before the pinyin is split into words.
     */
    private static final int HEAD_LENGHT = 2;
    /**
     * Single colour used for every highlight span built here.
     */
    private static final int COLOR_BG = Color.parseColor("#ff8000");

    /* Cursor column indexes */
    public static final int NAME_LOOKUP_ID_INDEX = 0;
    /**
     * Fixed column positions; cursor rows are read by position, so these must match the query's
     * projection order.
     */
    public static final int CONTACT_ID_INDEX = 1;
    public static final int CALL_LOG_DATE_INDEX = 2;
    public static final int CALL_LOG_ID_INDEX = 3;
    public static final int CALL_TYPE_INDEX = 4;
    public static final int CALL_GEOCODED_LOCATION_INDEX = 5;
    public static final int SIM_ID_INDEX = 6;
    public static final int VTCALL = 7;
    public static final int INDICATE_PHONE_SIM_INDEX = 8;
    public static final int CONTACT_STARRED_INDEX = 9;
    public static final int PHOTO_ID_INDEX = 10;
    public static final int SEARCH_PHONE_TYPE_INDEX = 11;
    public static final int NAME_INDEX = 12;
    public static final int SEARCH_PHONE_NUMBER_INDEX = 13;
    public static final int CONTACT_NAME_LOOKUP_INDEX = 14;
    public static final int IS_SDN_CONTACT = 15;
    public static final int DS_MATCHED_DATA_OFFSETS = 16;
    public static final int DS_MATCHED_NAME_OFFSETS = 17;
    public static final int CONTACT_PINYIN_INDEX = 18;

    /**
     * One past the last index (18), so it equals the number of columns listed above.
     */
    public static final int DIALER_SEARCH_MAX = 19;

    /**
     * Stride of the packed groups in the offsets string read by highlightString.
     */
    public static final int DS_MATCHED_DATA_DIVIDER = 3;

    public static final int VIEW_TYPE_CONTACT = 0;
    public static final int VIEW_TYPE_CALL_LOG = 1;
    public static final int VIEW_TYPE_CONTACT_CALL_LOG = 2;
    public static final int VIEW_TYPE_UNKNOWN = -1;

    /**
     * Only positive ids count, so a row with both ids zero or negative is VIEW_TYPE_UNKNOWN. For
     * example, contactId 5 and callLogId 0 gives VIEW_TYPE_CONTACT, and 5 and 9 gives
     * VIEW_TYPE_CONTACT_CALL_LOG.
     */
    public static int getViewType(Cursor c) {
        int viewType = VIEW_TYPE_UNKNOWN;
        final int contactId = c.getInt(CONTACT_ID_INDEX);
        final int callLogId = c.getInt(CALL_LOG_ID_INDEX);
        if (contactId > 0 && callLogId > 0) {
            viewType = VIEW_TYPE_CONTACT_CALL_LOG;
        } else if(contactId > 0) {
            viewType = VIEW_TYPE_CONTACT;
        } else if(callLogId > 0) {
            viewType = VIEW_TYPE_CALL_LOG;
        }
        return viewType;
    }

    /**
     * In each three-char group, the char value at i is the span start and the one at i+1 is the
     * inclusive end; the third char is skipped. For example, values 0 and 2 colour [0,3), the
     * first three characters. A null highlightStr throws at length(), outside any try.
     */
    public static SpannableStringBuilder highlightString(String highlightStr, String orignalString) {
        SpannableStringBuilder styleEntry = new SpannableStringBuilder(orignalString);
        int lenght = highlightStr.length();
        for (int i = 0; i < lenght; i += DS_MATCHED_DATA_DIVIDER) {
            try {
                // The end gets +1 because span ends are exclusive.
                // Each group has its own try, so a group that fails is skipped and the other
                // highlights still apply.
                styleEntry.setSpan(new ForegroundColorSpan(COLOR_BG), highlightStr.charAt(i), (highlightStr.charAt(i + 1) + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return styleEntry;
    }

	/**
     * Since the matched position for number is calculated in hext and delimiter
      * characters have been removed, we need to adjust the position. Otherwise,
      * the highlight shifts to the left
    */
    public static SpannableStringBuilder highlightHyphon(String highlightStr, String orignalString, String enterStr) {
        SpannableStringBuilder styleEntry = new SpannableStringBuilder(orignalString);
        // The returned list is read as start at index 0 and inclusive end at index 1.
        ArrayList< Integer > numberHighlightOffset = DialerSearchUtils.adjustHighlitePositionForHyphen(orignalString, highlightStr, enterStr);
        try {
            // A null or too-short list, or an out-of-range offset, throws here and is caught, so
            // the text comes back without a highlight.
            styleEntry.setSpan(new ForegroundColorSpan(COLOR_BG), numberHighlightOffset.get(0), (numberHighlightOffset.get(1) + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return styleEntry;
    }

    /**
     * Returns null when either input is null or empty, or when the pinyin is no longer than its
     * head. Otherwise it returns a builder, which stays empty if the head matches no mode or that
     * mode's length check fails.
     */
    public static SpannableStringBuilder highlightPinyin(String pinyinStr, String enterStr) {
        String headStr = null;
        SpannableStringBuilder styleShow = null;
        if (pinyinStr != null && !pinyinStr.isEmpty() && enterStr != null && !enterStr.isEmpty() && pinyinStr.length() > HEAD_LENGHT) {
            headStr = pinyinStr.substring(0, HEAD_LENGHT);
            String cleanEnterStr = enterStr.replaceAll("[^[0-9]]","");
            String cleanPinyinStr = pinyinStr.substring(HEAD_LENGHT).replaceAll("[^[0-9][A-Z][a-z]]","");
            // One piece per word; these pieces are both displayed and highlighted, while
            // cleanEnterStr only supplies a typed-character count.
            String[] cleanPinyinStrs = pinyinStr.substring(HEAD_LENGHT).split("[^[0-9][A-Z][a-z]]");
            styleShow = new SpannableStringBuilder();
            if (cleanPinyinStr != null && cleanPinyinStr.length() > 0
                    && cleanEnterStr != null && cleanEnterStr.length() > 0) {
                try {
                    String addStr;
                    SpannableStringBuilder style;
                    // First-letter mode: the first N words each get their first letter coloured,
                    // where N is the typed count, and only if N is not above the word count. For
                    // example, pieces ZHANG and SAN with two typed characters show "ZhangSan" with
                    // Z and S coloured.
                    if (headStr.equals(FirstPY)) {
                        if (cleanEnterStr.length() <= cleanPinyinStrs.length) {
                            for (int i = 0; i < cleanPinyinStrs.length; i++) {
                                if (cleanPinyinStrs[i] != null && cleanPinyinStrs[i].length() > 0) {
                                    // Keeps the first character as it is and lowercases the rest
                                    // of the word for display.
                                    addStr = cleanPinyinStrs[i].substring(0, 1) + cleanPinyinStrs[i].substring(1).toLowerCase();
                                    if (i < cleanEnterStr.length()) {
                                        style = new SpannableStringBuilder(addStr);
                                        style.setSpan(new ForegroundColorSpan(COLOR_BG), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        styleShow.append(style);
                                    } else {
                                        styleShow.append(addStr);
                                    }
                                }
                            }
                        }
                    } else if (headStr.equals(ItcodePY)) {
                        // Needs the whole first word typed plus one initial per following word.
                        // For example, pieces LI and MING with three typed characters gives
                        // 3-2+1=2 ≤ 2, so the check passes.
                        if (cleanEnterStr.length() - cleanPinyinStrs[0].length() + 1 <= cleanPinyinStrs.length) {
                            for (int i = 0; i < cleanPinyinStrs.length; i++) {
                                if (cleanPinyinStrs[i] != null && cleanPinyinStrs[i].length() > 0) {
                                    addStr = cleanPinyinStrs[i].substring(0, 1) + cleanPinyinStrs[i].substring(1).toLowerCase();
                                    if (i == 0 || i <= cleanEnterStr.length() - cleanPinyinStrs[0].length()) {
                                        style = new SpannableStringBuilder(addStr);
                                        int spanLenght;
                                        // The first word is coloured up to the typed count, capped
                                        // at its own length; each later qualifying word gets one
                                        // letter. In the LI/MING example, "Li" is fully coloured
                                        // and the M of "Ming" is coloured.
                                        if (i == 0) {
                                            if (cleanEnterStr.length() < addStr.length()) {
                                                spanLenght = cleanEnterStr.length();
                                            } else {
                                                spanLenght = addStr.length();
                                            }
                                        } else {
                                            spanLenght = 1;
                                        }
                                        style.setSpan(new ForegroundColorSpan(COLOR_BG), 0, spanLenght, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        styleShow.append(style);
                                    } else {
                                        styleShow.append(addStr);
                                    }
                                }
                            }
                        }
                    } else if (headStr.equals(FullPY)) {
                        // Full-pinyin mode joins all words and then colours as many leading
                        // characters as were typed. For example, WANG and WU with five typed
                        // characters colour "WangW".
                        if (cleanEnterStr.length() <= cleanPinyinStr.length()) {
                            for (int i = 0; i < cleanPinyinStrs.length; i++) {
                                if (cleanPinyinStrs[i] != null && cleanPinyinStrs[i].length() > 0) {
                                    addStr = cleanPinyinStrs[i].substring(0, 1) + cleanPinyinStrs[i].substring(1).toLowerCase();
                                    styleShow.append(addStr);
                                }
                            }
                            styleShow.setSpan(new ForegroundColorSpan(COLOR_BG), 0, cleanEnterStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                } catch (Exception e) {
                     // Any failure is only logged; whatever was appended to styleShow before it is
                     // still returned.
                     CallUtils.logE("mocai", "pinyin highlight wrong pinyinStr=" + pinyinStr);
                }
            }
        }
        return styleShow;
    }
}
