// Stand-in for Facebook Audience Network 4.x com.facebook.ads.NativeAdView (obfuscated name o): only its Type (o.a) is used.
package com.facebook.ads;

public class o {
    /** NativeAdView.Type: the height of a rendered native ad, in dp. */
    public enum a {
        HEIGHT_120(120);

        final int height;

        a(int height) {
            this.height = height;
        }
    }
}
