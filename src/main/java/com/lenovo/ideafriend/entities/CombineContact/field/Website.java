/*
 * Describes a website contact field tagged WEBSITES, mapping CUSTOM and its seven named flags to
 * numeric type ids through a shared two-way table, with WORK as the fallback flag.
 */
package com.lenovo.ideafriend.entities.CombineContact.field;

public class Website extends Field {

    public static final String FLAG_HOMEPAGE = "HOMEPAGE";
    public static final String FLAG_BLOG = "BLOG";
    public static final String FLAG_PROFILE = "PROFILE";
    public static final String FLAG_HOME = "HOME";
    public static final String FLAG_WORK = "WORK";
    public static final String FLAG_FTP = "FTP";
    public static final String FLAG_OTHER = "OTHER";


    /**
     * Ids run from CUSTOM 0 to OTHER 7 in declaration order. WORK is 5 here but 2 in the address
     * tables, so type ids do not carry over between field kinds.
     */
    public static final Bimap<String, Integer> FLAG_2_TYPE = new Bimap<>();

    static {
        FLAG_2_TYPE.add("CUSTOM", 0);
        FLAG_2_TYPE.add(FLAG_HOMEPAGE, 1);
        FLAG_2_TYPE.add(FLAG_BLOG, 2);
        FLAG_2_TYPE.add(FLAG_PROFILE, 3);
        FLAG_2_TYPE.add(FLAG_HOME, 4);
        FLAG_2_TYPE.add(FLAG_WORK, 5);
        FLAG_2_TYPE.add(FLAG_FTP, 6);
        FLAG_2_TYPE.add(FLAG_OTHER, 7);
    }

    public Website() {
        super();
        this.mimetype = "WEBSITES";
    }


    @Override
    protected Integer getTypeId(String flag) {
        return FLAG_2_TYPE.getV(flag);
    }


    @Override
    protected String getFlagName(int typeId) {
        return FLAG_2_TYPE.getK(typeId);
    }


    @Override
    protected String getNullFlagValue() {
        // The fallback flag WORK maps to type 5.
        return FLAG_WORK;
    }


}
