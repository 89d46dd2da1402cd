// Stand-in for Facebook Audience Network 4.x com.facebook.ads.NativeAdsManager (obfuscated name q): every load ends in "No fill".
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.EnumSet;

public class q {
    /** NativeAdsManager.Listener */
    public interface a {
        /** onAdsLoaded */
        void a();

        /** onAdError */
        void a(c adError);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private a listener;

    public q(Context context, String placementId, int numAds) {
    }

    /** setListener */
    public void a(a listener) {
        this.listener = listener;
    }

    /** loadAds(MediaCacheFlag set): the answer comes later on the main thread and is always "No fill". */
    public void a(EnumSet<m.b> cacheFlags) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(AdError.NO_FILL);
                }
            }
        });
    }
}
