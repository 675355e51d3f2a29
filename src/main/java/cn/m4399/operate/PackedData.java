package cn.m4399.operate;

/**
 * A packed message and whether its body is gzipped.
 */
public final class PackedData {
    /**
     * Holds the caller's array itself, so later writes to it show here.
     */
    public final boolean gzipped;
    public final byte[] data;

    public PackedData(boolean gzipped, byte[] data) {
        this.gzipped = gzipped;
        this.data = data;
    }
}
