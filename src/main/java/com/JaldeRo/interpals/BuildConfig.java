package com.JaldeRo.interpals;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
