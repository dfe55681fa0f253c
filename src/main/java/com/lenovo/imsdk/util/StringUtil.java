/*
 * Small list helpers that return null rather than an empty result for null or empty input.
 */
package com.lenovo.imsdk.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {
    /**
     * The separator goes before every element except the first: [a, b, c] with "," gives "a,b,c";
     * null elements appear as the text null.
     */
    public static String joinStrings(List<String> s, String relpace) {
        String rst = null;
        if (s != null && s.size() != 0) {
            StringBuilder sb = new StringBuilder();
            boolean needJoin = false;
            for (String his : s) {
                if (needJoin) {
                    sb.append(relpace);
                } else {
                    needJoin = true;
                }
                sb.append(his);
            }
            rst = sb.toString();
        }
        return rst;
    }

    /**
     * Each Integer goes through String.valueOf, so a null element becomes "null".
     */
    public static List<String> intList2StrList(List<Integer> s) {
        List<String> rst = null;
        if (s != null && s.size() != 0) {
            rst = new ArrayList<String>();
            for (Integer ss : s) {
                rst.add(String.valueOf(ss));
            }
        }
        return rst;
    }

}
