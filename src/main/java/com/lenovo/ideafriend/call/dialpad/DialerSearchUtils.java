package com.lenovo.ideafriend.call.dialpad;

import java.util.ArrayList;

/**
 * Helpers for the dialer search results.
 */
public class DialerSearchUtils {

    private static boolean isDelimiter(char c) {
        // Only these are skipped when counting; + * # and every other char count as positions.
        return c == '-' || c == ' ' || c == '(' || c == ')' || c == '.' || c == '/';
    }

    /**
     * The search gives the matched part of a number as offsets in the number without its
     * delimiters (highlight: chars in groups of three, the first two are the start and the
     * inclusive end; when it is empty, the typed digits are looked for). This answers the start
     * and inclusive end of that part in the number as shown, with its hyphens and spaces; an empty
     * list when there is no match.
     */
    public static ArrayList<Integer> adjustHighlitePositionForHyphen(String number, String highlight,
            String enterStr) {
        ArrayList<Integer> result = new ArrayList<Integer>();
        if (number == null) {
            return result;
        }
        int start;
        int end;
        if (highlight != null && highlight.length() >= 2) {
            // The offsets are the char values themselves, so a highlight of chars 2 and 5 gives
            // start 2 and end 5.
            start = highlight.charAt(0);
            end = highlight.charAt(1);
        } else {
            StringBuilder plain = new StringBuilder();
            for (int i = 0; i < number.length(); i++) {
                if (!isDelimiter(number.charAt(i))) {
                    plain.append(number.charAt(i));
                }
            }
            String typed = enterStr == null ? "" : enterStr.replaceAll("[^0-9+*#]", "");
            // Only the first match counts. Nothing typed, or no match, gives an empty list.
            start = typed.length() == 0 ? -1 : plain.indexOf(typed);
            if (start < 0) {
                return result;
            }
            // Example: number "138-0013" and typed "80". The plain number is "1380013", so start
            // is 2 and end 3. In the shown number these become 2 and 4, since the hyphen is
            // skipped.
            end = start + typed.length() - 1;
        }
        int plainPos = -1;
        int shownStart = -1;
        for (int i = 0; i < number.length(); i++) {
            if (isDelimiter(number.charAt(i))) {
                continue;
            }
            plainPos++;
            if (plainPos == start) {
                shownStart = i;
            }
            // If end lies past the number's last digit, or before start, nothing is added and the
            // list stays empty.
            if (plainPos == end && shownStart >= 0) {
                result.add(shownStart);
                result.add(i);
                break;
            }
        }
        return result;
    }
}
