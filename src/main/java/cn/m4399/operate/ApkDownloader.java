/*
 * Tracks and runs package downloads keyed by URL in a static map shared by every instance.
 * statusOf reports installed when the package manager knows the package, and otherwise the map's
 * code. download skips URLs that are installed or running, marks the URL running, fetches the body
 * into a cache file named from the URL's hash, and then records done or failed. Subclasses
 * override onTaskUpdate to see each step.
 */
package cn.m4399.operate;

import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.m4399.operate.support.network.HttpResponse;
import cn.m4399.operate.support.network.RequestBuilder;

/**
 * Downloads an app's package into the cache; each change of a download's status reaches
 * onTaskUpdate on the main thread. Status codes: 0 installed, 1 none, 2 running, 8 done, 16 failed.
 */
public class ApkDownloader {
    /**
     * Maps each URL to its status code; entries are never removed, so a URL that is done or failed
     * can be downloaded again.
     */
    private static final Map<String, Integer> STATUS = new ConcurrentHashMap<>();

    public static Status statusOf(String url, String packageName) {
        try {
            AppContext.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return new Status(0);
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            Integer status = STATUS.get(url);
            return new Status(status == null ? 1 : status);
        }
    }

    public void download(String url) {
        download(url, null);
    }

    public void download(final String url, String packageName) {
        final DownloadTask task = new DownloadTask(this, url, packageName,
                new File(AppContext.getContext().getCacheDir(), Math.abs(url.hashCode()) + ".apk").getPath());
        int status = statusOf(url, packageName).code();
        // Status 0 (installed) or 2 (running) only reports the task as it stands and starts no
        // second request.
        if (status == 0 || status == 2) {
            onTaskUpdate(task);
            return;
        }
        // The URL is marked running before the request starts, so a second call made meanwhile
        // returns early.
        STATUS.put(url, 2);
        onTaskUpdate(task);
        RequestBuilder.create().url(url).execute(new Callback<HttpResponse>() {
            @Override
            public void onResult(CallbackResult<HttpResponse> result) {
                boolean saved = false;
                if (result.isSuccess() && result.data() != null) {
                    try (FileOutputStream out = new FileOutputStream(task.getFilePath())) {
                        out.write(result.data().getBody());
                        saved = true;
                    } catch (Exception e) {
                        Logger.debug("cannot save %s: %s", url, e);
                    }
                }
                // The code becomes 8 only when the body was written; a failed request, a null
                // response or a write error gives 16.
                STATUS.put(url, saved ? 8 : 16);
                onTaskUpdate(task);
            }
        });
    }

    protected void onTaskUpdate(DownloadTask task) {
    }

    public static class Status {
        private final int code;

        Status(int code) {
            this.code = code;
        }

        public int code() {
            return code;
        }
    }
}
