package com.qq.e.ads.nativ;

/**
 * Stand-in for the Tencent GDT ad SDK's native ad size (the SDK can't be had here), in pixels.
 */
public class ADSize {
    public static final int AUTO_HEIGHT = -2;
    final int width;
    final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
