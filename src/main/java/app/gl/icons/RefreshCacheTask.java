/*
 * Reloads the app list and then rebuilds the stored cache, in this order so that the rebuild
 * writes the freshly loaded apps.
 */
package app.gl.icons;

import g.app.gl.al.apps.AppRegistry;

final class RefreshCacheTask implements Runnable {
    public static final RefreshCacheTask INSTANCE = new RefreshCacheTask();

    RefreshCacheTask() {
    }

    @Override
    public final void run() {
        AppRegistry.INSTANCE.reloadApps();
        AppCache.INSTANCE.rebuildCache();
    }
}
