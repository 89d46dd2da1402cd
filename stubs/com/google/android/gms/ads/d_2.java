// Stand-in for legacy Google Mobile Ads com.google.android.gms.ads.AdSize (obfuscated name d_2).
package com.google.android.gms.ads;

public class d_2 {
    /** SMART_BANNER: full width (-1), automatic height (-2). */
    public static final d_2 g = new d_2(-1, -2);

    private final int width;
    private final int height;

    public d_2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
