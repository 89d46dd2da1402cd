// Stand-in for legacy Google Mobile Ads com.google.android.gms.ads.InterstitialAd (obfuscated name h): every load ends in onAdFailedToLoad(no fill).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class h {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private a_2 listener;

    public h(Context context) {
    }

    /** setAdUnitId */
    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** setAdListener */
    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** loadAd(AdRequest): the answer comes later on the main thread and is always "no fill". */
    public void a(c_2 request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(c_2.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** show(): no ad is ever loaded, so nothing is shown. */
    public void c() {
    }
}
