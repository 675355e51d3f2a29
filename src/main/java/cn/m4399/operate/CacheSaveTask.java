/*
 * Background job that writes a map into the cache manager's directory through a new CacheWriter
 * and then, when a callback was supplied, hands it the manager's file.
 */
package cn.m4399.operate;

import java.util.Map;

class CacheSaveTask implements Runnable {
    final CacheManager manager;
    final Map map;
    final CacheManager.CacheSaveCallback callback;

    CacheSaveTask(CacheManager manager, Map map, CacheManager.CacheSaveCallback callback) {
        this.manager = manager;
        this.map = map;
        this.callback = callback;
    }

    @Override
    public void run() {
        new CacheWriter(manager.cacheDir).write(map);
        if (null != callback) {
            callback.onSaved(manager.getFile());
        }
    }
}
