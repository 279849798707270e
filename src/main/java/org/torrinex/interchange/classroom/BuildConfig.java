package org.torrinex.interchange.classroom;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
