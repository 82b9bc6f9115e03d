package com.zentalix.rock.gdtraffic.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
