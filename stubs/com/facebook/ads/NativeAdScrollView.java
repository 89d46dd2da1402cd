// Stand-in for Facebook Audience Network 4.x com.facebook.ads.NativeAdScrollView: a plain horizontal strip, as high as its type says.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class NativeAdScrollView extends LinearLayout {
    public NativeAdScrollView(Context context, NativeAdsManager manager, NativeAdView.Type type) {
        super(context);
        setOrientation(HORIZONTAL);
        setMinimumHeight((int) (type.height * context.getResources().getDisplayMetrics().density));
    }
}
