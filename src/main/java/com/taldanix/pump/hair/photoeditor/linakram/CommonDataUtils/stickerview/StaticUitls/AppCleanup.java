package com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls;

import android.app.Activity;

import com.taldanix.pump.hair.photoeditor.linakram.Activity.MyApplication;

/**
 * Ad teardown for a closing screen: the shared banner is destroyed when it was made for that
 * screen, so the view does not keep the finished activity alive.
 */
public class AppCleanup {

    public static void cleanUp(Activity activity) {
        MyApplication app = (MyApplication) activity.getApplication();
        if (app.adView != null && app.adView.getContext() == activity) {
            app.destroyAd(activity);
        }
    }
}
