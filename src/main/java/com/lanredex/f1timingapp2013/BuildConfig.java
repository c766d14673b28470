package com.lanredex.f1timingapp2013;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
