package com.allatia.showclass;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
