/*
 * Describes a social-network contact field tagged SOCIALNETWORK, converting between flag names and
 * numeric type ids through a shared two-way table and supplying KIXIN as its fallback flag.
 */
package com.lenovo.ideafriend.entities.CombineContact.field;

public class SocialNetwork extends Field {

    public static final String FLAG_KIXIN = "KIXIN";
    public static final String FLAG_RENREN = "RENREN";
    public static final String FLAG_YAHOO = "YAHOO";
    public static final String FLAG_OTHER = "OTHER";


    /**
     * This table has no CUSTOM entry, and its numbering starts at 1: KIXIN 1, RENREN 2, YAHOO 3,
     * OTHER 4. Id 0 is not in the table, unlike the other field tables in this package.
     */
    public static final Bimap<String, Integer> FLAG_2_TYPE = new Bimap<>();

    static {
        FLAG_2_TYPE.add(FLAG_KIXIN, 1);
        FLAG_2_TYPE.add(FLAG_RENREN, 2);
        FLAG_2_TYPE.add(FLAG_YAHOO, 3);
        FLAG_2_TYPE.add(FLAG_OTHER, 4);
    }

    public SocialNetwork() {
        super();
        this.mimetype = "SOCIALNETWORK";
    }

    /* (non-Javadoc)
     * @see com.lenovo.ideafriend.entities.CombineContact.field.Field#getTypeId(java.lang.String)
     */
    @Override
    protected Integer getTypeId(String flag) {
        // Forward lookup from flag name to type id, so "RENREN" gives 2.
        return FLAG_2_TYPE.getV(flag);
    }

    /* (non-Javadoc)
     * @see com.lenovo.ideafriend.entities.CombineContact.field.Field#getFlagName(int)
     */
    @Override
    protected String getFlagName(int typeId) {
        // Reverse lookup from type id to flag name, so 4 gives "OTHER".
        return FLAG_2_TYPE.getK(typeId);
    }

    /* (non-Javadoc)
     * @see com.lenovo.ideafriend.entities.CombineContact.field.Field#getNullFlagValue()
     */
    @Override
    protected String getNullFlagValue() {
        // The fallback is the first table entry, KIXIN, type 1.
        return FLAG_KIXIN;
    }


}
