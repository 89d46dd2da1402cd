/*
 * The image path is decoded at a reduced size and handed to CropView. CropView keeps two
 * rectangles in view pixels: imageRect, the fitted image, and cropRect, the frame that touches
 * edit. On done, getCroppedBitmap maps cropRect back to bitmap pixels, and the crop is written to
 * basePath/crop.png. That path then goes back to the caller or on to MagicActivity.
 */
package com.taldanix.pump.hair.photoeditor.linakram.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.AppPromoUtils;
import com.taldanix.pump.hair.photoeditor.linakram.R;

import java.io.File;

/**
 * Shows an image under a crop frame the user moves and resizes; done saves the framed part.
 * Started with "image_uri" (the editor) it opens MagicActivity on the crop; started with
 * "image-path" (MagicActivity) it returns RESULT_OK with "cropp_path".
 */
public class CropActivity extends BaseActivity {

    /**
     * Longest side, in pixels, that decode lets through before halving the image again.
     */
    private static final int MAX_SIDE = 2048;

    private CropView cropView;
    private boolean forResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_crop);

        // The mode depends only on whether the key is present; a present key with a null value
        // still returns a result, and the null path then fails to load.
        forResult = getIntent().hasExtra("image-path");
        String path = getIntent().getStringExtra(forResult ? "image-path" : "image_uri");
        Bitmap bitmap = path == null ? null : decode(path);
        if (bitmap == null) {
            Toast.makeText(this, R.string.Fail_to_load_image, Toast.LENGTH_SHORT).show();
            // Finishing and returning here means the buttons are never wired to a view with no
            // bitmap.
            finish();
            return;
        }
        cropView = findViewById(R.id.edit_crop_view);
        cropView.setBitmap(bitmap);

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.edit_crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every done overwrites the same crop.png, so an earlier crop is replaced.
                String cropPath = saveCrop(cropView.getCroppedBitmap());
                if (cropPath == null) {
                    Toast.makeText(CropActivity.this, R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (forResult) {
                    setResult(RESULT_OK, new Intent().putExtra("cropp_path", cropPath));
                } else {
                    // The path is passed on under the same "image_uri" key that this screen reads;
                    // it is a plain file path.
                    startActivity(new Intent(getApplicationContext(), MagicActivity.class).putExtra("image_uri", cropPath));
                }
                finish();
            }
        });
    }

    /** The image, sampled down by powers of two until its longer side is at most MAX_SIDE. */
    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass reads only the dimensions into outWidth and outHeight, without allocating
        // pixels; for an unreadable file they are -1, so the sample stays 1 and the second decode
        // returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // For example, 5000x3000: 5000 > 2048 and 2500 > 2048, but 1250 is not, so the sample is 4
        // and the image decodes at 1250x750.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private String saveCrop(Bitmap crop) {
        File file = new File(AppPromoUtils.basePath, "crop.png");
        // The folder is created first so that writing does not fail on a missing directory.
        file.getParentFile().mkdirs();
        return AppUtils.writeBitmap(crop, file, Bitmap.CompressFormat.PNG, 100);
    }

    /**
     * The image fitted into the view with a frame over it. A touch near an edge or corner of the
     * frame drags that edge or corner; a touch inside it moves the frame. The frame stays on the
     * image.
     */
    public static class CropView extends View {

        /**
         * Bitmap filtering smooths the image when it is drawn scaled into imageRect.
         */
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Paint shade = new Paint();
        private final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Both are dp converted to pixels: at density 2, grip is 48 px of touch tolerance around
         * an edge and minSide is a 96 px smallest frame side.
         */
        private final float grip, minSide;
        private Bitmap bitmap;
        private final RectF imageRect = new RectF();
        private final RectF cropRect = new RectF();
        /**
         * Set on ACTION_DOWN and applied on every move of that gesture; a corner sets one
         * horizontal and one vertical flag.
         */
        private boolean left, top, right, bottom, moving;
        /**
         * The previous touch point, used for the deltas of a whole-frame move.
         */
        private float lastX, lastY;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            float density = getResources().getDisplayMetrics().density;
            grip = 24 * density;
            minSide = 48 * density;
            shade.setColor(Color.argb(150, 0, 0, 0));
            frame.setStyle(Paint.Style.STROKE);
            frame.setStrokeWidth(2 * density);
            frame.setColor(Color.WHITE);
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            fitImage();
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // On first layout the width is still 0 when setBitmap runs, so fitImage returns early
            // there and this call does the fitting; each later resize also puts the frame back to
            // its starting place.
            fitImage();
        }

        /** Centres the image at the largest size that fits; the frame starts a tenth inside it. */
        private void fitImage() {
            if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
                return;
            }
            // For example, a 1080x1440 view and a 2000x1000 bitmap give scale min(0.54, 1.44) =
            // 0.54, so the image is 1080x540 and imageRect is (0, 450, 1080, 990); the inset of
            // 108 and 54 puts cropRect at (108, 504, 972, 936).
            float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
            imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
            cropRect.set(imageRect);
            cropRect.inset(w / 10, h / 10);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (bitmap == null) {
                return;
            }
            // A null source rectangle draws the whole bitmap, scaled into imageRect.
            canvas.drawBitmap(bitmap, null, imageRect, paint);
            // The top and bottom bands span the image's full width; the left and right bands only
            // span the frame's height, so no area is darkened twice.
            canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, shade);
            canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, shade);
            canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, shade);
            canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, shade);
            canvas.drawRect(cropRect, frame);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX(), y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // True only within a grip-wide band around the frame; touches further away are
                    // not taken.
                    boolean near = x > cropRect.left - grip && x < cropRect.right + grip
                            && y > cropRect.top - grip && y < cropRect.bottom + grip;
                    // When the frame is narrower than the grip, both sides can be in reach; left
                    // wins over right here, and top wins over bottom below.
                    left = near && Math.abs(x - cropRect.left) < grip;
                    right = near && !left && Math.abs(x - cropRect.right) < grip;
                    top = near && Math.abs(y - cropRect.top) < grip;
                    bottom = near && !top && Math.abs(y - cropRect.bottom) < grip;
                    // The frame moves as a whole only for a touch inside it that is not on an
                    // edge.
                    moving = !(left || right || top || bottom) && cropRect.contains(x, y);
                    lastX = x;
                    lastY = y;
                    // Returning false for a far touch means this view gets no further events of
                    // that gesture.
                    return near;
                case MotionEvent.ACTION_MOVE:
                    // The minimum is capped at the image's size, so a tiny image still leaves a
                    // valid clamp range.
                    float minW = Math.min(minSide, imageRect.width()), minH = Math.min(minSide, imageRect.height());
                    if (moving) {
                        // The shift is limited so the frame stays on the image; with cropRect.left
                        // 108 and imageRect.left 0, dx can go no lower than -108.
                        float dx = clamp(x - lastX, imageRect.left - cropRect.left, imageRect.right - cropRect.right);
                        float dy = clamp(y - lastY, imageRect.top - cropRect.top, imageRect.bottom - cropRect.bottom);
                        cropRect.offset(dx, dy);
                    }
                    if (left) {
                        // An edge jumps to the finger's position rather than moving by a delta; it
                        // is held between the image edge and the opposite edge minus the minimum
                        // size.
                        cropRect.left = clamp(x, imageRect.left, cropRect.right - minW);
                    }
                    if (right) {
                        cropRect.right = clamp(x, cropRect.left + minW, imageRect.right);
                    }
                    if (top) {
                        cropRect.top = clamp(y, imageRect.top, cropRect.bottom - minH);
                    }
                    if (bottom) {
                        cropRect.bottom = clamp(y, cropRect.top + minH, imageRect.bottom);
                    }
                    lastX = x;
                    lastY = y;
                    invalidate();
                    return true;
                // Up and cancel keep the flags; the next ACTION_DOWN sets them again.
                default:
                    return true;
            }
        }

        private static float clamp(float value, float min, float max) {
            return Math.max(min, Math.min(max, value));
        }

        /** The part of the image under the frame, at the image's own resolution. */
        public Bitmap getCroppedBitmap() {
            // Bitmap pixels per view pixel; one factor serves both axes because fitImage keeps the
            // aspect ratio. With 2000 / 1080 ≈ 1.85, a frame left of 108 maps to x = 200.
            float scale = bitmap.getWidth() / imageRect.width();
            int x = Math.max(0, Math.round((cropRect.left - imageRect.left) * scale));
            int y = Math.max(0, Math.round((cropRect.top - imageRect.top) * scale));
            // Rounding could push past the bitmap's edge, so the size is cut to what remains and
            // kept at least 1.
            int w = Math.max(1, Math.min(bitmap.getWidth() - x, Math.round(cropRect.width() * scale)));
            int h = Math.max(1, Math.min(bitmap.getHeight() - y, Math.round(cropRect.height() * scale)));
            return Bitmap.createBitmap(bitmap, x, y, w, h);
        }
    }
}
