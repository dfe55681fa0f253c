/*
 * Holds the push service permission name as a constant string.
 */
package com.lenovo.ideafriend;

public final class Manifest {
    public static final class permission {

        public static final String LE_PUSH_SERVICE = "lenovo.permission.LE_PUSH_SERVICE";
    }
}
