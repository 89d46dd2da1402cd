// Stand-in for Facebook Audience Network 4.x com.facebook.ads.InterstitialAdListener (obfuscated name i).
package com.facebook.ads;

public interface i {
    /** onAdLoaded */
    void a(a_2 ad);

    /** onError */
    void a(a_2 ad, c adError);

    /** onAdClicked */
    void b(a_2 ad);

    /** onLoggingImpression */
    void c(a_2 ad);

    /** onInterstitialDisplayed */
    void d(a_2 ad);

    /** onInterstitialDismissed */
    void e(a_2 ad);
}
