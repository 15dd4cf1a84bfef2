package g.app.gl.al.gesture2;

import e.l.a.a_2;
import e.l.b.f;

/**
 * Adapts a callback so it can be posted to a Handler.
 */
final class TapRunnable implements Runnable {
    private final a_2 callback;

    @Override
    public final void run() {
        f.b(callback.a(), "invoke(...)");
    }

    TapRunnable(a_2 callback) {
        this.callback = callback;
    }
}
