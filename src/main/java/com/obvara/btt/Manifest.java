/*
 * Holds the permission name strings for cloud messaging and map receipt as constants.
 */
package com.obvara.btt;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.obvara.btt.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.example.permission.MAPS_RECEIVE";
    }
}
