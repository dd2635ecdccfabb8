/*
 * Walks a console connection through wake-up before opening the stream screen, showing each stage
 * on a label and a progress bar. It sends a local wake-up packet and waits two seconds. If
 * JwtManager.getNp gives a token, it then repeats an API wake-up every five seconds while polling
 * the console status. An "Онлайн" status, or no token at all, leads to StreamActivity with the
 * same ConnectInfo; passing the two-minute limit shows a timeout and closes the screen. All steps
 * run as callbacks on one main-thread handler, which onDestroy clears.
 */
package app.sysario.pro.stream

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import app.sysario.pro.auth.JwtManager
import app.sysario.pro.databinding.ActivityStreamSplashBinding
import app.sysario.pro.discovery.DiscoveryManager
import app.sysario.pro.lib.ConnectInfo

class StreamSplashActivity : AppCompatActivity() {
    
    private lateinit var binding: ActivityStreamSplashBinding
    private var startTime: Long = 0
    private val handler = Handler(Looper.getMainLooper())
    private var wakeupApiRunnable: Runnable? = null
    /**
     * Set once the wait ends; the repeating API wakeup checks it on each run and stops
     * rescheduling.
     */
    private var statusCheckCompleted = false

    companion object {
        private const val TAG = "StreamSplashActivity"
        const val EXTRA_CONNECT_INFO = "connect_info"
        private const val STATUS_CHECK_INTERVAL_MS = 5000L
        /**
         * Measured from startTime, so the two-second pause after the local wakeup counts toward
         * it.
         */
        private const val MAX_WAIT_TIME_MS = 120000L // 2 минуты
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Without ConnectInfo the activity closes before binding is inflated, so no other step may
        // run.
        val connectInfo: ConnectInfo = intent.getParcelableExtra(EXTRA_CONNECT_INFO) ?: run {
            finish()
            return
        }
        
        binding = ActivityStreamSplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        startTime = System.currentTimeMillis()
        
        // Запускаем процесс подключения
        startConnectionProcess(connectInfo)
    }
    
    private fun startConnectionProcess(connectInfo: ConnectInfo) {
        // Этап 1: Отправка пакета пробуждения
        sendWakeup(connectInfo)
    }
    
    private fun sendWakeup(connectInfo: ConnectInfo) {
        updateStage("Отправка пакета пробуждения...", 30)
        
        // Отправляем пакет пробуждения
        val discoveryManager = DiscoveryManager()
        discoveryManager.sendWakeup(
            host = connectInfo.host,
            registKey = connectInfo.registKey,
            ps5 = connectInfo.ps5,
            port = connectInfo.hostPort
        )
        
        // Переходим к ожиданию статуса
        handler.postDelayed({
            waitForOnlineStatus(connectInfo)
        }, 2000) // Ждём 2 секунды после отправки пакета
    }
    
    private fun waitForOnlineStatus(connectInfo: ConnectInfo) {
        val np = JwtManager.getNp(this)
        // With no token there is nothing to poll, so the status wait is skipped entirely.
        if (np == null) {
            Log.w(TAG, "No NP available, skipping status check, proceeding to stream")
            statusCheckCompleted = true
            proceedToStream(connectInfo)
            return
        }
        
        updateStage("Ожидание статуса Онлайн...", 50)
        updateStatus("Проверка статуса консоли...")
        startWakeupApi(np)
        
        // Начинаем проверку статуса
        checkStatusAndWait(np, connectInfo)
    }
    
    private fun checkStatusAndWait(np: String, connectInfo: ConnectInfo) {
        val elapsedTime = System.currentTimeMillis() - startTime
        
        // Проверяем таймаут (2 минуты)
        if (elapsedTime > MAX_WAIT_TIME_MS) {
            updateStage("Тайм-аут ожидания", 100)
            updateStatus("Консоль не перешла в статус Онлайн за отведенное время")
            stopWakeupApi()
            // The timeout message stays visible for three seconds before the screen closes; no
            // stream is started.
            handler.postDelayed({
                finish()
            }, 3000)
            return
        }
        
        // Обновляем прогресс
        val progress = (50 + ((elapsedTime.toFloat() / MAX_WAIT_TIME_MS) * 45).toInt()).coerceAtMost(95)
        updateProgress(progress)
        
        // Проверяем статус
        JwtManager.getConsoleStatus(np) { consoleStatus ->
            runOnUiThread {
                // A reply that comes after the screen is gone starts nothing.
                if (isDestroyed) return@runOnUiThread
                // A null status becomes empty, which fails the match and keeps polling.
                val status = consoleStatus?.trim() ?: ""
                updateStatus("Статус: $status")
                
                // Compared exactly after trimming; any other text means keep waiting.
                if (status == "Онлайн") {
                    stopWakeupApi()
                    // Статус Онлайн! Переходим к Этапу 3
                    updateStage("Подключение к консоли...", 95)
                    updateStatus("Консоль в режиме Онлайн")
                    statusCheckCompleted = true
                    proceedToStream(connectInfo)
                } else {
                    // Продолжаем ждать
                    handler.postDelayed({
                        checkStatusAndWait(np, connectInfo)
                    }, STATUS_CHECK_INTERVAL_MS)
                }
            }
        }
    }

    private fun startWakeupApi(np: String) {
        // Clearing first keeps a repeated start from leaving two self-reposting runnables.
        stopWakeupApi()
        JwtManager.sendWakeupViaApi(np)

        // Reposts itself every five seconds until statusCheckCompleted is true or stopWakeupApi
        // removes it.
        val runnable = object : Runnable {
            override fun run() {
                if (!statusCheckCompleted) {
                    JwtManager.sendWakeupViaApi(np)
                    handler.postDelayed(this, STATUS_CHECK_INTERVAL_MS)
                }
            }
        }
        wakeupApiRunnable = runnable
        handler.postDelayed(runnable, STATUS_CHECK_INTERVAL_MS)
    }

    private fun stopWakeupApi() {
        wakeupApiRunnable?.let { handler.removeCallbacks(it) }
        wakeupApiRunnable = null
    }
    
    private fun proceedToStream(connectInfo: ConnectInfo) {
        // The final stage shows for 500 ms, then StreamActivity gets the ConnectInfo under the
        // same extra key and the splash finishes.
        updateStage("Запуск стрима...", 100)
        updateStatus("Подключение установлено")
        
        handler.postDelayed({
            val intent = Intent(this, StreamActivity::class.java)
            intent.putExtra(EXTRA_CONNECT_INFO, connectInfo)
            startActivity(intent)
            finish()
        }, 500)
    }
    
    /**
     * Also sets the progress bar, so each stage carries its own percentage.
     */
    private fun updateStage(stage: String, progress: Int) {
        binding.stageTextView.text = stage
        updateProgress(progress)
    }
    
    private fun updateStatus(status: String) {
        binding.statusTextView.text = status
    }
    
    private fun updateProgress(progress: Int) {
        binding.progressBar.progress = progress
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Drops every pending step: the wait, the status poll, the API wakeups, the finish and the
        // stream start.
        handler.removeCallbacksAndMessages(null)
    }
}
