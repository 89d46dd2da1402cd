// Stand-in for Facebook Audience Network 4.x com.facebook.ads.Ad (obfuscated name a_2): an ad that loads and is destroyed.
package com.facebook.ads;

public interface a_2 {
    /** loadAd() */
    void a();

    /** destroy() */
    void b();
}
