/*
 * Shows a login form unless a JWT is already stored, in which case it goes straight to
 * MainActivity. On submit, attemptLogin checks the input, locks the form and passes the
 * credentials to AutoConfigManager. The config bytes it returns are written to a cache file,
 * exposed through FileProvider and imported with importSettingsFromUri. The import callback
 * deletes the file and invokes the manager's onSuccess, which checks for the JWT again before
 * navigating. The shared isLoggingIn flag is shown by updateUIState, and every callback switches
 * to the UI thread before touching views.
 */
package app.sysario.pro.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import app.sysario.pro.R
import app.sysario.pro.autoconfig.AutoConfigManager
import app.sysario.pro.common.getFileProviderAuthority
import app.sysario.pro.common.importSettingsFromUri
import app.sysario.pro.main.MainActivity

import io.reactivex.disposables.CompositeDisposable

import java.io.File

class LoginActivity : AppCompatActivity() {
    /**
     * Holds the subscriptions that importSettingsFromUri registers, so onDestroy can cancel any
     * that are still running.
     */
    private val disposable = CompositeDisposable()

    private lateinit var loginField: EditText
    private lateinit var passwordField: EditText
    private lateinit var loginButton: View
    private lateinit var statusTextView: TextView
    private lateinit var errorTextView: TextView
    private lateinit var progressBar: ProgressBar

    /**
     * Set true only after input passes validation, and reset by the error callback, the success
     * callback or an import exception.
     */
    private var isLoggingIn = false
    /**
     * Assigned only in setupLoginScreen, so it stays uninitialized when onCreate takes the early
     * JWT exit.
     */
    lateinit var autoConfigManager: AutoConfigManager
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Если уже есть JWT - сразу в главное меню
        if (JwtManager.getJwt(this) != null) {
            val intent = Intent(this, MainActivity::class.java)
            // CLEAR_TASK together with NEW_TASK removes this activity from the back stack, so Back
            // does not return to the login form.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
            // Returning here skips setupLoginScreen, leaving every lateinit view and manager
            // uninitialized for this instance.
            return
        }
        setupLoginScreen()
    }

    private fun setupLoginScreen() {
        setContentView(R.layout.activity_login)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        supportActionBar?.hide()

        loginField = findViewById(R.id.loginField)
        passwordField = findViewById(R.id.passwordField)
        loginButton = findViewById(R.id.loginButton)
        statusTextView = findViewById(R.id.statusTextView)
        errorTextView = findViewById(R.id.errorTextView)
        progressBar = findViewById(R.id.progressBar)

        passwordField.inputType = InputType.TYPE_CLASS_TEXT or
                InputType.TYPE_TEXT_VARIATION_PASSWORD

        // DONE or GO from the keyboard submits and consumes the event; any other action returns
        // false so default handling runs.
        passwordField.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE,
                EditorInfo.IME_ACTION_GO -> {
                    attemptLogin()
                    true
                }
                else -> false
            }
        }

        loginButton.setOnClickListener { attemptLogin() }

        autoConfigManager = AutoConfigManager(
            onStatusUpdate = { status ->
                runOnUiThread {
                    statusTextView.text = status
                    // Each new status line hides an error left from an earlier attempt.
                    errorTextView.visibility = View.GONE
                }
            },
            onSuccess = {
                runOnUiThread {
                    isLoggingIn = false
                    updateUIState()

                    // The JWT is read again because a success callback alone does not prove a
                    // token was stored; without one, the user stays on this screen with an error.
                    val savedJwt = JwtManager.getJwt(this@LoginActivity)
                    if (savedJwt == null) {
                        Log.e("LoginActivity", "JWT was not saved! Cannot proceed to MainActivity.")
                        errorTextView.text = "Ошибка: токен не сохранен"
                        errorTextView.visibility = View.VISIBLE
                        updateUIState()
                        return@runOnUiThread
                    }

                    // Успех - переходим в главное меню
                    val intent = Intent(this@LoginActivity, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    finish()
                }
            },
            onError = { error ->
                runOnUiThread {
                    isLoggingIn = false
                    errorTextView.text = error
                    errorTextView.visibility = View.VISIBLE
                    updateUIState()
                }
            },
            context = this
        )

        loginField.requestFocus()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    private fun attemptLogin() {
        // Only the login is trimmed, so a login of only spaces counts as empty, while spaces in
        // the password are kept.
        val login = loginField.text.toString().trim()
        val password = passwordField.text.toString()

        if (login.isEmpty() || password.isEmpty()) {
            errorTextView.text = "Введите логин и пароль"
            errorTextView.visibility = View.VISIBLE
            return
        }

        isLoggingIn = true
        errorTextView.visibility = View.GONE
        statusTextView.text = "Вход в систему..."
        updateUIState()

        // Hides the keyboard so the status text and progress bar are not covered during the
        // attempt.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(passwordField.windowToken, 0)

        // Запускаем автоконфигурацию; при успехе — сохраняем во временный файл и импортируем
        autoConfigManager.startAutoConfig(login, password) { config ->
            runOnUiThread {
                try {
                    // mkdirs does nothing if the directory already exists, so repeated attempts
                    // reuse it.
                    val exportDir = File(cacheDir, "export_settings").apply { mkdirs() }
                    // The millisecond timestamp gives each attempt its own file name, so a later
                    // attempt does not overwrite an earlier file.
                    val exportFile = File(exportDir, "chiaki_autoconfig_${System.currentTimeMillis()}.chiaki")
                    exportFile.writeBytes(config)

                    // FileProvider throws IllegalArgumentException if the file's path is outside
                    // the provider's configured roots; the catch below turns that into an
                    // on-screen error.
                    val uri = FileProvider.getUriForFile(
                        this@LoginActivity,
                        getFileProviderAuthority(),
                        exportFile
                    )

                    importSettingsFromUri(
                        this@LoginActivity,
                        uri,
                        disposable,
                        false,
                        false,
                        false,
                        true
                    ) {
                        runOnUiThread {
                            try {
                                // The temporary file is deleted only after the import callback
                                // runs, because the import reads it through the URI.
                                exportFile.delete()
                            } catch (_: Exception) {
                            }

                            // Reuses the manager's success callback, so this path checks the JWT
                            // and navigates the same way as the onSuccess defined in
                            // setupLoginScreen.
                            autoConfigManager.onSuccess.invoke()
                        }
                    }
                } catch (e: Exception) {
                    // Covers failures in writing the file, creating the URI or starting the
                    // import, and unlocks the form so the user can retry.
                    Log.e("LoginActivity", "Error importing config: ${e.message}", e)
                    isLoggingIn = false
                    errorTextView.text = "Ошибка импорта: ${e.message}"
                    errorTextView.visibility = View.VISIBLE
                    updateUIState()
                }
            }
        }
    }

    /**
     * Disables all three inputs and shows the spinner while isLoggingIn is true, which blocks a
     * second submit during an attempt.
     */
    private fun updateUIState() {
        loginButton.isEnabled = !isLoggingIn
        loginField.isEnabled = !isLoggingIn
        passwordField.isEnabled = !isLoggingIn
        progressBar.visibility = if (isLoggingIn) View.VISIBLE else View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels a pending import, so its callback does not touch views after the
        // activity is destroyed.
        disposable.dispose()
    }
}
