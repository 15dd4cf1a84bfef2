/*
 * Starts fingerprint authentication through a FingerprintAuthCallback and passes on its outcome: a
 * success, a rejected finger or an error each reach the matching FingerprintCallback method.
 * startScanning checks, in order, for the platform service, the permission, and a sensor with an
 * enrolled finger before it shows the icon tinted in the given colour. stopScanning cancels any
 * running scan. startScanning calls it first, so only one scan runs at a time.
 */
package g.app.gl.fingerprint

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/**
 * The fingerprint icon of a lock view. It runs a FingerprintAuthCallback while scanning and hands
 * its results to the FingerprintCallback; it hides itself where there is no sensor or no finger.
 */
class FingerPrintView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs), FingerprintAuthCallback.AuthenticationListener {

    interface FingerprintCallback {
        fun onFingerprintSuccess()
        fun onFingerprintFailed(errorType: Int, message: String?)
        fun showFingerprintError()
        fun shakeFingerprintIcon()

        companion object {
            const val permissionErrorCode = 1
        }
    }

    private var callback: FingerprintCallback? = null
    private var authCallback: FingerprintAuthCallback? = null

    fun startScanning(activity: FragmentActivity?, callback: FingerprintCallback, color: Int) {
        val ctx: Context = activity ?: context
        // FingerprintManager exists only from API 23, so older devices get null and the icon
        // hides.
        val manager = if (Build.VERSION.SDK_INT >= 23) ctx.getSystemService(FingerprintManager::class.java) else null
        if (manager == null) {
            visibility = View.GONE
            return
        }
        this.callback = callback
        // Without the permission, the failure goes to the callback with permissionErrorCode and no
        // message, and the view's visibility is left unchanged.
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            callback.onFingerprintFailed(FingerprintCallback.permissionErrorCode, null)
            return
        }
        if (!manager.isHardwareDetected || !manager.hasEnrolledFingerprints()) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        // Cancels any scan still running from an earlier call before authCallback is replaced.
        stopScanning()
        authCallback = FingerprintAuthCallback(ctx, this)
        authCallback!!.startAuthentication(manager, null)
    }

    fun stopScanning() {
        authCallback?.cancelAuthentication()
        authCallback = null
    }

    override fun onAuthSucceeded() {
        callback?.onFingerprintSuccess()
    }

    override fun onAuthFailed() {
        callback?.shakeFingerprintIcon()
    }

    override fun onAuthError() {
        callback?.showFingerprintError()
    }
}
