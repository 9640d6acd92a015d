/*
 * Writes any object, null included, as one debug line under CValues.TAG.
 */
package com.garvenor.mid_dermacon.helperclasses;

import android.util.Log;

public class Logger {

    public static void log(Object message) {
        Log.d(CValues.TAG, String.valueOf(message));
    }
}
