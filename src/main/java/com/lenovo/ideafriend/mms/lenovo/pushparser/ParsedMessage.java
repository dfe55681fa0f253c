package com.lenovo.ideafriend.mms.lenovo.pushparser;

/**
 * A WAP push message after parsing; the subclasses (SI, SL, CO) add their fields. type is the
 * message's kind, such as SlMessage.TYPE.
 */
public abstract class ParsedMessage {
    /**
     * Public and mutable; subclasses pass their own type constant.
     */
    public String type;

    public ParsedMessage(String type) {
        this.type = type;
    }
}
