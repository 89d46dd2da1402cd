/*
 * One static flag switches all output for the process. It is on by default until
 * AppUtils.initialize sets it, and while it is off every method does nothing. Messages go to Log.d
 * under the given tag. Errors always go to Log.e under DEFAULT_TAG, prefixed with a location
 * label, and include the stack trace.
 */
package com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls;

import android.app.Activity;
import android.util.Log;

/**
 * Static logger over android.util.Log. debug holds the message logging, error and logError(Activity, ..)
 * the exception logging; the other names delegate to them.
 */
public class Logger {

    private static final String DEFAULT_TAG = "LilPumpHair";
    private static boolean enabled = true;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            // A null tag falls back to DEFAULT_TAG, and String.valueOf turns a null message into
            // the text "null".
            Log.d(tag == null ? DEFAULT_TAG : tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }

    public static void error(Exception ex) {
        logError(null, DEFAULT_TAG, ex);
    }

    public static void logError(Exception ex) {
        error(ex);
    }

    public static void logException(Exception ex) {
        error(ex);
    }

    public static void logError(Activity activity, String label, Exception ex) {
        if (enabled) {
            // For an activity class Editor and the label save, the line starts "Editor/save: "
            // followed by the exception's toString. Calls from error pass a null activity, so only
            // the label appears.
            String where = activity == null ? label : activity.getClass().getSimpleName() + "/" + label;
            Log.e(DEFAULT_TAG, where + ": " + ex, ex);
        }
    }

    public static void logException(Activity activity, String label, Exception ex) {
        logError(activity, label, ex);
    }
}
