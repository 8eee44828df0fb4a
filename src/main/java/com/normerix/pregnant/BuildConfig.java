package com.normerix.pregnant;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
