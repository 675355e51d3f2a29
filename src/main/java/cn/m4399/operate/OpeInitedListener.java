package cn.m4399.operate;

/**
 * Told when init has finished (game wrappers).
 */
public interface OpeInitedListener {
    /**
     * Takes no arguments, so the listener is not told success or failure.
     */
    void onInitFinished();
}
