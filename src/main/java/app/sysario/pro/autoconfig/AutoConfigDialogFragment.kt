/*
 * Shows a dialog that, when a stored JWT exists, asks AutoConfigManager for configuration bytes,
 * writes them to a cache file and imports them through a FileProvider Uri with
 * importSettingsFromUri. Manager callbacks are moved onto the UI thread through the activity
 * before they touch the status and error views. The isConfiguring flag blocks Back and outside
 * taps during a run and is cleared on error or on a failed file step. After the import finishes,
 * the temp file is deleted and completion is handed back to the manager through onSuccess. Import
 * work shares one CompositeDisposable, which is disposed in onDestroy.
 */
package app.sysario.pro.autoconfig

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import app.sysario.pro.R
import app.sysario.pro.auth.JwtManager
import app.sysario.pro.common.getFileProviderAuthority
import app.sysario.pro.common.importSettingsFromUri
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import io.reactivex.disposables.CompositeDisposable
import java.io.File

/**
 * DialogFragment для автоматической настройки приложения.
 * По сохранённому JWT токену получает конфигурацию и импортирует её в приложение
 */
class AutoConfigDialogFragment : DialogFragment() {
    /**
     * Assigned in onCreateDialog before either button listener exists, so the click handlers can
     * use it without an initialization check.
     */
    private lateinit var autoConfigManager: AutoConfigManager
    /**
     * Passed to importSettingsFromUri so its pending work ends with the fragment in onDestroy.
     */
    private var disposable = CompositeDisposable()
    private var isConfiguring = false
        // Back and taps outside leave the dialog open while a run is in progress.
        set(value) { field = value; isCancelable = !value }
    private var autoConfigCompleted = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(requireContext())
        val inflater = requireActivity().layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_auto_config, null)

        val statusTextView = dialogView.findViewById<TextView>(R.id.statusTextView)
        val errorTextView = dialogView.findViewById<TextView>(R.id.errorTextView)
        val startButton = dialogView.findViewById<Button>(R.id.startButton)
        val closeButton = dialogView.findViewById<Button>(R.id.closeButton)

        // Скрываем поля логина и пароля
        dialogView.findViewById<EditText?>(R.id.loginField)?.visibility = View.GONE
        dialogView.findViewById<EditText?>(R.id.passwordField)?.visibility = View.GONE
        dialogView.findViewById<TextView?>(R.id.loginLabel)?.visibility = View.GONE
        dialogView.findViewById<TextView?>(R.id.passwordLabel)?.visibility = View.GONE

        // Обновляем текст кнопки
        startButton?.text = "Обновить конфигурацию"

        // Создаем manager с callback'ами
        autoConfigManager = AutoConfigManager(
            onStatusUpdate = { message ->
                activity?.runOnUiThread {
                    // If the fragment is detached, activity is null and the update is silently
                    // dropped.
                    statusTextView.text = message
                    // A new status message hides any error left from an earlier attempt.
                    errorTextView.visibility = View.GONE
                }
            },
            onSuccess = {
                activity?.runOnUiThread {
                    isConfiguring = false
                    autoConfigCompleted = true
                    statusTextView.text = "✓ Автоматическая настройка успешно завершена!\nКонсоль добавлена в список. Разбудите консоль перед подключением (если кнопка доступна) и подключайтесь нажатием на иконку с консолью."
                    // The button stays disabled after success, so no second run can start before
                    // the dialog closes.
                    startButton.isEnabled = false
                    // Небольшая задержка для показа сообщения, затем закрываем
                    statusTextView.postDelayed({
                        // The dialog may already be gone when the 3000 ms delay expires, hence the
                        // null-safe call.
                        dialog?.dismiss()
                    }, 3000)
                }
            },
            onError = { error ->
                activity?.runOnUiThread {
                    isConfiguring = false
                    errorTextView.text = error
                    errorTextView.visibility = View.VISIBLE
                    // Re-enabling the button lets the user retry after a failure.
                    startButton.isEnabled = true
                }
            },
            context = requireContext()
        )

        startButton.setOnClickListener {
            // Проверяем наличие JWT токена
            val jwt = JwtManager.getJwt(requireContext())
            // Without a token nothing starts, and isConfiguring stays false, so the dialog remains
            // cancelable.
            if (jwt == null) {
                errorTextView.text = "JWT токен не найден. Требуется авторизация."
                errorTextView.visibility = View.VISIBLE
                return@setOnClickListener
            }

            // Through its setter this also turns off isCancelable for the duration of the run.
            isConfiguring = true
            errorTextView.visibility = View.GONE
            statusTextView.text = "Начало автоматической настройки..."
            startButton.isEnabled = false

            // Начинаем процесс с JWT токеном и автоматическим импортом
            autoConfigManager.startAutoConfigWithJwt(requireContext()) { configData ->
                // Callback для автоматического импорта конфигурации
                activity?.runOnUiThread {
                    // A failure to write the file or build the Uri falls to the catch below, which
                    // shows it as an import error and restores the button.
                    try {
                        // Сохраняем конфигурацию в файл
                        val cacheDirExport = File(requireContext().cacheDir, "export_settings")
                        cacheDirExport.mkdirs()
                        // The millisecond timestamp in the name keeps files from separate runs
                        // from overwriting each other.
                        val exportFile = File(cacheDirExport, "chiaki_autoconfig_${System.currentTimeMillis()}.chiaki")
                        exportFile.writeBytes(configData)

                        // Создаем Uri для импорта
                        val fileUri: Uri = FileProvider.getUriForFile(
                            requireContext(),
                            getFileProviderAuthority(),
                            exportFile
                        )

                        // Импортируем конфигурацию
                        importSettingsFromUri(
                            requireActivity(),
                            fileUri,
                            disposable,
                            includeDiscoveredHosts = false,
                            includeRegisteredHosts = false,
                            includeApplicationSettings = false,
                            isAutoConfig = true
                        ) {
                            // Callback после успешного импорта
                            activity?.runOnUiThread {
                                // A failed delete is ignored, since the import has already
                                // completed.
                                try {
                                    // Удаляем временный файл
                                    exportFile.delete()
                                } catch (_: Exception) {}

                                // Конфигурация импортирована, завершаем процесс
                                autoConfigManager.onSuccess()
                            }
                        }
                    } catch (e: Exception) {
                        errorTextView.text = "Ошибка импорта: ${e.message}"
                        errorTextView.visibility = View.VISIBLE
                        isConfiguring = false
                        startButton.isEnabled = true
                    }
                }
            }
        }

        closeButton.setOnClickListener {
            // cancel() closes the dialog even while isCancelable is false, so this button remains
            // a way out during a run.
            dialog?.cancel()
        }

        // setCancelable here only reflects the state at creation; later changes go through the
        // isConfiguring setter.
        builder.setView(dialogView)
            .setTitle("Автоматическая настройка")
            .setCancelable(!isConfiguring)

        return builder.create()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here ends any import subscriptions still tied to this fragment.
        disposable.dispose()
    }
}
