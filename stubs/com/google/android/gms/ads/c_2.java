// Stand-in for legacy Google Mobile Ads com.google.android.gms.ads.AdRequest (obfuscated name c_2) and its Builder (c_2.a).
package com.google.android.gms.ads;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class c_2 {
    /** ERROR_CODE_NO_FILL */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Set<String> testDevices;

    c_2(Set<String> testDevices) {
        this.testDevices = Collections.unmodifiableSet(new HashSet<String>(testDevices));
    }

    /** AdRequest.Builder */
    public static class a {
        private final Set<String> testDevices = new HashSet<String>();

        /** addTestDevice */
        public a b(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        /** build */
        public c_2 a() {
            return new c_2(testDevices);
        }
    }
}
