package cn.m4399.operate;

/**
 * Hears about the screen size changing, e.g. on rotation.
 */
interface ScreenSizeWatcher {

    interface Listener {
        /**
         * Called with the new width and height after each change.
         */
        void onScreenSizeChanged(int width, int height);
    }
}
