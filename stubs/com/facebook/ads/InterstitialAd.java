// Stand-in for Facebook Audience Network 4.x com.facebook.ads.InterstitialAd: every load ends in "No fill".
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** The answer comes later on the main thread, as a network answer would, and is always "No fill". */
    @Override
    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(InterstitialAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    /** A pending answer is dropped. */
    @Override
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    /** False, since no ad is ever loaded. */
    public boolean show() {
        return false;
    }
}
