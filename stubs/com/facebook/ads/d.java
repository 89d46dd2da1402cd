// Stand-in for Facebook Audience Network 4.x com.facebook.ads.AdListener (obfuscated name d).
package com.facebook.ads;

public interface d {
    /** onAdLoaded */
    void a(a_2 ad);

    /** onError */
    void a(a_2 ad, c adError);

    /** onAdClicked */
    void b(a_2 ad);

    /** onLoggingImpression */
    void c(a_2 ad);
}
