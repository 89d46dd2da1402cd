// Stand-in for Facebook Audience Network 4.x com.facebook.ads.NativeAdScrollView (obfuscated name n): a plain horizontal strip, as high as its type says.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class n extends LinearLayout {
    public n(Context context, q manager, o.a type) {
        super(context);
        setOrientation(HORIZONTAL);
        setMinimumHeight((int) (type.height * context.getResources().getDisplayMetrics().density));
    }
}
