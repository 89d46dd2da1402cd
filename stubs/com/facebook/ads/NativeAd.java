// Stand-in for Facebook Audience Network 4.x com.facebook.ads.NativeAd: only its MediaCacheFlag is used.
package com.facebook.ads;

import java.util.EnumSet;

public class NativeAd {
    public enum MediaCacheFlag {
        NONE, ICON, IMAGE, VIDEO;

        public static final EnumSet<MediaCacheFlag> ALL = EnumSet.allOf(MediaCacheFlag.class);
    }
}
