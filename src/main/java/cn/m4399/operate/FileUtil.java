package cn.m4399.operate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers: existence, reading text, deleting, and opening a file with the app that views it.
 */
public class FileUtil {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * The file's text (UTF-8), or null when it cannot be read.
     */
    public static String readText(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing file and a read error look the same; both give null.
            return null;
        }
    }

    /**
     * Deletes the file, or the directory with everything in it.
     */
    public static boolean deleteFile(String path) {
        return path != null && delete(new File(path));
    }

    /**
     * Children go first, since a directory must be empty before it can be deleted. Their failures
     * are ignored, and only the top result is returned.
     */
    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * Opens the file (e.g. an APK with the installer) through {@link OpeFileProvider}; false when
     * nothing can open it.
     */
    public static boolean openFile(String path) {
        Context context = AppContext.getContext();
        try {
            File file = new File(path);
            // The authority must match the provider declared in the manifest.
            Uri uri = OpeFileProvider.getUriForFile(context, context.getPackageName() + ".ope.fileprovider", file);
            String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
            // APK is set explicitly rather than left to MimeTypeMap's lookup.
            String type = "apk".equalsIgnoreCase(extension) ? "application/vnd.android.package-archive"
                    : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Checked first so that a missing viewer returns false instead of throwing.
            if (!ActivityHelper.canResolve(intent)) {
                return false;
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.errorWithThrowable(e, "cannot open %s", path);
            return false;
        }
    }
}
