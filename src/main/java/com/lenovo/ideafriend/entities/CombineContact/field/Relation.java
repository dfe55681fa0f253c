/*
 * Relation item: flag maps to Android relation type ids 1 to 14 through FLAG_2_TYPE, with 0 for a
 * custom label kept in data3 and RELATIVE as the fallback; value comes from data1 by default.
 */
package com.lenovo.ideafriend.entities.CombineContact.field;

public class Relation extends Field{

    public Relation() {
        this.mimetype = MIMETYPE_RELATION;
    }

    public static final String FLAG_ASSISTANT  = "ASSISTANT";//1
    public static final String FLAG_BROTHER  = "BROTHER";    //2
    public static final String FLAG_CHILD  = "CHILD";        //3
    public static final String FLAG_DOMESTIC_PARTNER  = "DOMESTIC_PARTNER";//4
    public static final String FLAG_FATHER  = "FATHER";      //5
    public static final String FLAG_FRIEND  = "FRIEND";      //6
    public static final String FLAG_MANAGER  = "MANAGER";    //7
    public static final String FLAG_MOTHER  = "MOTHER";      //8
    public static final String FLAG_PARENT  = "PARENT";      //9
    public static final String FLAG_PARTNER  = "PARTNER";    //10
    public static final String FLAG_REFERRED_BY  = "REFERRED_BY";//11
    public static final String FLAG_RELATIVE  = "RELATIVE";  //12
    public static final String FLAG_SISTER  = "SISTER";      //13
    public static final String FLAG_SPOUSE  = "SPOUSE";      //14


    /**
     * Read both ways: a row with data2 "14" gets flag SPOUSE, and toData with flag "SPOUSE" writes
     * data2 "14". A flag such as "Coach" that the table returns null for is written as type 0 with
     * data3 "Coach" and reads back as "Coach".
     */
    public static final Bimap<String, Integer> FLAG_2_TYPE = new Bimap<String, Integer>();

    static {
        FLAG_2_TYPE.add(FLAG_CUSTOM , 0);
        FLAG_2_TYPE.add(FLAG_ASSISTANT , 1);
        FLAG_2_TYPE.add(FLAG_BROTHER , 2);
        FLAG_2_TYPE.add(FLAG_CHILD , 3);
        FLAG_2_TYPE.add(FLAG_DOMESTIC_PARTNER , 4);
        FLAG_2_TYPE.add(FLAG_FATHER , 5);
        FLAG_2_TYPE.add(FLAG_FRIEND , 6);
        FLAG_2_TYPE.add(FLAG_MANAGER , 7);
        FLAG_2_TYPE.add(FLAG_MOTHER , 8);
        FLAG_2_TYPE.add(FLAG_PARENT , 9);
        FLAG_2_TYPE.add(FLAG_PARTNER , 10);
        FLAG_2_TYPE.add(FLAG_REFERRED_BY , 11);
        FLAG_2_TYPE.add(FLAG_RELATIVE , 12);
        FLAG_2_TYPE.add(FLAG_SISTER , 13);
        FLAG_2_TYPE.add(FLAG_SPOUSE , 14);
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
     * Used when data2 is missing or not a number, when its id has no name, or when type 0 has no
     * data3 text; a relation built from JSON does not reach this, since fetchFlagFromJson sets the
     * flag directly.
     */
    @Override
    protected String getNullFlagValue() {
        return Relation.FLAG_RELATIVE;
    }
}
