// Stand-in for Facebook Audience Network 4.x com.facebook.ads.InterstitialAd under its real name; the logic is in h.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends h {
    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(final InterstitialAdListener listener) {
        a(new i() {
            public void a(a_2 ad) { listener.onAdLoaded((Ad) ad); }
            public void a(a_2 ad, c adError) { listener.onError((Ad) ad, (AdError) adError); }
            public void b(a_2 ad) { listener.b((Ad) ad); }
            public void c(a_2 ad) { listener.c((Ad) ad); }
            public void d(a_2 ad) { listener.d((Ad) ad); }
            public void e(a_2 ad) { listener.e((Ad) ad); }
        });
    }

    public void loadAd() {
        a();
    }

    public boolean show() {
        return c();
    }

    public void destroy() {
        b();
    }
}
