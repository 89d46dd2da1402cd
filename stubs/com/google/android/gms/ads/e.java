// Stand-in for legacy Google Mobile Ads com.google.android.gms.ads.AdView (obfuscated name e): a plain, empty view; every load ends in onAdFailedToLoad(no fill).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class e extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private d_2 adSize;
    private a_2 listener;
    private boolean loading;

    public e(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(d_2 adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(a_2 listener) {
        this.listener = listener;
    }

    /** loadAd(AdRequest): the answer comes later on the main thread, as a network answer would, and is always "no fill". */
    public void a(c_2 request) {
        loading = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (listener != null) {
                    listener.a(c_2.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** isLoading() */
    public boolean a() {
        return loading;
    }

    /** resume(): no ad is shown, so there is nothing to resume. */
    public void b() {
    }

    /** pause(): no ad is shown, so there is nothing to pause. */
    public void c() {
    }

    /** destroy(): a pending answer is dropped. */
    public void d() {
        handler.removeCallbacksAndMessages(null);
        loading = false;
        listener = null;
    }
}
