// Stand-in for GPUImage for Android 1.x jp.co.cyberagent.android.gpuimage.GPUImageFilter: the base filter, which leaves the image as it is; worked on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageFilter {
    /** The filtered copy of the image (the renderer's job in the real library). */
    Bitmap apply(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        filterPixels(pixels);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** Changes the ARGB pixels in place; the base filter keeps them. */
    void filterPixels(int[] pixels) {
    }
}
