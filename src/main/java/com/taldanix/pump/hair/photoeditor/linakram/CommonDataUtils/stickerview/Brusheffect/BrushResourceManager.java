package com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.Brusheffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.StaticUitls.Logger;

import java.io.InputStream;

/**
 * The ten magic brushes, in the order of their thumbnails brushthumb/b1..b10. A brush is the image
 * stamped along a stroke; each is read from its asset once, when first asked for.
 */
public class BrushResourceManager {

    private static final int BRUSH_COUNT = 10;

    private final Context context;
    private final Bitmap[] brushes = new Bitmap[BRUSH_COUNT];

    private BrushResourceManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static BrushResourceManager create(Context context) {
        return new BrushResourceManager(context);
    }

    /** The stamp of brush index (0 = b1.png), or null when its asset can't be read. */
    public Bitmap getBrushRes(int index) {
        if (brushes[index] == null) {
            try {
                InputStream in = context.getAssets().open("brushthumb/b" + (index + 1) + ".png");
                try {
                    brushes[index] = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return brushes[index];
    }
}
