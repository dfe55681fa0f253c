/*
 * Describes a SIP-address contact field tagged SIPADDRESS, converting between its flag names and
 * numeric type ids through one shared two-way table and supplying WORK as its fallback flag.
 */
package com.lenovo.ideafriend.entities.CombineContact.field;

public class SipAddress extends Field {

    public static final String FLAG_HOME = "HOME";
    public static final String FLAG_WORK = "WORK";
    public static final String FLAG_OTHER = "OTHER";

    /**
     * Shared two-way table with CUSTOM 0, HOME 1, WORK 2 and OTHER 3. getTypeId reads it from flag
     * to id, and getFlagName reads it from id to flag.
     */
    public static final Bimap<String, Integer> FLAG_2_TYPE = new Bimap<>();

    static {
        FLAG_2_TYPE.add("CUSTOM", 0);
        FLAG_2_TYPE.add(FLAG_HOME, 1);
        FLAG_2_TYPE.add(FLAG_WORK, 2);
        FLAG_2_TYPE.add(FLAG_OTHER, 3);
    }

    public SipAddress() {
        super();
        this.mimetype = "SIPADDRESS";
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
        return FLAG_WORK;
    }

}
