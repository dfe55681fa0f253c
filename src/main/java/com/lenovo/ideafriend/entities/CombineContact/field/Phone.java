/*
 * Phone number item: flags map to Android phone type ids 0 to 20 through FLAG_2_TYPE, rows with no
 * usable type get WORK, and numbers compare by their digits only.
 */
package com.lenovo.ideafriend.entities.CombineContact.field;

public final class Phone extends Field {

    private static final long serialVersionUID = 8226147029855136303L;

    public Phone() {
        this.mimetype = MIMETYPE_PHONE;
    }

    /**
     * The trailing numbers are the Android type ids each label is mapped to in FLAG_2_TYPE below.
     */
    public static final String FLAG_HOME  = "HOME";    //1
    public static final String FLAG_MOBILE  = "MOBILE";    //2
    public static final String FLAG_WORK  = "WORK";    //3
    public static final String FLAG_FAX_WORK  = "FAX_WORK";    //4
    public static final String FLAG_FAX_HOME  = "FAX_HOME";    //5
    public static final String FLAG_PAGER  = "PAGER";    //6
    public static final String FLAG_OTHER  = "OTHER";    //7
    public static final String FLAG_CALLBACK  = "CALLBACK";    //8
    public static final String FLAG_CAR  = "CAR";    //9
    public static final String FLAG_COMPANY_MAIN  = "COMPANY_MAIN";    //10
    public static final String FLAG_ISDN  = "ISDN";    //11
    public static final String FLAG_MAIN  = "MAIN";    //12
    public static final String FLAG_OTHER_FAX  = "OTHER_FAX";    //13
    public static final String FLAG_RADIO  = "RADIO";    //14
    public static final String FLAG_TELEX  = "TELEX";    //15
    public static final String FLAG_TTY_TDD  = "TTY_TDD";    //16
    public static final String FLAG_WORK_MOBILE  = "WORK_MOBILE";    //17
    public static final String FLAG_WORK_PAGER  = "WORK_PAGER";    //18
    public static final String FLAG_ASSISTANT  = "ASSISTANT";    //19
    public static final String FLAG_MMS  = "MMS";    //20

    /**
     * Filled in alphabetical order of label; the ids match the comments above, e.g. MOBILE is 2
     * and MMS is 20.
     */
    public static final Bimap<String, Integer> FLAG_2_TYPE = new Bimap<String, Integer>();

    static {
        FLAG_2_TYPE.add(FLAG_CUSTOM , 0);
        FLAG_2_TYPE.add(FLAG_ASSISTANT , 19);
        FLAG_2_TYPE.add(FLAG_CALLBACK , 8);
        FLAG_2_TYPE.add(FLAG_CAR , 9);
        FLAG_2_TYPE.add(FLAG_COMPANY_MAIN , 10);
        FLAG_2_TYPE.add(FLAG_FAX_WORK , 4);
        FLAG_2_TYPE.add(FLAG_FAX_HOME , 5);
        FLAG_2_TYPE.add(FLAG_HOME , 1);
        FLAG_2_TYPE.add(FLAG_ISDN , 11);
        FLAG_2_TYPE.add(FLAG_MAIN , 12);
        FLAG_2_TYPE.add(FLAG_MMS , 20);
        FLAG_2_TYPE.add(FLAG_MOBILE , 2);
        FLAG_2_TYPE.add(FLAG_OTHER , 7);
        FLAG_2_TYPE.add(FLAG_OTHER_FAX , 13);
        FLAG_2_TYPE.add(FLAG_PAGER , 6);
        FLAG_2_TYPE.add(FLAG_RADIO , 14);
        FLAG_2_TYPE.add(FLAG_TELEX , 15);
        FLAG_2_TYPE.add(FLAG_TTY_TDD , 16);
        FLAG_2_TYPE.add(FLAG_WORK , 3);
        FLAG_2_TYPE.add(FLAG_WORK_MOBILE , 17);
        FLAG_2_TYPE.add(FLAG_WORK_PAGER , 18);
    }

    /**
     * Flag name to id for flagToData; "FAX_HOME" writes data2 "5".
     */
    @Override
    protected Integer getTypeId(String typeStr) {
        return FLAG_2_TYPE.getV(typeStr);
    }

    /**
     * Id to flag name for fetchFlagFromData; data2 "17" reads as WORK_MOBILE.
     */
    @Override
    protected String getFlagName(int typeId) {
        return FLAG_2_TYPE.getK(typeId);
    }

    /**
     * Chosen when data2 is absent or not a number, when its id has no name, or when type 0 comes
     * with no data3.
     */
    @Override
    protected String getNullFlagValue() {
        return Phone.FLAG_WORK;
    }

    /**
     * Keeps only ASCII digits so formatting does not affect compareTo: "+1 (555) 010-2000" becomes
     * "15550102000". A value that is not a String gives an empty string.
     */
    @Override
    public String toString() {
        String value_str = "";
        if (this.value == null) return value_str;
        if (this.value instanceof String) {
            value_str = ((String) this.value).replaceAll("[^0-9]", "");
        }
        return value_str;
    }
}
