// Stand-in for Facebook Audience Network 4.x com.facebook.ads.NativeAd (obfuscated name m): only its MediaCacheFlag (m.b) is used.
package com.facebook.ads;

import java.util.EnumSet;

public class m {
    /** NativeAd.MediaCacheFlag */
    public enum b {
        NONE, ICON, IMAGE, VIDEO;

        /** ALL */
        public static final EnumSet<b> e = EnumSet.allOf(b.class);
    }
}
