/*
 * Holds the custom cloud-messaging permission name as a string constant.
 */
package com.britevan.relianceacoalerts;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.britevan.relianceacoalerts.permission.C2D_MESSAGE";
    }
}
