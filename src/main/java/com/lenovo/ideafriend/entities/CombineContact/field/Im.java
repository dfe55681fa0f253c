package com.lenovo.ideafriend.entities.CombineContact.field;

import com.lenovo.ideafriend.entities.CombineContact.model.Data;

/**
 * Instant messaging field. The flag is the protocol (data5), not the type: each protocol name
 * maps one-to-one to the platform protocol id through FLAG_2_TYPE, with CUSTOM at -1, whose name
 * is kept in data6.
 */
public class Im extends Field {

    public static final String FLAG_CUSTOM = "CUSTOM";

    public static final Bimap<String, Integer> FLAG_2_TYPE = new Bimap<String, Integer>();

    static {
        FLAG_2_TYPE.add(FLAG_CUSTOM, -1);
        FLAG_2_TYPE.add("AIM", 0);
        FLAG_2_TYPE.add("MSN", 1);
        FLAG_2_TYPE.add("YAHOO", 2);
        FLAG_2_TYPE.add("SKYPE", 3);
        FLAG_2_TYPE.add("QQ", 4);
        FLAG_2_TYPE.add("GOOGLE_TALK", 5);
        FLAG_2_TYPE.add("ICQ", 6);
        FLAG_2_TYPE.add("JABBER", 7);
        FLAG_2_TYPE.add("NETMEETING", 8);
    }

    public Im() {
        super();
        this.mimetype = MIMETYPE_IM;
    }

    @Override
    protected Integer getTypeId(String flag) {
        return FLAG_2_TYPE.getV(flag);
    }

    @Override
    protected String getFlagName(int typeId) {
        return FLAG_2_TYPE.getK(typeId);
    }

    /**
     * The protocol is read from data5; a custom protocol (-1) takes its name from data6.
     */
    @Override
    protected void fetchFlagFromData(Data data) {
        // A data5 that is not a number throws inside the try and is ignored, so the flag keeps its
        // earlier value or falls back to getNullFlagValue below.
        if (data != null && data.data5 != null) {
            try {
                int protocol = Integer.parseInt(data.data5);
                if (protocol == -1) {
                    // A custom protocol whose data6 is null leaves the flag null, so it also gets
                    // the null flag value.
                    this.flag = data.data6;
                } else {
                    this.flag = getFlagName(protocol);
                }
            } catch (Exception e) {}
        }
        if (this.flag == null) {
            this.flag = getNullFlagValue();
        }
    }

    /**
     * Writes the protocol to data5; an unknown protocol name is stored as custom (-1) with the
     * name in data6.
     */
    @Override
    protected void flagToData(Data data) {
        Integer protocol = getTypeId(flag);
        // A flag name that is not a key of FLAG_2_TYPE gets null here and is written as a custom
        // protocol, keeping the name itself.
        if (protocol == null || protocol == -1) {
            data.data5 = String.valueOf(-1);
            data.data6 = this.flag;
        } else {
            // data6 is left as it was for a known protocol.
            data.data5 = protocol.toString();
        }
    }
}
