package com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.Brusheffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A transparent layer over the photo for the magic brush. While passThrough is false, a finger drawn over
 * it leaves a stroke: the brush image stamped at even steps along the path. While passThrough is true
 * (before a brush is picked and after Done), touches pass through to the views below.
 */
public class OverlayBrushView extends View {

    public boolean passThrough = true;

    private final ArrayList<Stroke> strokes = new ArrayList<>();
    private Bitmap brush;

    private static class Stroke {
        final Bitmap brush;
        final ArrayList<PointF> stamps = new ArrayList<>();

        Stroke(Bitmap brush) {
            this.brush = brush;
        }
    }

    public OverlayBrushView(Context context) {
        super(context);
    }

    public OverlayBrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The brush for the strokes drawn from now on; strokes already drawn keep theirs. */
    public void setBrush(Bitmap brush) {
        this.brush = brush;
    }

    /** Removes the last stroke. */
    public void undoStroke() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    /** Removes every stroke. */
    public void clearStrokes() {
        strokes.clear();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (passThrough || brush == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Stroke stroke = new Stroke(brush);
                stroke.stamps.add(new PointF(x, y));
                strokes.add(stroke);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                stampTo(strokes.get(strokes.size() - 1), x, y);
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /** Adds stamps from the stroke's last stamp towards (x, y), one every half brush width. */
    private void stampTo(Stroke stroke, float x, float y) {
        PointF last = stroke.stamps.get(stroke.stamps.size() - 1);
        float step = Math.max(1, stroke.brush.getWidth() / 2f);
        float dx = x - last.x;
        float dy = y - last.y;
        int count = (int) (Math.hypot(dx, dy) / step);
        for (int i = 1; i <= count; i++) {
            stroke.stamps.add(new PointF(last.x + dx * i / count, last.y + dy * i / count));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Stroke stroke : strokes) {
            float half = stroke.brush.getWidth() / 2f;
            for (PointF p : stroke.stamps) {
                canvas.drawBitmap(stroke.brush, p.x - half, p.y - stroke.brush.getHeight() / 2f, null);
            }
        }
    }
}
