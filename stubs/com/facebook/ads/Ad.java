// Stand-in for Facebook Audience Network 4.x com.facebook.ads.Ad: an ad that loads and is destroyed.
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
