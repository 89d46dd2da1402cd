// Stand-in for Facebook Audience Network 4.x com.facebook.ads.NativeAdsManager: every load ends in "No fill".
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.EnumSet;

public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int numAds) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The answer comes later on the main thread and is always "No fill". */
    public void loadAds(EnumSet<NativeAd.MediaCacheFlag> cacheFlags) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdError(AdError.NO_FILL);
                }
            }
        });
    }
}
