package com.norsavo.ddut.krennew;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
