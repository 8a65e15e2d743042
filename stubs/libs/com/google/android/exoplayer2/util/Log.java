// Stand-in for ExoPlayer 2.11 (not served here): logging, passed on to android.util.Log.
package com.google.android.exoplayer2.util;

public final class Log {
    private Log() {
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
