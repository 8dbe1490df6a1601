package net.jalvovex.chain;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
