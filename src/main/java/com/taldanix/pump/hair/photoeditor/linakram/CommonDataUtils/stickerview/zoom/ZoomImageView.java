/*
 * Owns the ImageView's image matrix as the product of three matrices. baseMatrix fits the drawable
 * according to the chosen scale type and is rebuilt by update. userMatrix collects pinch zoom from
 * onScale and drag from onTouch. drawMatrix is base followed by user. apply computes drawMatrix,
 * shifts it so the image stays over the padded view area, stores that same shift back into
 * userMatrix, and hands the result to the view. Layout size changes call update again, so the fit
 * follows the view while the user's zoom is kept.
 */
package com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.zoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch-zoom and drag for a plain ImageView, done through its image matrix: a base matrix fits the
 * drawable into the view after the chosen scale type, and the user's zoom and drag sit on top of it.
 */
public class ZoomImageView implements View.OnTouchListener, View.OnLayoutChangeListener,
        ScaleGestureDetector.OnScaleGestureListener {

    private static final float MAX_ZOOM = 5f;

    private final ImageView imageView;
    private final ScaleGestureDetector scaleDetector;
    /**
     * baseMatrix maps drawable pixels into the padded view box at zoom 1. userMatrix holds zoom
     * and drag in view coordinates, and drawMatrix is what the view draws with.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix userMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private float lastX, lastY;
    private int lastPointerCount;

    public ZoomImageView(ImageView imageView) {
        this.imageView = imageView;
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), this);
        // The view is switched to MATRIX so it draws through drawMatrix; the requested fit lives
        // in the scaleType field instead.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        update();
    }

    /** The way the drawable is fitted at zoom 1 (the view itself always draws through the matrix). */
    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        update();
    }

    /** Fits the current drawable into the view again, keeping the user's zoom. */
    public void update() {
        baseMatrix.reset();
        Drawable drawable = imageView.getDrawable();
        // The size is measured inside the padding. Before layout it is 0 or less, so the base
        // stays identity until onLayoutChange calls update again.
        float vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        if (drawable != null && vw > 0 && vh > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float dw = drawable.getIntrinsicWidth();
            float dh = drawable.getIntrinsicHeight();
            RectF src = new RectF(0, 0, dw, dh);
            RectF dst = new RectF(0, 0, vw, vh);
            switch (scaleType) {
                case CENTER:
                    baseMatrix.setTranslate((vw - dw) / 2f, (vh - dh) / 2f);
                    break;
                case CENTER_CROP:
                    // CENTER_CROP takes the larger ratio so the image covers the box. A 2000x1000
                    // drawable in a 1000x1000 box gets max(0.5, 1) = 1 and sticks out 500 px on
                    // each side.
                    center(Math.max(vw / dw, vh / dh), dw, dh, vw, vh);
                    break;
                case CENTER_INSIDE:
                    // CENTER_INSIDE shrinks like a fit but never enlarges, because of the min with
                    // 1.
                    center(Math.min(1f, Math.min(vw / dw, vh / dh)), dw, dh, vw, vh);
                    break;
                case FIT_XY:
                    baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
                    break;
                case FIT_START:
                    baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.START);
                    break;
                case FIT_END:
                    baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.END);
                    break;
                default:
                    // FIT_CENTER and any type not listed above fit the whole drawable centred.
                    baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
                    break;
            }
        }
        apply();
    }

    /** Drops the user's zoom and drag: back to the fitted scale. */
    public void reset() {
        userMatrix.reset();
        apply();
    }

    private void center(float scale, float dw, float dh, float vw, float vh) {
        baseMatrix.setScale(scale, scale);
        // The translate comes after the scale, so the gap is measured with the scaled size.
        baseMatrix.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
    }

    private float getZoom() {
        float[] values = new float[9];
        userMatrix.getValues(values);
        // MSCALE_X is the zoom because userMatrix only ever gets uniform postScale and
        // postTranslate, starting from identity.
        return values[Matrix.MSCALE_X];
    }

    /** Keeps the zoomed image over the view: centred while smaller, edges never pulled inside. */
    private void apply() {
        // The base comes first and the user matrix is concatenated after it, so zoom and drag act
        // in view coordinates on the already-fitted image.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(userMatrix);
        Drawable drawable = imageView.getDrawable();
        float vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        if (drawable != null && vw > 0 && vh > 0) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float dx = shift(rect.left, rect.right, vw);
            float dy = shift(rect.top, rect.bottom, vh);
            // The correction is added to both matrices, so the next gesture starts from the
            // corrected position instead of snapping back.
            userMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(drawMatrix);
    }

    private static float shift(float start, float end, float size) {
        // An image no wider than the view is centred: spanning 100..700 in a 1000 px view gives
        // 200 - 100 = 100, so it moves to 200..800.
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        // A wider image is pulled back so that no gap shows: spanning 200..1600 gets -200 and
        // lands on 0..1400.
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (imageView.getDrawable() == null) {
            return false;
        }
        // The scale detector sees every event first. During a pinch, zoom and the finger-centre
        // pan below both apply.
        scaleDetector.onTouchEvent(event);
        // drag follows the centre of the fingers; a change in their number restarts it
        int count = event.getPointerCount();
        float x = 0, y = 0;
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        // A lifting finger is still counted in its own POINTER_UP event, so the reference resets
        // on the next event. Without the reset, the centre would jump and drag the image.
        if (count != lastPointerCount) {
            lastPointerCount = count;
            lastX = x;
            lastY = y;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                userMatrix.postTranslate(x - lastX, y - lastY);
                apply();
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the count forces a fresh reference on the next down.
                lastPointerCount = 0;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float zoom = getZoom();
        // The total zoom stays in 1..5. At zoom 4 with a factor of 1.5, the target is 5 and the
        // applied factor is 1.25; at zoom 1, any shrinking gives a factor of 1.
        float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
        float factor = target / zoom;
        userMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        apply();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change of width or height refits, so a layout that only moves the view keeps its
        // matrices.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }
}
