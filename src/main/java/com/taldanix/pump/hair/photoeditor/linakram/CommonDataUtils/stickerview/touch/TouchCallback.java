package com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Told of every touch event a {@link MultiTouchListener} handles, after the view has been moved.
 */
public interface TouchCallback {
    void onTouchCallback(View view, MotionEvent event);
}
