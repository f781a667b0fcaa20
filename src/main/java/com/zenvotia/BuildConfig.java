package com.zenvotia;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
