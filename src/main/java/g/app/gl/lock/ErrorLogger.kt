/*
 * Prints each exception to standard error and appends its stack trace to error_log.txt. The file
 * is opened in append mode on every call, so traces build up across runs.
 */
package g.app.gl.lock

import java.io.File
import java.io.FileWriter
import java.io.PrintWriter

/**
 * Appends caught exceptions to a log file in the app's external files directory, which
 * ContactDialog attaches to a crash report.
 */
class ErrorLogger {
    companion object {
        fun logFileName(): String = "error_log.txt"

        fun log(e: Exception) {
            e.printStackTrace()
            // Logging never fails the caller: a missing context or directory only skips the file.
            try {
                // Needs AppState.init to have run; otherwise the lateinit access throws and the
                // catch below swallows it.
                val file = File(AppState.app.getContext().getExternalFilesDir(null), logFileName())
                PrintWriter(FileWriter(file, true)).use { e.printStackTrace(it) }
            } catch (ignored: Exception) {
            }
        }
    }
}
