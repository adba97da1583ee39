package com.cyrorel;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
