// Stand-in for Facebook Audience Network 4.x com.facebook.ads.AdView (obfuscated name g): a plain, empty view; every load ends in "No fill".
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

public class g extends LinearLayout implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final f adSize;
    private d listener;

    public g(Context context, String placementId, f adSize) {
        super(context);
        this.adSize = adSize;
    }

    public void setAdListener(d listener) {
        this.listener = listener;
    }

    /** loadAd(): the answer comes later on the main thread, as a network answer would, and is always "No fill". */
    @Override
    public void a() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(g.this, AdError.NO_FILL);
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
}
