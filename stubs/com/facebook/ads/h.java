// Stand-in for Facebook Audience Network 4.x com.facebook.ads.InterstitialAd (obfuscated name h): every load ends in "No fill".
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class h implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private i listener;

    public h(Context context, String placementId) {
    }

    /** setAdListener(InterstitialAdListener) */
    public void a(i listener) {
        this.listener = listener;
    }

    /** loadAd(): the answer comes later on the main thread, as a network answer would, and is always "No fill". */
    @Override
    public void a() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(h.this, AdError.NO_FILL);
                }
            }
        });
    }

    /** destroy(): a pending answer is dropped. */
    @Override
    public void b() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    /** show(): false, since no ad is ever loaded. */
    public boolean c() {
        return false;
    }
}
