/*
 * Holds the permission name under which the compatibility reply is broadcast.
 */
package com.fenvolia.autobluetooth;

public final class Manifest {
    public static final class permission {
        public static final String CHECK_FENVOLIA_LICENSE = "com.fenvolia.permission.CHECK_FENVOLIA_LICENSE";
    }
}
