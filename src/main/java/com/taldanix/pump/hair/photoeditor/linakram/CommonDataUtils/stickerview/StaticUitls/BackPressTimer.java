package com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls;

import android.os.SystemClock;

/**
 * A single timer for repeated back presses: running from start(ms) until ms have passed.
 */
public class BackPressTimer {

    private static long endsAt = 0;

    public static void start(long ms) {
        endsAt = SystemClock.elapsedRealtime() + ms;
    }

    public static boolean isRunning() {
        return SystemClock.elapsedRealtime() < endsAt;
    }
}
