// Stand-in for GPUImage for Android 1.x jp.co.cyberagent.android.gpuimage.GPUImage: applies its filter on the CPU, as no GL renderer is to be had.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {
    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** A new bitmap: the image with the filter applied; the image itself stays as it was. */
    public Bitmap getBitmapWithFilterApplied() {
        return filter.apply(image);
    }
}
