/*
 * Serializes the map to JSON and writes it, UTF-8 encoded, to the file named by
 * CacheManager.FILE_NAME in the given folder, replacing any earlier contents. The folder is
 * created first. Any IOException is only logged at debug level, so the caller gets no sign that
 * the write failed.
 */
package cn.m4399.operate;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Writes a map as JSON into the cache manager's file of a folder.
 */
class CacheWriter {
    private final File dir;

    CacheWriter(File dir) {
        this.dir = dir;
    }

    void write(Map map) {
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, CacheManager.FILE_NAME))) {
            out.write(new JSONObject(map).toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.debug("cache not written: %s", e);
        }
    }
}
