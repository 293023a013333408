/*
 * Holds the messaging permission name as a compile-time string constant.
 */
package com.obvara.mobilekap;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.obvara.mobilekap.gcm.permission.C2D_MESSAGE";
    }
}
