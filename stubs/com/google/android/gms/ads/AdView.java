// Stand-in for legacy Google Mobile Ads com.google.android.gms.ads.AdView: a plain, empty view; every load ends in onAdFailedToLoad(no fill).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener listener;
    private boolean loading;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** The answer comes later on the main thread, as a network answer would, and is always "no fill". */
    public void loadAd(AdRequest request) {
        loading = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    /** No ad is shown, so there is nothing to resume. */
    public void resume() {
    }

    /** No ad is shown, so there is nothing to pause. */
    public void pause() {
    }

    /** A pending answer is dropped. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        loading = false;
        listener = null;
    }
}
