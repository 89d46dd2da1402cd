// Stand-in for Facebook Audience Network 4.x com.facebook.ads.AdSize (obfuscated name f).
package com.facebook.ads;

public class f {
    /** BANNER_HEIGHT_50: full width, 50 dp high. */
    public static final f c = new f(-1, 50);

    private final int width;
    private final int height;

    public f(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
