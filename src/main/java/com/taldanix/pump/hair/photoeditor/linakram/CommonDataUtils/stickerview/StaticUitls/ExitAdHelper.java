package com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;

/**
 * The home screen's exit check: ExitMoreApp is opened only when online.
 */
public class ExitAdHelper {

    public static boolean isNetworkConnected(Context context) {
        return AppUtils.isNetworkAvailable(context);
    }
}
