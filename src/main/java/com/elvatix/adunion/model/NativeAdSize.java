package com.elvatix.adunion.model;

/**
 * Size of a native ad view in pixels; a width of -1 or a height of -2 leaves it to the network.
 */
public class NativeAdSize {
    private final int width;
    private final int height;

    /**
     * No checks: any int is stored, including the -1 and -2 markers.
     */
    public NativeAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
