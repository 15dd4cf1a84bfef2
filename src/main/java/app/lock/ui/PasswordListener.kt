/*
 * Callback from a lock view to the screen that shows it.
 */
package app.lock.ui

/** Told by a lock view when the right password or fingerprint is given, or "forgot" is tapped. */
interface PasswordListener {
    fun onUnlock()
    fun onForgotPassword()
}
