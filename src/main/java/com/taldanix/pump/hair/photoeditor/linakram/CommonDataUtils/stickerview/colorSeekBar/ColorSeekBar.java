/*
 * The position is the only state. Each size change rebuilds the bar rectangle and gradient from
 * the view's height, and getColor recomputes the same blend the gradient draws. A touch is mapped
 * to a position, and only a changed position goes through setColorBarPosition, which redraws and
 * notifies. A direct call notifies even when the position is unchanged, and the starting position
 * is never reported.
 */
package com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.colorSeekBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar of colours, from cool blue through white (the middle, position 50) to warm orange.
 * Dragging along it moves the thumb; each change of position reports the bar position (0..100), the
 * alpha position (always opaque, 255) and the colour under the thumb.
 */
public class ColorSeekBar extends View {

    /**
     * Here alphaBarPosition is always 255.
     */
    public interface OnColorChangeListener {
        void onColorChanged(int colorBarPosition, int alphaBarPosition, int color);
    }

    /**
     * With null positions, LinearGradient spaces the stops evenly, the same spacing getColor
     * assumes.
     */
    private static final int[] COLORS = {Color.rgb(150, 190, 255), Color.WHITE, Color.rgb(255, 170, 90)};
    private static final int MAX_POSITION = 100;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    private OnColorChangeListener onColorChangeListener;
    private int colorBarPosition = MAX_POSITION / 2;

    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setStyle(Paint.Style.STROKE);
        // Three density-independent pixels, turned into screen pixels.
        thumbPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        thumbPaint.setColor(Color.DKGRAY);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.onColorChangeListener = listener;
    }

    /** Moves the thumb to position (0..100) and reports the colour there. */
    public void setColorBarPosition(int position) {
        // Out-of-range values settle at the nearest end, 0 or 100.
        colorBarPosition = Math.max(0, Math.min(MAX_POSITION, position));
        invalidate();
        if (onColorChangeListener != null) {
            onColorChangeListener.onColorChanged(colorBarPosition, 255, getColor());
        }
    }

    /** The colour at the thumb, blended between the two neighbouring stops of the bar. */
    private int getColor() {
        // Position 75 gives 1.5, so stop 1 with fraction 0.5: halfway from white to (255,170,90),
        // which rounds to (255,213,173).
        float stopPosition = colorBarPosition / (float) MAX_POSITION * (COLORS.length - 1);
        // At position 100, stopPosition is 2; the min keeps stop at 1 with fraction 1, the last
        // colour, instead of reading past the array.
        int stop = Math.min((int) stopPosition, COLORS.length - 2);
        float fraction = stopPosition - stop;
        int from = COLORS[stop];
        int to = COLORS[stop + 1];
        return Color.rgb(
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * fraction),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * fraction),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Insetting by half the height at each end keeps the thumb circle, of nearly that radius,
        // inside the view at positions 0 and 100. The bar takes the middle third of the height.
        float inset = h / 2f;
        barRect.set(inset, h / 3f, w - inset, h * 2 / 3f);
        barPaint.setShader(new LinearGradient(barRect.left, 0, barRect.right, 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A corner radius of half the bar's height rounds both ends fully.
        canvas.drawRoundRect(barRect, barRect.height() / 2, barRect.height() / 2, barPaint);
        float x = barRect.left + barRect.width() * colorBarPosition / MAX_POSITION;
        // Taking the stroke width off the radius keeps the ring inside the view's height.
        canvas.drawCircle(x, getHeight() / 2f, getHeight() / 2f - thumbPaint.getStrokeWidth(), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before onSizeChanged the width is 0, and the division below would fail, so touches are
        // ignored.
        if (barRect.width() <= 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking the drag, then falls through on purpose so
                // the touch-down point also sets the position.
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // With the bar starting at 20 and 200 wide, x = 120 gives (100 / 200) * 100 = 50.
                // Touches past either end are clamped on the next line.
                int position = Math.round((event.getX() - barRect.left) / barRect.width() * MAX_POSITION);
                position = Math.max(0, Math.min(MAX_POSITION, position));
                if (position != colorBarPosition) {
                    setColorBarPosition(position);
                }
                return true;
            // Cancel and, because getAction is unmasked, secondary-pointer actions land here and
            // are consumed without changing the position.
            default:
                return true;
        }
    }
}
