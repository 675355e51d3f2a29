package cn.m4399.operate.component;

import java.util.LinkedList;

/**
 * Banners waiting for the one on screen to close, shown in the order they were offered.
 */
class BannerQueue extends LinkedList<BannerWindow> {
    /**
     * One queue shared by every caller. LinkedList adds no locking of its own, so callers must use
     * it from a single thread or lock it themselves.
     */
    private static final BannerQueue INSTANCE = new BannerQueue();

    static BannerQueue getInstance() {
        return INSTANCE;
    }
}
