package com.taldanix.pump.hair.photoeditor.linakram.CommonDataUtils.stickerview.filter;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Colour adjustments as ColorMatrix filters. Each takes an amount from -100 to 100 (temperature takes
 * a tint colour); 0 (white for temperature) gives the identity matrix, so the image stays as it is.
 */
public class ColorFilters {

    /** Adds value to each channel: -100 darkens, 100 lightens. */
    public static ColorMatrixColorFilter brightness(int value) {
        return new ColorMatrixColorFilter(new float[]{
                1, 0, 0, 0, value,
                0, 1, 0, 0, value,
                0, 0, 1, 0, value,
                0, 0, 0, 1, 0});
    }

    /** Stretches the channels around mid grey: -100 gives flat grey, 100 doubles the contrast. */
    public static ColorMatrixColorFilter contrast(int value) {
        float scale = (value + 100) / 100f;
        float shift = 128 * (1 - scale);
        return new ColorMatrixColorFilter(new float[]{
                scale, 0, 0, 0, shift,
                0, scale, 0, 0, shift,
                0, 0, scale, 0, shift,
                0, 0, 0, 1, 0});
    }

    /** -100 gives grey tones, 100 doubles the saturation. */
    public static ColorMatrixColorFilter saturation(int value) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation((value + 100) / 100f);
        return new ColorMatrixColorFilter(matrix);
    }

    /** Multiplies the channels by 2^(value / 100): one stop down at -100, one stop up at 100. */
    public static ColorMatrixColorFilter exposure(float value) {
        float gain = (float) Math.pow(2, value / 100f);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(gain, gain, gain, 1);
        return new ColorMatrixColorFilter(matrix);
    }

    /** Turns the hues around the grey axis by value * 1.8 degrees (-180..180), keeping luminance. */
    public static ColorMatrixColorFilter hue(float value) {
        double angle = Math.toRadians(value * 1.8f);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        float lr = 0.213f, lg = 0.715f, lb = 0.072f;
        return new ColorMatrixColorFilter(new float[]{
                lr + cos * (1 - lr) + sin * -lr, lg + cos * -lg + sin * -lg, lb + cos * -lb + sin * (1 - lb), 0, 0,
                lr + cos * -lr + sin * 0.143f, lg + cos * (1 - lg) + sin * 0.140f, lb + cos * -lb + sin * -0.283f, 0, 0,
                lr + cos * -lr + sin * -(1 - lr), lg + cos * -lg + sin * lg, lb + cos * (1 - lb) + sin * lb, 0, 0,
                0, 0, 0, 1, 0});
    }

    /** Scales each channel by the tint's channel / 255: an orange tint warms, a blue tint cools, white keeps. */
    public static ColorMatrixColorFilter temperature(int red, int green, int blue) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(red / 255f, green / 255f, blue / 255f, 1);
        return new ColorMatrixColorFilter(matrix);
    }
}
