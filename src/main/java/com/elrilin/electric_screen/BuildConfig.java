package com.elrilin.electric_screen;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
