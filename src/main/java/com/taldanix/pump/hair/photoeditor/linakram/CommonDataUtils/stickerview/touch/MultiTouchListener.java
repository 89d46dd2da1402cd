/*
 * Moves, scales and rotates the view it is attached to by setting that view's own translation,
 * scale and rotation properties. Touch points arrive in the view's transformed frame, so each step
 * converts them into the parent's frame: the span is multiplied by the current scale, the angle
 * gets the current rotation added, and drag offsets are rotated and scaled in translate. The
 * listener keeps its gesture state between events. It always consumes the event, then passes it to
 * the TouchCallback if one is set.
 */
package com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the view it is set on with one finger and scales and rotates it with two, through the
 * view's translation, scale and rotation. Each event is then reported to the callback.
 */
public class MultiTouchListener implements View.OnTouchListener {

    /**
     * The bounds clamp the result of every pinch step, not the starting scale.
     */
    private static final float MIN_SCALE = 0.3f;
    private static final float MAX_SCALE = 8f;

    private final TouchCallback callback;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * downX/downY are where the dragging finger touched in the view's own frame. They are not
     * updated on move: the view follows the finger, so the finger should stay over that same local
     * point.
     */
    private float downX, downY;
    /**
     * prevSpan and prevAngle are kept in parent units and degrees, so that consecutive events
     * compare like with like even as the view's own scale and rotation change.
     */
    private float prevSpan, prevAngle;

    public MultiTouchListener(TouchCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(event, 0);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    prevSpan = span(event) * view.getScaleX();
                    prevAngle = angle(event) + view.getRotation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    // Event points are in the view's own frame: bring span and angle to the parent's.
                    float span = span(event) * view.getScaleX();
                    float angle = angle(event) + view.getRotation();
                    if (prevSpan > 0) {
                        // For example, at scale 2, a parent-frame span growing from 200 to 300
                        // gives 2 × 1.5 = 3, within 0.3..8.
                        float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, view.getScaleX() * span / prevSpan));
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    view.setRotation(view.getRotation() + angle - prevAngle);
                    prevSpan = span;
                    prevAngle = angle;
                } else {
                    int index = event.findPointerIndex(activePointerId);
                    // findPointerIndex returns -1 once the tracked finger has left the event, and
                    // then the move is skipped.
                    if (index >= 0) {
                        translate(view, event.getX(index) - downX, event.getY(index) - downY);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int up = event.getActionIndex();
                // When one finger lifts, the drag restarts from the other of pointers 0 and 1, so
                // movement continues without a jump.
                startDrag(event, up == 0 ? 1 : 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            default:
                break;
        }
        if (callback != null) {
            callback.onTouchCallback(view, event);
        }
        // Returning true on every event keeps the whole gesture on this view.
        return true;
    }

    private void startDrag(MotionEvent event, int index) {
        activePointerId = event.getPointerId(index);
        downX = event.getX(index);
        downY = event.getY(index);
    }

    /** The finger moved by (dx, dy) in the view's frame; the view follows it in the parent's. */
    private static void translate(View view, float dx, float dy) {
        double rad = Math.toRadians(view.getRotation());
        float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
        // The offset is rotated into the parent's axes and multiplied by the scale. With rotation
        // 90 and scale 1, a local dx of 10 gives px 0 and py 10, so the view moves down.
        float px = (dx * cos - dy * sin) * view.getScaleX();
        float py = (dx * sin + dy * cos) * view.getScaleY();
        view.setTranslationX(view.getTranslationX() + px);
        view.setTranslationY(view.getTranslationY() + py);
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
