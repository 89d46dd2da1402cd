// Stand-in for Facebook Audience Network 4.x com.facebook.ads.AdError under its real name; the logic is in c.
package com.facebook.ads;

public class AdError extends c {
    /** The one answer every stand-in load gets: no ad to show. */
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    public AdError(int code, String message) {
        super(code, message);
    }
}
