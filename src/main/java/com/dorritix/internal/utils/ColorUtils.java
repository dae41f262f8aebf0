/*
 * Picks dark or light contrast for a packed ARGB colour from the weighted brightness of its red,
 * green and blue channels.
 */
package com.dorritix.internal.utils;

public final class ColorUtils {

    /**
     * Private and throwing, so the class cannot be instantiated.
     */
    private ColorUtils() {
        throw new IllegalStateException();
    }

    public enum ColorType {
        DARK, LIGHT;
    }

    public static ColorType contrastColour(int colour) {
        // The alpha byte is masked out and has no effect on the result.
        int red = (colour & 0x00FF0000) >> 16;
        int green = (colour & 0x0000FF00) >> 8;
        int blue = (colour & 0x000000FF);

        // (0.299 * R + 0.587 * G + 0.114 * B)

        double brightness = (red * 0.299 + green * 0.587 + blue * 0.114) / 255;

        // White gives 1.0, so DARK. 0x808080 gives 128/255 ≈ 0.502, so DARK. 0x7F7F7F gives ≈
        // 0.498, so LIGHT.
        return (brightness > 0.5) ? ColorType.DARK : ColorType.LIGHT;
    }
}
