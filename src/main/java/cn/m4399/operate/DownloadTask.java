package cn.m4399.operate;

/**
 * One download of an {@link ApkDownloader}.
 */
public class DownloadTask {
    private final ApkDownloader downloader;
    private final String url;
    private final String packageName;
    /**
     * Kept for callers only; retry passes just the url and package name.
     */
    private final String filePath;

    DownloadTask(ApkDownloader downloader, String url, String packageName, String filePath) {
        this.downloader = downloader;
        this.url = url;
        this.packageName = packageName;
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    /** Downloads again, unless the download is still running. */
    public void retry() {
        // Uses the same url and package as the first request.
        downloader.download(url, packageName);
    }
}
