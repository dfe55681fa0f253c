/*
 * Holds the fields of a parsed SL push message: a url and an int action whose defined values are
 * the ACTION_* constants. toString renders both on labelled lines under a header.
 */
package com.lenovo.ideafriend.mms.lenovo.pushparser.sl;

import com.lenovo.ideafriend.mms.lenovo.pushparser.ParsedMessage;

public class SlMessage extends ParsedMessage{
    public static final String TYPE = "SL";
    public static final int ACTION_LOW = 0x01;
    public static final int ACTION_HIGH = 0x02;
    public static final int ACTION_CACHE = 0x03;

    public String url;
    public int action;

    public SlMessage(String type) {
        super(type);
    }
    
    @Override
    public String toString() {
        return "Push Message:SL\n"
               + "\nuri:" + url
               + "\naction:" + action;
    }

}
