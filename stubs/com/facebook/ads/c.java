// Stand-in for Facebook Audience Network 4.x com.facebook.ads.AdError (obfuscated name c).
package com.facebook.ads;

public class c {
    private final int code;
    private final String message;

    public c(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** getErrorCode() */
    public int a() {
        return code;
    }

    /** getErrorMessage() */
    public String b() {
        return message;
    }
}
