package com.ralnovio;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * These strings are generated from the manifest and name this package's own custom
     * permissions.
     */
    public static final class permission {
        /**
         * Allows an application to receive messages from
 Google Cloud Messaging.
         */
        public static final java.lang.String C2D_MESSAGE="com.ralnovio.permission.C2D_MESSAGE";
        public static final java.lang.String MAPS_RECEIVE="com.ralnovio.permission.MAPS_RECEIVE";
    }
}
