package com.welterio.patient;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
