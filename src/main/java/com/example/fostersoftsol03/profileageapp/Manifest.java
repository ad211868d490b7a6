/*
 * Holds the app package's C2D_MESSAGE permission name as a string constant.
 */
package com.example.fostersoftsol03.profileageapp;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.fostersoftsol03.profileageapp.permission.C2D_MESSAGE";
    }
}
