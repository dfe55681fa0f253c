/*
 * An email field whose type flag names map to numeric type ids through a two-way table, with WORK
 * supplied as the flag for the null case.
 */
package com.lenovo.ideafriend.entities.CombineContact.field;

public class Email extends Field {
    public static final String FLAG_HOME = "HOME";
    public static final String FLAG_WORK = "WORK";
    public static final String FLAG_OTHER = "OTHER";
    public static final String FLAG_MOBILE = "MOBILE";

    /**
     * Filled once in the static block. getTypeId and getFlagName read it in opposite directions,
     * so "HOME" gives 1 and 1 gives "HOME", while an unknown name or id gives null.
     */
    public static final Bimap<String, Integer> FLAG_2_TYPE = new Bimap<String, Integer>();

    static {
        FLAG_2_TYPE.add("CUSTOM", 0);
        FLAG_2_TYPE.add("HOME", 1);
        FLAG_2_TYPE.add("WORK", 2);
        FLAG_2_TYPE.add("OTHER", 3);
        FLAG_2_TYPE.add("MOBILE", 4);
    }

    public Email() {
        mimetype = "EMAIL";
    }

    @Override
    protected Integer getTypeId(String typeStr) {
        return FLAG_2_TYPE.getV(typeStr);
    }

    @Override
    protected String getFlagName(int typeId) {
        return FLAG_2_TYPE.getK(typeId);

    }

    @Override
    protected String getNullFlagValue() {
        return FLAG_WORK;
    }
}
