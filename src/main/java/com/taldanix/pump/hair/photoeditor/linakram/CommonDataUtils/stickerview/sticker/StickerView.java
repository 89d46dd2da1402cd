/*
 * A sticker's placement is held in four values, centerX, centerY, scale and rotation, which onDraw
 * and the hit tests share. onDraw applies them as a canvas transform, and toLocal undoes them so
 * onBitmap and onDeleteControl can test a touch against the unrotated box. placeIfReady sets them
 * once, from whichever of setBitmap and onSizeChanged comes last. onTouchEvent only changes them
 * while inEdit is true, which only setInEdit sets.
 */
package com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.taldanix.pump.hair.photoeditor.linakram.R;

/**
 * One sticker on a canvas. The view fills its parent and draws its bitmap at a centre, scale and
 * rotation of its own. A touch on the bitmap reports onEdit; while in edit, one finger moves it,
 * two fingers scale and rotate it, and the control on its top left corner deletes it. Touches
 * beside the bitmap are not taken, so they reach the views below.
 */
public class StickerView extends View {

    /**
     * onDelete only reports the tap on the delete control; this view does not remove itself.
     * onEdit fires on every finger-down that lands on the bitmap.
     */
    public interface OperationListener {
        void onDelete();

        void onEdit(StickerView stickerView);
    }

    /**
     * These bounds only clamp pinch scaling. The first fit in placeIfReady is not clamped, so it
     * can start below MIN_SCALE.
     */
    private static final float MIN_SCALE = 0.2f;
    private static final float MAX_SCALE = 8f;

    private Bitmap bitmap;
    private final Bitmap deleteIcon;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float controlRadius;
    private OperationListener operationListener;
    private boolean inEdit;
    /**
     * Once placed is true, later size changes no longer re-centre the sticker; setBitmap clears it
     * so a new bitmap is fitted again.
     */
    private boolean placed;
    /**
     * The centre is in view pixels, scale multiplies the bitmap's own pixel size, and rotation is
     * in degrees, clockwise on screen.
     */
    private float centerX, centerY, scale = 1f, rotation;

    private boolean dragging;
    /**
     * lastX/lastY hold the single dragging finger's previous position; prevSpan/prevAngle hold the
     * distance and angle between pointers 0 and 1 at the previous event.
     */
    private float lastX, lastY, prevSpan, prevAngle;

    public StickerView(Context context) {
        super(context);
        deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);
        // The radius is 14 dp in pixels. At density 2 it is 28 px, so the delete icon is drawn in
        // a 56 px square.
        controlRadius = 14 * getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        placeIfReady();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeIfReady();
    }

    /** Centres the bitmap, shrunk to at most half the view, once both are known. */
    private void placeIfReady() {
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;
        // For example, a 1080x1920 view with an 800x600 bitmap gives min(1, 540/800 = 0.675,
        // 960/600 = 1.6) = 0.675. A 300x200 bitmap gives min(1, 1.8, 4.8) = 1, so it is never
        // enlarged.
        scale = Math.min(1f, Math.min(getWidth() / 2f / bitmap.getWidth(), getHeight() / 2f / bitmap.getHeight()));
        rotation = 0;
        placed = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        canvas.save();
        // The origin moves to the centre before rotating, so the box below is centred at (0,0) and
        // turns around the sticker's middle.
        canvas.translate(centerX, centerY);
        canvas.rotate(rotation);
        RectF box = new RectF(-w / 2, -h / 2, w / 2, h / 2);
        canvas.drawBitmap(bitmap, null, box, paint);
        if (inEdit) {
            canvas.drawRect(box, borderPaint);
            if (deleteIcon != null) {
                // The icon is centred on the box's top-left corner, and drawn inside the rotated
                // canvas so it follows that corner.
                Rect dst = new Rect((int) (box.left - controlRadius), (int) (box.top - controlRadius),
                        (int) (box.left + controlRadius), (int) (box.top + controlRadius));
                canvas.drawBitmap(deleteIcon, null, dst, paint);
            }
        }
        canvas.restore();
    }

    /** The point (x, y) of the view in the bitmap's unrotated frame around its centre. */
    private float[] toLocal(float x, float y) {
        // Rotates the offset by -rotation to undo the drawing rotation. At rotation 90, a point 10
        // px right of the centre gives (0, -10): the bitmap's top edge faces right.
        double rad = Math.toRadians(-rotation);
        float dx = x - centerX, dy = y - centerY;
        return new float[]{(float) (dx * Math.cos(rad) - dy * Math.sin(rad)), (float) (dx * Math.sin(rad) + dy * Math.cos(rad))};
    }

    private boolean onBitmap(float x, float y) {
        float[] p = toLocal(x, y);
        return Math.abs(p[0]) <= bitmap.getWidth() * scale / 2 && Math.abs(p[1]) <= bitmap.getHeight() * scale / 2;
    }

    private boolean onDeleteControl(float x, float y) {
        float[] p = toLocal(x, y);
        // The distance is measured from the local top-left corner (-w/2, -h/2), where onDraw
        // centres the delete icon.
        return Math.hypot(p[0] + bitmap.getWidth() * scale / 2, p[1] + bitmap.getHeight() * scale / 2) <= controlRadius;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The delete test runs first and only in edit, since the icon is only drawn then
                // and sticks out past the box that onBitmap checks.
                if (inEdit && onDeleteControl(event.getX(), event.getY())) {
                    if (operationListener != null) {
                        operationListener.onDelete();
                    }
                    return true;
                }
                if (!onBitmap(event.getX(), event.getY())) {
                    // Returning false on the down means this view gets no more events of the
                    // gesture, so they go to the views below.
                    return false;
                }
                if (operationListener != null) {
                    // onEdit is called before dragging starts. Moves only take effect once
                    // setInEdit(true) has been called, so the listener decides whether this touch
                    // can move the sticker.
                    operationListener.onEdit(this);
                }
                dragging = true;
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The baseline is only set when the second finger lands. Third and later fingers
                // are ignored, as span and angle only read pointers 0 and 1.
                if (event.getPointerCount() == 2) {
                    prevSpan = span(event);
                    prevAngle = angle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging || !inEdit) {
                    // When not in edit, a gesture that began on the bitmap is still claimed, but
                    // nothing moves.
                    return dragging;
                }
                if (event.getPointerCount() >= 2) {
                    float span = span(event), angle = angle(event);
                    // prevSpan is 0 when both fingers landed on one point, which would divide by
                    // zero. Otherwise, going from a span of 100 to 150 at scale 1 gives 1.5.
                    if (prevSpan > 0) {
                        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * span / prevSpan));
                    }
                    rotation += angle - prevAngle;
                    prevSpan = span;
                    prevAngle = angle;
                } else {
                    // A single finger shifts the centre by its movement since the previous event.
                    centerX += event.getX() - lastX;
                    centerY += event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays becomes the drag reference, so the next one-finger move
                // starts from its position instead of jumping.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing dragging makes later events outside a new down report false from the
                // default branch.
                dragging = false;
                return true;
            default:
                return dragging;
        }
    }

    private static float span(MotionEvent event) {
        // The caller must have at least two pointers. Only pointers 0 and 1 are measured.
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
