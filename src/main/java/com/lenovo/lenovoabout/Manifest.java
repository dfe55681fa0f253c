/*
 * Holds a custom permission name as a string constant for code to reference.
 */
package com.lenovo.lenovoabout;

public final class Manifest {
    public static final class permission {
        public static final String LE_PUSH_SERVICE="lenovo.permission.LE_PUSH_SERVICE";
    }
}
