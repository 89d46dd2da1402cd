// Stand-in for legacy Google Mobile Ads com.google.android.gms.ads.AdListener (obfuscated name a_2): every callback does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class a_2 {
    /** onAdClosed */
    public void a() {
    }

    /** onAdFailedToLoad(errorCode) */
    public void a(int errorCode) {
    }

    /** onAdLoaded */
    public void b() {
    }

    /** onAdOpened */
    public void c() {
    }

    /** onAdLeftApplication */
    public void d() {
    }
}
