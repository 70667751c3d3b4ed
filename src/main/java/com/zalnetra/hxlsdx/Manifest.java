package com.zalnetra.hxlsdx;

/**
 * Generated constant holder; the string is the full name of the app's custom permission for
 * receiving messages.
 */
public final class Manifest {
    public static final class permission {
        public static final String RECEIVE_MSG = "com.zalnetra.hxlsdx.permission.RECEIVE_MSG";
    }
}
