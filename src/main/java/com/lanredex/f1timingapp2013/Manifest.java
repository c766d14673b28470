package com.lanredex.f1timingapp2013;

public final class Manifest {
    public static final class permission {
        /**
         * The package-prefixed name keeps this app's message permission unique per package.
         */
        public static final String C2D_MESSAGE = "com.lanredex.f1timingapp2013.permission.C2D_MESSAGE";
    }
}
