package com.lenovo.ideafriend.contacts;

/**
 * Build-time feature switches of the contacts screens.
 */
public class ContactsFeatureConstants {
    /**
     * A compile-time constant: code under a false test of it is left out by javac.
     */
    public static final class FeatureOption {
        /** Two SIM slots; this build is for single-SIM phones. */
        public static final boolean LENOVO_DUAL_CARD_SUPPORT = false;
    }
}
