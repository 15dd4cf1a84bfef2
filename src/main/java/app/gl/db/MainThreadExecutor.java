/*
 * Executor that runs submitted tasks on the Android main thread by posting them to a Handler bound
 * to the main Looper. A process-wide instance is created lazily through Companion.getInstance.
 */
package app.gl.db;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MainThreadExecutor implements Executor {
    public static final Companion companion = new Companion(null);
    private static MainThreadExecutor instance;
    /**
     * Bound to the main Looper, so an instance can be created on any thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static final MainThreadExecutor getInstance() {
        return instance;
    }

    public static final void setInstance(MainThreadExecutor instance) {
        MainThreadExecutor.instance = instance;
    }

    @Override
    public void execute(Runnable r) {
        Intrinsics.checkNotNullParameter(r, "r");
        // Posting always queues the task, so it runs later even when execute is called on the main
        // thread.
        this.handler.post(r);
    }


    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Creates the shared instance on the first call and returns that same instance afterwards.
         */
        public final MainThreadExecutor getInstance() {
            if (MainThreadExecutor.getInstance() == null) {
                MainThreadExecutor.setInstance(new MainThreadExecutor());
            }
            MainThreadExecutor mainThreadExecutor = MainThreadExecutor.getInstance();
            if (mainThreadExecutor != null) {
                return mainThreadExecutor;
            }
            Intrinsics.throwNpe();
            throw null;
        }
    }
}
