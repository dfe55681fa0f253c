package com.lenovo.ideafriend.contacts.format;

import java.util.ArrayList;

/**
 * Finding a query in a name or a number, for highlighting.
 */
public class FormatUtils {
    /**
     * The index of the first word of the text that starts with the prefix (the prefix in upper
     * case), or -1.
     */
    public static int indexOfWordPrefix(CharSequence text, char[] prefix) {
        if (prefix == null || text == null) {
            return -1;
        }
        final int textLength = text.length();
        final int prefixLength = prefix.length;
        // An empty prefix, or a text shorter than the prefix, can never match.
        if (prefixLength == 0 || textLength < prefixLength) {
            return -1;
        }
        int i = 0;
        while (i < textLength) {
            // Skip non-word characters
            while (i < textLength && !Character.isLetterOrDigit(text.charAt(i))) {
                i++;
            }
            // The prefix does not fit after this word start, and any later word starts further on,
            // so no match is possible.
            if (i + prefixLength > textLength) {
                return -1;
            }
            int j;
            for (j = 0; j < prefixLength; j++) {
                // Only the text is upper-cased, so the prefix must already be upper case. For
                // example, text "john smith" with prefix "SM" gives 5.
                if (Character.toUpperCase(text.charAt(i + j)) != prefix[j]) {
                    break;
                }
            }
            if (j == prefixLength) {
                return i;
            }
            // Skip this word
            while (i < textLength && Character.isLetterOrDigit(text.charAt(i))) {
                i++;
            }
        }
        return -1;
    }

    /**
     * Where the prefix's characters stand in a number written with separators (hyphens and
     * blanks, which the prefix does not have): the start and the exclusive end in the text, or
     * null when the number does not hold the prefix.
     */
    public static ArrayList<Integer> adjustHighlitePositionForHyphen(CharSequence text,
            char[] prefix) {
        if (text == null || prefix == null || prefix.length == 0) {
            return null;
        }
        final StringBuilder bare = new StringBuilder();
        final ArrayList<Integer> positions = new ArrayList<Integer>();
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            // positions maps each index of bare back to its index in text.
            if (c != '-' && c != ' ') {
                bare.append(c);
                positions.add(i);
            }
        }
        // An exact, case-sensitive match in the number without separators.
        final int index = bare.indexOf(new String(prefix));
        if (index == -1) {
            return null;
        }
        final ArrayList<Integer> result = new ArrayList<Integer>(2);
        result.add(positions.get(index));
        // Example: text "555-1234", prefix "51". bare is "5551234", found at 2; the start is 2 and
        // the end is positions[3]+1 = 5, which covers "5-1".
        result.add(positions.get(index + prefix.length - 1) + 1);
        return result;
    }
}
