// Stand-in for GPUImage for Android 1.x jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter: the lookup-table shader, in plain Java, intensity 1.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * The table is an 8x8 grid of square tiles (64x64 in a 512x512 table): blue picks the tile, red the
 * column and green the row inside it. Like the shader, a blue between two tiles mixes both.
 */
public class GPUImageLookupFilter extends GPUImageFilter {
    private int[] table;
    private int tableWidth;

    public void setBitmap(Bitmap bitmap) {
        tableWidth = bitmap.getWidth();
        table = new int[tableWidth * bitmap.getHeight()];
        bitmap.getPixels(table, 0, tableWidth, 0, 0, tableWidth, bitmap.getHeight());
    }

    @Override
    void filterPixels(int[] pixels) {
        if (table == null) {
            return;
        }
        int tile = tableWidth / 8;
        for (int p = 0; p < pixels.length; p++) {
            int color = pixels[p];
            int r = (color >> 16) & 0xff;
            int g = (color >> 8) & 0xff;
            int b = color & 0xff;
            float blue = b * 63f / 255f;
            int lowTile = (int) Math.floor(blue);
            int highTile = (int) Math.ceil(blue);
            float mix = blue - lowTile;
            int x = Math.round(r * (tile - 1) / 255f);
            int y = Math.round(g * (tile - 1) / 255f);
            int low = table[((lowTile / 8) * tile + y) * tableWidth + (lowTile % 8) * tile + x];
            int high = table[((highTile / 8) * tile + y) * tableWidth + (highTile % 8) * tile + x];
            pixels[p] = (color & 0xff000000)
                    | mixChannel(low, high, 16, mix) << 16
                    | mixChannel(low, high, 8, mix) << 8
                    | mixChannel(low, high, 0, mix);
        }
    }

    private static int mixChannel(int low, int high, int shift, float mix) {
        int a = (low >> shift) & 0xff;
        int b = (high >> shift) & 0xff;
        return Math.round(a + (b - a) * mix);
    }
}
