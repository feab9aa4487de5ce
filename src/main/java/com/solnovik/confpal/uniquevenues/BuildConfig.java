package com.solnovik.confpal.uniquevenues;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
