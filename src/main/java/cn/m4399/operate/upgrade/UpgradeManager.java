/*
 * Handles the game's in-place upgrade. checkQuick posts the game key, installed version code and
 * device to the check endpoint, and the answer is parsed into an UpgradeInfo. doDownload streams
 * the package into the cache on a worker thread and reports progress and the result on the main
 * thread. install hands the file to the system installer. Download and install meet only through
 * the path from apkFile, so install fails until a download has finished. show wires all of this
 * into one dialog: download on click, then install.
 */
package cn.m4399.operate.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.Callback;
import cn.m4399.operate.CallbackResult;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateSession;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.UpgradeProgress;
import cn.m4399.operate.support.network.RequestBuilder;

/**
 * Checks the platform for a newer version of the game, downloads its package into the cache and
 * hands it to the system installer.
 */
public class UpgradeManager {
    private static final String CHECK_URL = "https://m.4399api.com/openapiv2/sdk-upgrade.html";
    private static final String APK_MIME = "application/vnd.android.package-archive";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * The check made while init runs, before the game is shown.
     */
    public static void checkQuick(Callback<UpgradeInfo> callback) {
        Context context = AppContext.getContext();
        // The version code stays 0 when the package's own info cannot be found.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // Typed terminal: the answer is parsed into UpgradeInfo and the callback runs on the main
        // thread.
        RequestBuilder.create()
                .url(CHECK_URL)
                .param("game_key", OperateCenter.getInstance().getConfig().getGameKey())
                .param("version_code", String.valueOf(versionCode))
                .param("device", OperateSession.getInstance().getDevice())
                .execute(UpgradeInfo.class, callback);
    }

    public static void doCheck(Activity activity, final UpgradeProgress<UpgradeInfo> listener) {
        checkQuick(new Callback<UpgradeInfo>() {
            @Override
            public void onResult(CallbackResult<UpgradeInfo> result) {
                listener.onFinished(result.code(), result.message(), result.data());
            }
        });
    }

    static File apkFile(UpgradeInfo info) {
        // For example, version code 25 gives cache/upgrade/25.apk.
        return new File(new File(AppContext.getContext().getCacheDir(), "upgrade"), info.getVersionCode() + ".apk");
    }

    public static void doDownload(final UpgradeInfo info, final UpgradeProgress<Void> listener) {
        AppContext.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                File file = apkFile(info);
                // The download goes to a .part file and is renamed only once complete, so install
                // never finds a half-written package.
                File part = new File(file.getPath() + ".part");
                CallbackResult<Void> result;
                try {
                    download(info.getApkUrl(), part, listener);
                    if (!part.renameTo(file)) {
                        throw new java.io.IOException("cannot move " + part);
                    }
                    // Code 200 marks success; show's listener checks for exactly this value.
                    result = new CallbackResult<>(200, true, "");
                } catch (Exception e) {
                    Logger.debug("download %s failed: %s", info.getApkUrl(), e);
                    part.delete();
                    result = new CallbackResult<>(CallbackResult.CODE_NETWORK_ERROR, false,
                            ResourceHelper.stringId("m4399_ope_upgrade_download_failed"));
                }
                final CallbackResult<Void> outcome = result;
                // The listener always finishes on the main thread, after every progress post from
                // this run.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinished(outcome.code(), outcome.message(), null);
                    }
                });
            }
        });
    }

    private static void download(String url, File file, final UpgradeProgress<Void> listener) throws Exception {
        // The upgrade directory may not exist yet; if it cannot be made, opening the output stream
        // fails.
        file.getParentFile().mkdirs();
        // The package URL is also redirected by the operate.server property.
        HttpURLConnection conn = (HttpURLConnection) new URL(RequestBuilder.resolve(url)).openConnection();
        try {
            // Only a 200 status is accepted, so a redirect or partial-content answer counts as a
            // failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            // The length is -1 when the server does not send one.
            final long total = conn.getContentLengthLong();
            long current = 0;
            long lastPercent = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    current += n;
                    // With a known length, progress is in whole percent: 8192 of 200000 bytes
                    // gives 819200 / 200000 = 4. With an unknown length, the byte count stands in,
                    // so it changes on every read.
                    long percent = total > 0 ? current * 100 / total : current;
                    // A post is made only when the value changes, at most about 101 per download
                    // when the length is known.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        // The current count is copied into a final, because the runnable reads it
                        // later on the main thread.
                        final long c = current;
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(c, total);
                            }
                        });
                    }
                }
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Runs on the caller's thread and calls the listener before returning.
     */
    public static void doInstall(UpgradeInfo info, UpgradeProgress<Void> listener) {
        CallbackResult<Void> result = install(info);
        listener.onFinished(result.code(), result.message(), null);
    }

    private static CallbackResult<Void> install(UpgradeInfo info) {
        File file = apkFile(info);
        // A missing file, meaning no finished download, gives 404 with the not-downloaded message.
        if (!file.isFile()) {
            return new CallbackResult<>(404, false, ResourceHelper.stringId("m4399_ope_upgrade_not_downloaded"));
        }
        Context context = AppContext.getContext();
        // The authority must match a FileProvider declared in the app manifest, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".ope.fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, APK_MIME)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return new CallbackResult<>(200, true, "");
        } catch (Exception e) {
            // A failure to start the installer gives CODE_FAILED with the install-failed message.
            return new CallbackResult<>(CallbackResult.CODE_FAILED, false, ResourceHelper.stringId("m4399_ope_upgrade_install_failed"));
        }
    }

    /**
     * The upgrade dialog: upgrade now (download, then install) or later, unless the upgrade is
     * compulsory. The listener hears of the dialog's dismissal.
     */
    public static void show(final UpgradeInfo info, DialogInterface.OnDismissListener onDismiss) {
        Activity activity = OperateSession.getInstance().getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(ResourceHelper.getString(ResourceHelper.stringId("m4399_ope_upgrade_title"), info.getVersionName()))
                .setMessage(info.getDescription())
                .setCancelable(!info.isCompel())
                .setPositiveButton(ResourceHelper.stringId("m4399_ope_upgrade_now"), null);
        if (!info.isCompel()) {
            builder.setNegativeButton(ResourceHelper.stringId("m4399_ope_upgrade_later"), null);
        }
        final AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(onDismiss);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // getButton returns the button only once the dialog is shown, so this must run in
                // onShow.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View button) {
                        // Disabled while downloading so a second tap cannot start another
                        // download.
                        button.setEnabled(false);
                        doDownload(info, new UpgradeProgress<Void>() {
                            @Override
                            public void onProgress(long current, long total) {
                                // The progress message in whole percent, or 0 when the length is
                                // unknown.
                                dialog.setMessage(ResourceHelper.getString(ResourceHelper.stringId("m4399_ope_upgrade_progress"),
                                        total > 0 ? current * 100 / total : 0));
                            }

                            @Override
                            public void onFinished(int code, String message, Void data) {
                                // Install is tried only after a download that ended with 200.
                                CallbackResult<Void> installed = code == 200 ? install(info) : null;
                                if (installed != null && installed.isSuccess()) {
                                    dialog.dismiss();
                                } else {
                                    // On failure, shows the install error or else the download
                                    // error, and re-enables the button for a retry.
                                    dialog.setMessage(installed != null ? installed.message() : message);
                                    button.setEnabled(true);
                                }
                            }
                        });
                    }
                });
            }
        });
        dialog.show();
    }
}
