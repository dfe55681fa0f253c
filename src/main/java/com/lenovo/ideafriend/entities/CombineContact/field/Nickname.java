/*
 * Nickname item whose flag maps to Android type ids through FLAG_2_TYPE, with a custom label as 0
 * and DEFAULT as the fallback.
 */
package com.lenovo.ideafriend.entities.CombineContact.field;

public class Nickname extends Field{

    public Nickname() {
        this.mimetype = MIMETYPE_NICKNAME;
    }

    public static final String FLAG_DEFAULT      = "DEFAULT";    //1
    public static final String FLAG_OTHER_NAME   = "OTHER_NAME"; //2
    public static final String FLAG_MAIDEN_NAME  = "MAIDEN_NAME"; //3
    public static final String FLAG_SHORT_NAME   = "SHORT_NAME"; //4
    public static final String FLAG_INITIALS     = "INITIALS";   //5

    /**
     * Used both ways: flag name to id when writing, id to name when reading; a row with data2 "3"
     * reads as MAIDEN_NAME.
     */
    public static final Bimap<String, Integer> FLAG_2_TYPE = new Bimap<String, Integer>();

    static {
        FLAG_2_TYPE.add(FLAG_CUSTOM     , 0);
        FLAG_2_TYPE.add(FLAG_DEFAULT    , 1);
        FLAG_2_TYPE.add(FLAG_OTHER_NAME , 2);
        FLAG_2_TYPE.add(FLAG_MAIDEN_NAME, 3);
        FLAG_2_TYPE.add(FLAG_SHORT_NAME , 4);
        FLAG_2_TYPE.add(FLAG_INITIALS   , 5);
    }

    @Override
    protected Integer getTypeId(String typeStr) {
        return FLAG_2_TYPE.getV(typeStr);
    }

    @Override
    protected String getFlagName(int typeId) {
        return FLAG_2_TYPE.getK(typeId);
    }

    /**
     * Applies when data2 is missing, non-numeric or has no name, or when type 0 has no data3 text.
     */
    @Override
    protected String getNullFlagValue() {
        return Nickname.FLAG_DEFAULT;
    }
}
