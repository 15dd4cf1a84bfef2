/*
 * Runs on the thread that AppCache.reload() starts: it reads every row of app_cache_table, keeps
 * the rows that validOrNull() accepts and adds them to AppCache's map. It then counts down
 * AppRegistry's load latch so that code waiting on it sees a filled map.
 */
package app.gl.icons;

import android.database.Cursor;

import kotlin.jvm.internal.Intrinsics;

import g.app.gl.al.apps.AppEntry;
import g.app.gl.al.apps.AppRegistry;
import app.gl.db.AppDatabaseHolder;

import java.util.concurrent.CountDownLatch;

final class LoadCacheTask implements Runnable {
    public static final LoadCacheTask INSTANCE = new LoadCacheTask();

    LoadCacheTask() {
    }

    @Override
    public final void run() {
        Cursor cursor = AppDatabaseHolder.Companion.getDatabase().rawQuery("SELECT * FROM app_cache_table", null);
        while (cursor.moveToNext()) {
            Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
            // Rows that validOrNull() rejects are skipped and never reach the map.
            AppEntry entry = new AppEntry(cursor).validOrNull();
            if (entry != null) {
                AppCache.addEntry(AppCache.INSTANCE, entry);
            }
        }
        cursor.close();
        // Counted down only after the cursor is closed; when no latch is set, no waiter is
        // signalled.
        CountDownLatch latch = AppRegistry.INSTANCE.getLoadLatch();
        if (latch != null) {
            latch.countDown();
        }
    }
}
