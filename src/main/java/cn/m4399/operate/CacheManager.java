package cn.m4399.operate;

import java.io.File;

/**
 * The SDK's cache file in a folder; {@link CacheSaveTask} writes a map into it.
 */
class CacheManager {
    static final String FILE_NAME = "m4399_ope_cache.json";
    final File cacheDir;

    CacheManager(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    File getFile() {
        // Builds a new File each call but creates nothing on disk. The fixed name means one cache
        // per folder.
        return new File(cacheDir, FILE_NAME);
    }

    interface CacheSaveCallback {
        void onSaved(File file);
    }
}
