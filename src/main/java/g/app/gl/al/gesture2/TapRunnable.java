/*
 * Adapts a Kotlin Function0 to a Runnable for posting on a Handler; run invokes it and requires a
 * non-null result.
 */
package g.app.gl.al.gesture2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

final class TapRunnable implements Runnable {
    private final Function0<?> callback;

    @Override
    public final void run() {
        Intrinsics.checkNotNullExpressionValue(callback.invoke(), "invoke(...)");
    }

    TapRunnable(Function0<?> callback) {
        this.callback = callback;
    }
}
