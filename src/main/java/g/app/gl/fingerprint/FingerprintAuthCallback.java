/*
 * Starts fingerprint authentication through FingerprintManager and forwards the outcome to an
 * AuthenticationListener. startAuthentication creates a CancellationSignal kept in cancelSignal,
 * which cancelAuthentication later uses to stop that session. Help messages are dropped, while
 * error, success and failure each map to one listener method.
 */
package g.app.gl.fingerprint;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import kotlin.jvm.internal.Intrinsics;

/**
 * Wrapper over the {@link FingerprintManager.AuthenticationCallback}
 * to simplify fingerprint authentication.
 * */
public final class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {

    private final Context appContext;
    private final AuthenticationListener listener;
    private CancellationSignal cancelSignal;

    public FingerprintAuthCallback(final Context context,
                                          final AuthenticationListener authListener) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(authListener, "listener");
        appContext = context;
        listener = authListener;
    }

    public final void startAuthentication(FingerprintManager manager, FingerprintManager.CryptoObject crypto) {
        Intrinsics.checkNotNullParameter(manager, "manager");
        // Without the USE_FINGERPRINT permission no signal is created, so a later
        // cancelAuthentication does nothing.
        if (androidx.core.content.ContextCompat.checkSelfPermission(appContext, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            // If user has not given permission to use fingerprint
            // Do nothing
            return;
        }
        // A fresh signal is made on each call, so starting again replaces the stored one and only
        // the latest session can be cancelled here.
        cancelSignal = new CancellationSignal();
        manager.authenticate(crypto, cancelSignal, 0 /* flags */, this, null);
    }

    public final void cancelAuthentication() {
        // Cancels the pending session once and clears the field, so repeated calls do nothing.
        if (cancelSignal != null) {
            if (cancelSignal == null) {
                Intrinsics.throwNpe();
            }
            cancelSignal.cancel();
            cancelSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        Intrinsics.checkNotNullParameter(errString, "errString");
        // The error code and message are not passed on; the listener only learns that an error
        // occurred.
        listener.onAuthError();
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        Intrinsics.checkNotNullParameter(helpString, "helpString");
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        Intrinsics.checkNotNullParameter(result, "result");
        listener.onAuthSucceeded();
    }

    @Override
    public void onAuthenticationFailed() {
        // Called for a fingerprint that was read but not recognized; the listener is told without
        // any detail.
        listener.onAuthFailed();
    }

    public interface AuthenticationListener {
        void onAuthSucceeded();

        void onAuthFailed();

        void onAuthError();
    }
}
