/*
 * Runs a password settings screen over two stored secrets: the lock password in table password and
 * the hidden-mode password in passwordhide, each one row of a type flag (1 pattern, 0 PIN) and a
 * value. When a passwordhide row exists, onCreate first shows a pattern or PIN view, and only
 * onUnlock or a verified ConfirmDialog replaces it with the settings built by buildSettings. The
 * new and delete buttons set hidedMode, which picks the table that later steps write:
 * showTypeChooser, then showSetupDialog, then onPasswordSet and savePassword; or
 * showDeleteConfirm, then onChoice. Each change to the lock state ends with restartLockService.
 * The unset flags and useSamePass mirror the database and preferences, and updateSameCheckbox
 * derives the button states from them.
 */
package g.app.gl.lock

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import app.lock.ui.PasswordListener
import app.lock.ui.PasswordView
import app.lock.ui.PatternPasswordView
import app.gl.db.AppDatabaseHolder
import g.app.gl.locker.Passwordservice
import g.app.gl.al.PasswordDialog

class PasswordActivity : AppCompatActivity(), PasswordDialog.ChoiceListener, PasswordListener, LockSetupDialog.PasswordListener {

    /**
     * Views inside the forgot dialog, assigned again each time forgotPattern builds it.
     */
    private var questionSpinner: Spinner? = null
    private var answerInput: EditText? = null
    private var customQuestionInput: EditText? = null
    /**
     * The open recovery dialog; buildSettings expects it to be non-null right after calling
     * forgotPattern(null).
     */
    private var forgotDialog: AlertDialog? = null
    private var messageBar: MessageBar? = null
    private var useSameCheck: CheckBox? = null
    /**
     * True only when launched with extra forgotted equal to fromService; it then disables
     * fingerprint on the lock view, and cancelling ConfirmDialog ends the activity.
     */
    private var fromService = false
    private var deleteDialog: PasswordDialog? = null
    private var setupDialog: LockSetupDialog? = null
    /**
     * Set by onPasswordSet just before savePassword stores it.
     */
    private var newPassword: String? = null
    private var typeChooser: ListDialog? = null
    /**
     * Id given to the lock view created in code, so stopLockViewFingerprint can find it again.
     */
    private val viewId = R.id.PASSWORD_VIEW_ID
    /**
     * Value from passwordhide, handed to the lock view to check against; loadHidePassword also
     * refreshes it.
     */
    private var savedPassword: String = ""
    /**
     * True when the last button pressed targets passwordhide, false for password; read later by
     * savePassword and onChoice.
     */
    private var hidedMode = false
    private var vibrateEnabled = false
    /**
     * Mirrors the USESAMEPASS preference; while true, the password table holds a copy of the
     * passwordhide row.
     */
    private var useSamePass = false
    private var hidePasswordUnset = false
    private var passwordUnset = false
    /**
     * Shared between the type of the stored hidden password (onCreate, loadHidePassword) and the
     * type picked in showTypeChooser, so picking a type overwrites it.
     */
    private var isPattern = false

    /**
     * Theme 0 selects black and the first color argument; any other theme selects white and the
     * second, with 10 dp converted by dpToPx.
     */
    private fun showSetupDialog() {
        setupDialog = LockSetupDialog()
        setupDialog!!.show(this, this, this.isPattern, if (AppState.prefs.getInt("THEME", 0) == 0) Color.BLACK else Color.WHITE, if (AppState.prefs.getInt("THEME", 0) == 0) -0x60607 else -0xc9c9ca, dpToPx(10))
    }

    /**
     * Closes the forgot dialog and any earlier confirm dialog so only one is open; the answer
     * comes back in onChoice, which acts on the hidedMode set by the caller.
     */
    private fun showDeleteConfirm() {
        if (forgotDialog != null)
            forgotDialog!!.cancel()
        if (deleteDialog != null)
            deleteDialog!!.dismiss()
        deleteDialog = PasswordDialog(this, this, "Delete ?", "Remove Password ?", "delete_password", AppState.prefs)
        deleteDialog!!.show()
    }

    /**
     * Called from onStop to close every dialog; the fingerprint stop runs only when the current
     * content has R.id.password_view, which stopLockViewFingerprint looks up.
     */
    private fun dismissDialogs() {
        if (forgotDialog != null)
            forgotDialog!!.cancel()
        if (deleteDialog != null)
            deleteDialog!!.dismiss()
        if (setupDialog != null)
            setupDialog!!.dismiss()
        if (typeChooser != null)
            typeChooser!!.dismiss()
        if (findViewById<View?>(R.id.password_view) != null)
            this.stopLockViewFingerprint()
    }

    /**
     * Offers the two types, with index 0 for pattern and 1 for PIN; cancelling leaves all state
     * unchanged.
     */
    private fun showTypeChooser() {
        val types = arrayOf(getString(R.string.pattern), getString(R.string.pin))
        if (typeChooser != null)
            typeChooser!!.dismiss()
        typeChooser = ListDialog(this, object : ListDialog.SelectionListener {
            override fun onItemSelected(dialog: ListDialog, i: Int, whichone: String) {
                // Index 0 is pattern because types lists the pattern string first.
                isPattern = (i == 0)
                showSetupDialog()
            }

            override fun onCancel(dialog: ListDialog) {

            }
        }, types, 0, "password")
        typeChooser!!.show()
    }

    /**
     * Converts a dp count to pixels with the screen density and truncates; for example, 10 at
     * density 2.0 gives 20.
     */
    private fun dpToPx(px: Int): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px.toFloat(), resources.displayMetrics).toInt()
    }

    /**
     * Recovery path: verification clears fromService and opens the settings; a cancel ends the
     * activity only when it was started from the service.
     */
    private fun showLockDialog() {
        ConfirmDialog(this, object : ConfirmDialog.ConfirmDialogListener {
            override fun onCancelled() {
                if (fromService) {
                    finish()
                }
            }

            override fun onVerified() {
                fromService = false
                buildSettings()
            }

        })
    }

    /**
     * Replaces the content with the settings layout, reloads state, and attaches listeners; it
     * relies on hidePasswordUnset having been set in onCreate.
     */
    private fun buildSettings() {
        setContentView(R.layout.password_main)
        val parent = findViewById<View>(R.id.password_host) as RelativeLayout
        val cursor = AppDatabaseHolder.passwordDb().rawQuery("SELECT * FROM password", null)
        // An empty password table means no lock password is set.
        passwordUnset = cursor.count == 0
        cursor.close()
        // The hidden delete button is enabled only while a passwordhide row exists.
        setHidedDeleteEnabled(!hidePasswordUnset)
        messageBar = MessageBar(this, parent, layoutInflater.inflate(R.layout.info_alert_dialog, null, false) as ViewGroup)
        vibrateEnabled = AppState.prefs.getBoolean("VIBRATEPATTERN", false)
        useSamePass = AppState.prefs.getBoolean("USESAMEPASS", false)
        useSameCheck = findViewById<View>(R.id.password_use_same) as CheckBox
        val hidePattern = findViewById<View>(R.id.pattern_hide) as CheckBox
        val vibrate = findViewById<View>(R.id.pattern_vibrate) as CheckBox
        hidePattern.isChecked = AppState.prefs.getBoolean("HIDEPATTERN", false)
        vibrate.isChecked = vibrateEnabled
        // The fingerprint section is shown unless FINGER_SENSOR_AVAILABLE was stored as false,
        // since the default is true.
        if (AppState.prefs.getBoolean("FINGER_SENSOR_AVAILABLE", true)) {
            (findViewById<View>(R.id.fingerprint_setting_host)).visibility = View.VISIBLE
            val fingerLockFlag = AppState.prefs.getBoolean("FINGER_LOCK", true)
            val fingerLockBox = findViewById<View>(R.id.fingerprint_setting) as CheckBox
            fingerLockBox.isChecked = fingerLockFlag
            fingerLockBox.setOnCheckedChangeListener { _, isChecked ->
                val editor = AppState.prefs.edit()
                editor.putBoolean("FINGER_LOCK", isChecked);
                editor.apply()
                // The flag is kept twice, in preferences and as the text 'true' or 'false' in the
                // augutils row named finger, and then the service is restarted.
                AppDatabaseHolder.passwordDb().execSQL("UPDATE augutils SET value=" + (if (isChecked) "'true'" else "'false'") + " WHERE name='finger'")
                restartLockService()
            }
        }
        // Owner-only is written straight to preferences by OwnerOnlyListener, with no service
        // restart.
        val checkBox = findViewById<View>(R.id.for_owner_only) as CheckBox
        checkBox.isChecked = AppState.prefs.getBoolean("FOR_OWNER_ONLY", false)
        checkBox.setOnCheckedChangeListener(OwnerOnlyListener)
        // Runs before the listener below is attached, so setting the initial checkbox state writes
        // no preference.
        updateSameCheckbox()
        // Turning this on copies the hidden password into the password table through
        // loadHidePassword; turning it off leaves that table as it is.
        useSameCheck!!.setOnCheckedChangeListener { compoundButton, isChecked ->
            useSamePass = isChecked
            var editor = AppState.prefs.edit()
            editor.putBoolean("USESAMEPASS", useSamePass);
            editor.apply()
            this.loadHidePassword()
            this.updateSameCheckbox()
        }
        hidePattern.setOnCheckedChangeListener { _, isChecked ->
            val editor = AppState.prefs.edit()
            editor.putBoolean("HIDEPATTERN", isChecked)
            // Sets hidep to 1 or 0 on every row of passwordpattern.
            AppDatabaseHolder.passwordDb().execSQL("UPDATE passwordpattern SET hidep=" + (if (isChecked) 1 else 0))
            editor.apply()
            restartLockService()
        }
        vibrate.setOnCheckedChangeListener { compoundButton, isChecked ->
            vibrateEnabled = isChecked
            val editor = AppState.prefs.edit()
            editor.putBoolean("VIBRATEPATTERN", vibrateEnabled);
            editor.apply()
            // Sets vibra to 1 or 0 on every row of passwordpattern, the same way as hidep.
            AppDatabaseHolder.passwordDb().execSQL("UPDATE passwordpattern SET vibra=" + (if (vibrateEnabled) 1 else 0))
            restartLockService()
        }
        // Until a recovery question is saved, the forgot dialog is forced open: outside touches do
        // not close it, and closing it while PASSWORDINITIALIZED is still false ends the activity.
        if (!AppState.prefs.getBoolean("PASSWORDINITIALIZED", false)) {
            forgotPattern(null)
            forgotDialog!!.setCanceledOnTouchOutside(false)
            forgotDialog!!.setOnDismissListener {
                if (!AppState.prefs.getBoolean("PASSWORDINITIALIZED", false)) {
                    finish()
                }
            }
        }
        AppState.prefs.edit().putBoolean("PASSWORDVISITED", true).apply()
    }

    /**
     * Stops and then starts Passwordservice; from API 26 (O) the start uses
     * startForegroundService.
     */
    private fun restartLockService() {
        stopService(Intent(this, Passwordservice::class.java))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(Intent(this, Passwordservice::class.java))
        else
            startService(Intent(this, Passwordservice::class.java))
    }

    /**
     * Disabled buttons are also drawn at half opacity.
     */
    private fun setDeleteEnabled(enabled: Boolean) {
        this.findViewById<View>(R.id.locker_delete_password).isEnabled = enabled
        this.findViewById<View>(R.id.locker_delete_password).alpha = (if (enabled) 1.0f else 0.5f)
    }

    private fun setNewEnabled(enabled: Boolean) {
        findViewById<View>(R.id.locker_new_password).isEnabled = enabled
        findViewById<View>(R.id.locker_new_password).alpha = (if (enabled) 1.0f else 0.5f)
    }

    private fun setHidedDeleteEnabled(enabled: Boolean) {
        findViewById<View>(R.id.hided_delete_password).isEnabled = enabled
        findViewById<View>(R.id.hided_delete_password).alpha = (if (enabled) 1.0f else 0.5f)
    }

    /**
     * Fingerprint is forced off when fromService; otherwise the theme, vibrate, hide and
     * FINGER_LOCK preferences configure the pattern view.
     */
    private fun inflatePatternView() {
        setContentView(R.layout.password_view)
        val pview = PatternPasswordView(this)
        pview.id = viewId
        pview.setup(this, savedPassword, AppState.prefs.getInt("THEME", 0), AppState.prefs.getBoolean("VIBRATEPATTERN", false), AppState.prefs.getBoolean("HIDEPATTERN", false), if (fromService) false else AppState.prefs.getBoolean("FINGER_LOCK", true))
        pview.initWithPatternSize(this, 0, dpToPx(10))
        (findViewById<View>(R.id.password_view) as LinearLayout).addView(pview, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
        pview.makeParentClickable()
    }

    /**
     * Same as the pattern view, except the hide flag is always false for PIN entry.
     */
    private fun inflatePinView() {
        setContentView(R.layout.password_view)
        val pview = PasswordView(this)
        pview.id = viewId
        pview.setup(this, savedPassword, AppState.prefs.getInt("THEME", 0), AppState.prefs.getBoolean("VIBRATEPATTERN", false), false, if (fromService) false else AppState.prefs.getBoolean("FINGER_LOCK", true))
        pview.inflateWithImage(this, 0, dpToPx(10))
        (findViewById<View>(R.id.password_view) as LinearLayout).addView(pview, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
        pview.setParentClickListener()
    }

    private fun inflateLockView() {
        if (isPattern)
            inflatePatternView()
        else
            inflatePinView()
    }

    private fun savePassword() {
        if (hidedMode) {
            saveHidePassword()
        } else {
            saveLockPassword()
        }
    }

    /**
     * Replaces the whole password table with one row: 1 or 0 for the type, then newPassword as a
     * bound argument. It then marks the password set, restarts the service and closes the setup
     * dialog.
     */
    private fun saveLockPassword() {
        AppDatabaseHolder.passwordDb().execSQL("DELETE FROM password")
        if (isPattern)
            AppDatabaseHolder.passwordDb().execSQL("INSERT INTO password VALUES(1,?)", arrayOf<Any?>(newPassword))
        else
            AppDatabaseHolder.passwordDb().execSQL("INSERT INTO password VALUES(0,?)", arrayOf<Any?>(newPassword))
        passwordUnset = false
        this.restartLockService()
        setDeleteEnabled(true)
        if (setupDialog != null)
            setupDialog!!.dismiss()
        showMessage(getString(R.string.password_set_success))
    }

    /**
     * Same replacement on passwordhide, and it also sets VALID_PASSWORD. Calling loadHidePassword
     * afterwards copies the new value into password while useSamePass is on.
     */
    private fun saveHidePassword() {
        AppDatabaseHolder.passwordDb().execSQL("DELETE FROM passwordhide")
        if (isPattern)
            AppDatabaseHolder.passwordDb().execSQL("INSERT INTO passwordhide VALUES(1,?)", arrayOf<Any?>(newPassword))
        else
            AppDatabaseHolder.passwordDb().execSQL("INSERT INTO passwordhide VALUES(0,?)", arrayOf<Any?>(newPassword))
        AppState.prefs.edit().putBoolean("VALID_PASSWORD", true).apply()
        hidePasswordUnset = false
        loadHidePassword()
        updateSameCheckbox()
        setHidedDeleteEnabled(true)
        if (setupDialog != null)
            setupDialog!!.dismiss()
        showMessage(getString(R.string.password_set_success))
    }

    /**
     * Example: with useSamePass true, passwordUnset false and hidePasswordUnset false, delete and
     * new are disabled and the box is checked and enabled. With hidePasswordUnset true, the box is
     * unchecked, disabled and dimmed whatever useSamePass is.
     */
    private fun updateSameCheckbox() {
        setDeleteEnabled(!useSamePass && !passwordUnset)
        setNewEnabled(!useSamePass)
        useSameCheck!!.isChecked = (!hidePasswordUnset && useSamePass)
        useSameCheck!!.isEnabled = !hidePasswordUnset
        useSameCheck!!.alpha = (if (hidePasswordUnset) 0.5f else 1.0f)
    }

    /**
     * The cast depends on isPattern, which must still match the type of lock view that was
     * inflated.
     */
    private fun stopLockViewFingerprint() {
        if (isPattern) {
            val view = findViewById<View>(R.id.password_view)
            val pview = view.findViewById<View>(viewId) as PatternPasswordView
            pview.stopFingerprint()
        } else {
            val view = findViewById<View>(R.id.password_view)
            val pview = view.findViewById<View>(viewId) as PasswordView
            pview.stopFingerprint()
        }
    }

    /**
     * Acts only while useSamePass is on. It reads the first passwordhide row into isPattern and
     * savedPassword, clears password, and inserts a copy only when the value is non-empty. Any
     * exception is caught and discarded.
     */
    private fun loadHidePassword() {
        try {
            if (useSamePass) {
                savedPassword = ""
                var cursor = AppDatabaseHolder.passwordDb().rawQuery("SELECT * FROM passwordhide", null)
                if (cursor.moveToNext()) {
                    isPattern = cursor.getInt(0) == 1
                    savedPassword = cursor.getString(1)
                }
                cursor.close()
                AppDatabaseHolder.passwordDb().execSQL("DELETE FROM password")
                if (savedPassword.length != 0) {
                    passwordUnset = false
                    if (isPattern)
                        AppDatabaseHolder.passwordDb().execSQL("INSERT INTO password VALUES(1,?)", arrayOf<Any?>(savedPassword))
                    else
                        AppDatabaseHolder.passwordDb().execSQL("INSERT INTO password VALUES(0,?)", arrayOf<Any?>(savedPassword))
                }
                this.restartLockService()
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Valid only after buildSettings has created messageBar.
     */
    fun showMessage(msg: String) {
        messageBar!!.show(msg)
    }

    /**
     * Builds the recovery question dialog, with the single-View signature that layout onClick
     * handlers use; buildSettings passes null.
     */
    fun forgotPattern(view: View?) {
        val dialog = AlertDialog.Builder(this, if (AppState.prefs.getInt("THEME", 0) == 0) AlertDialog.THEME_DEVICE_DEFAULT_LIGHT else AlertDialog.THEME_DEVICE_DEFAULT_DARK)
        val forgotView = layoutInflater.inflate(R.layout.forgot_password, null, false)
        questionSpinner = forgotView.findViewById<View>(R.id.forgot_qn) as Spinner
        answerInput = forgotView.findViewById<View>(R.id.forgot_ans) as EditText
        customQuestionInput = forgotView.findViewById<View>(R.id.forgot_custom_qn) as EditText
        forgotView.findViewById<View>(R.id.forgot_cancel).setOnClickListener { forgotDialog!!.cancel() }
        forgotView.findViewById<View>(R.id.forgot_ok).setOnClickListener {
            val answer = answerInput!!.text.toString().trim { it <= ' ' }
            // After trimming, the answer must be 4 to 20 characters long; for example, "abc" is
            // ignored without a message and "abcd" is accepted.
            if (answer == "" || answer.length <= 3 || answer.length >= 21) {
                return@setOnClickListener
            }
            // Position 4 is the fifth entry, the custom question, whose text must be 10 to 50
            // characters after trimming.
            if (questionSpinner!!.selectedItemPosition == 4) {
                val customStr = customQuestionInput!!.text.toString().trim { it <= ' ' }
                if (customStr == "" || customStr.length <= 9 || customStr.length >= 51) {
                    return@setOnClickListener
                }
                AppDatabaseHolder.lockerDb().execSQL("DELETE FROM forgot")
                // The forgot table keeps one row: the spinner index, plus the custom text, or an
                // empty string for built-in questions.
                AppDatabaseHolder.lockerDb().execSQL("INSERT INTO forgot VALUES(" + questionSpinner!!.selectedItemPosition + ",?)", arrayOf<Any?>(customStr))
            } else {
                AppDatabaseHolder.lockerDb().execSQL("DELETE FROM forgot")
                AppDatabaseHolder.lockerDb().execSQL("INSERT INTO forgot VALUES(" + questionSpinner!!.selectedItemPosition + ",'')")
            }
            AppDatabaseHolder.lockerDb().execSQL("DELETE FROM forgotans")
            AppDatabaseHolder.lockerDb().execSQL("INSERT INTO forgotans VALUES(?)", arrayOf<Any?>(answerInput!!.text.toString().trim { it <= ' ' }))
            // Written with commit before the dialog is cancelled, so the dismiss listener from
            // buildSettings reads true and does not end the activity.
            AppState.prefs.edit().putBoolean("PASSWORDINITIALIZED", true).commit()
            forgotDialog!!.cancel()
        }
        val items = arrayOf(getString(R.string.what_is_your_fav_clr), getString(R.string.your_fav_car), getString(R.string.your_fav_food), getString(R.string.your_dob), getString(R.string.custom_question))
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, items)
        questionSpinner!!.adapter = adapter
        // Pre-fills the answer saved earlier, if any.
        var cursor = AppDatabaseHolder.lockerDb().rawQuery("SELECT * FROM forgotans", null)
        if (cursor.moveToNext()) {
            answerInput!!.setText(cursor.getString(0))
        }
        cursor.close()
        questionSpinner!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, l: Long) {
                // The last entry is the custom question, which needs its own text field
                if (position == 4) {
                    forgotView.findViewById<View>(R.id.forgot_qn_host).visibility = View.VISIBLE;
                    cursor = AppDatabaseHolder.lockerDb().rawQuery("SELECT * FROM forgot", null)
                    if (cursor.moveToNext()) {
                        customQuestionInput!!.setText(cursor.getString(1))
                    }
                    cursor.close()
                } else {
                    forgotView.findViewById<View>(R.id.forgot_qn_host).visibility = View.GONE;
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }
        // Restores the saved question index, defaulting to 0; index 4 makes the listener above
        // show and fill the custom field.
        cursor = AppDatabaseHolder.lockerDb().rawQuery("SELECT * FROM forgot", null)
        questionSpinner!!.setSelection(if (cursor.moveToNext()) cursor.getInt(0) else 0)
        cursor.close()
        dialog.setView(forgotView)
        // Cancels any earlier dialog before the reference is replaced.
        if (forgotDialog != null)
            forgotDialog!!.cancel()
        forgotDialog = dialog.create()
        forgotDialog!!.show()
    }

    /**
     * Each of these four button handlers sets hidedMode before opening a dialog: the hided_ ones
     * target passwordhide and the locker_ ones target password.
     */
    fun hided_delete_password(v: View) {
        hidedMode = true
        showDeleteConfirm()
    }

    fun hided_new_password(v: View) {
        hidedMode = true
        showTypeChooser()
    }

    fun locker_delete_password(v: View) {
        hidedMode = false
        showDeleteConfirm()
    }

    fun locker_new_password(v: View) {
        hidedMode = false
        showTypeChooser()
    }

    /**
     * LockSetupDialog callback that stores the entered value for the table chosen by hidedMode.
     */
    override fun onPasswordSet(newPassword: String) {
        this.newPassword = newPassword
        savePassword()
    }

    /**
     * Acts only on confirmation. Deleting the hidden password also turns off useSamePass and
     * clears the password table, because that table held a copy. Both branches set locked.no to 0
     * and restart the service.
     */
    override fun onChoice(dialog: PasswordDialog, confirmed: Boolean, whichone: String) {
        if (confirmed) {
            if (hidedMode) {
                hidePasswordUnset = true
                setHidedDeleteEnabled(false)
                AppState.prefs.edit().putBoolean("VALID_PASSWORD", false).apply()
                if (useSamePass) {
                    useSamePass = false
                    val editor = AppState.prefs.edit()
                    editor.putBoolean("USESAMEPASS", useSamePass);
                    editor.apply()
                    AppDatabaseHolder.passwordDb().execSQL("DELETE FROM password")
                    passwordUnset = true
                }
                updateSameCheckbox()
                AppDatabaseHolder.passwordDb().execSQL("DELETE FROM passwordhide")
            } else {
                passwordUnset = true
                setDeleteEnabled(false)
                AppDatabaseHolder.passwordDb().execSQL("DELETE FROM password")
            }
            AppDatabaseHolder.lockerDb().execSQL("UPDATE locked SET no=0")
            showMessage(getString(R.string.locker_is_off))
            restartLockService()
        }
    }

    /**
     * Called by the lock view after a correct entry; fingerprint is stopped before the content is
     * replaced.
     */
    override fun onUnlock() {
        stopLockViewFingerprint()
        buildSettings()
    }

    override fun onForgotPassword() {
        showLockDialog()
    }

    override fun onBackPressed() {
        finish()
    }

    /**
     * AppState.init runs before anything reads AppState.prefs, and setTheme runs before
     * super.onCreate so the theme applies to the window.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AppState.init(this)
        setTheme(ThemeHelper.getThemeStyle())
        super.onCreate(savedInstanceState)
        ThemeHelper.setupTitleBar(this)
        AppDatabaseHolder.openPasswordDb(this)
        AppDatabaseHolder.openLockerDb(this)
        // Routing: with no passwordhide row, the settings open directly. With a row and no extras,
        // only the lock view is shown. The extra "opened" opens the settings, "fromService" shows
        // the lock view plus ConfirmDialog, and any other value returns without setting content.
        var cursor = AppDatabaseHolder.passwordDb().rawQuery("SELECT * FROM passwordhide", null)
        if (cursor.count == 0) {
            hidePasswordUnset = true
            cursor.close()
        } else {
            if (cursor.moveToNext()) {
                hidePasswordUnset = false
                isPattern = cursor.getInt(0) == 1
                savedPassword = cursor.getString(1)
            }
            cursor.close()
            val extras = intent.extras
            if (extras == null) {
                fromService = false
                inflateLockView()
                return
            } else {
                if (extras.getString("forgotted") == "opened") {
                    fromService = false
                } else if (extras.getString("forgotted") == "fromService") {
                    fromService = true
                    this.inflateLockView()
                    this.showLockDialog()
                    return
                } else {
                    return
                }
            }
        }

        buildSettings()
    }


    /**
     * Closes the two databases opened in onCreate.
     */
    override fun onDestroy() {
        AppDatabaseHolder.closePasswordDb()
        AppDatabaseHolder.closeLockerDb()
        super.onDestroy()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Leaving the screen closes all dialogs and ends the activity, so coming back needs a new
     * launch and a new unlock.
     */
    override fun onStop() {
        super.onStop()
        dismissDialogs()
        finish()
    }
}
