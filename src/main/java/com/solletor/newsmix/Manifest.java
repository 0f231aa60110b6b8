package com.solletor.newsmix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name string, prefixed by the application package name.
         */
        public static final String C2D_MESSAGE = "com.solletor.newsmix.permission.C2D_MESSAGE";
    }
}
