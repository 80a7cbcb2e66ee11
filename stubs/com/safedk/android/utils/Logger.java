/*
 * Replacement for SafeDK's Logger, which is not served as a package: it has only the member the
 * project calls, and writes the line to the Android log.
 */
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
