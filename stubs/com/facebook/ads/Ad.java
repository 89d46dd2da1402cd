// Stand-in for Facebook Audience Network 4.x com.facebook.ads.Ad under its real name; the same type as a_2.
package com.facebook.ads;

public interface Ad extends a_2 {
}
