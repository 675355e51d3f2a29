package cn.m4399.operate;

/**
 * The game's listener for the upgrade check, download and install.
 */
public interface UpgradeProgress<T> {
    /**
     * Download progress, in bytes; total is -1 when the size is unknown.
     */
    void onProgress(long current, long total);

    /**
     * @param code 200 on success, otherwise the server's or the SDK's error code
     */
    void onFinished(int code, String message, T data);
}
