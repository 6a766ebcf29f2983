package com.syvolia.token;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
