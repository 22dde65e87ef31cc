package com.valvifen.android.resource;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name the push component checks so that only holders of it can reach its
         * service for this package.
         */
        public static final String resource="getui.permission.GetuiService.com.valvifen.android.resource";
    }
}
