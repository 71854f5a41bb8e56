package com.ixrazo.nis.njust;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
