// Stand-in for Facebook Audience Network 4.x com.facebook.ads.NativeAdView: only its Type is used.
package com.facebook.ads;

public class NativeAdView {
    /** The height of a rendered native ad, in dp. */
    public enum Type {
        HEIGHT_120(120);

        final int height;

        Type(int height) {
            this.height = height;
        }
    }
}
