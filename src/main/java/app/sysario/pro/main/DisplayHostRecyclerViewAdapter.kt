/*
 * Binds a list of display hosts to a RecyclerView, with one extra trailing item that acts as an
 * add button, and sends clicks and popup-menu actions to the constructor callbacks. While bound,
 * each host row runs three repeating jobs on one main-thread Handler: a console status refresh
 * every 60 seconds, a subscription expiry refresh every 60 seconds, and a once-per-second
 * countdown pulse on the status label. Binding stops and restarts these jobs, and recycling tears
 * them down. A companion-level set of holders lets outside code pause or resume the jobs for every
 * registered row at once. Every job checks StreamActivity.isStreamActive() and stops rescheduling
 * itself while a stream is active.
 */
package app.sysario.pro.main

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.PopupMenu
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.sysario.pro.R
import app.sysario.pro.auth.JwtManager
import app.sysario.pro.common.DiscoveredDisplayHost
import app.sysario.pro.common.DisplayHost
import app.sysario.pro.databinding.ItemDisplayHostBinding
import app.sysario.pro.lib.DiscoveryHost
import app.sysario.pro.stream.StreamActivity

/**
 * The first five callbacks are always invoked with the host that was bound to the touched row, or
 * with nothing for the add button. subscriptionErrorCallback is optional and fires only when
 * fetching the subscription expiry date reports an error.
 */
class DisplayHostRecyclerViewAdapter(
    val clickCallback: (DisplayHost) -> Unit,
    val wakeupCallback: (DisplayHost) -> Unit,
    val editCallback: (DisplayHost) -> Unit,
    val deleteCallback: (DisplayHost) -> Unit,
    val addButtonClickCallback: () -> Unit,
    val subscriptionErrorCallback: (() -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    
    companion object {
        private const val VIEW_TYPE_HOST = 0
        private const val VIEW_TYPE_ADD_BUTTON = 1
        /**
         * Key for the per-view tag that stores the icon resource last applied to the state
         * indicator, so a rebind can skip reloading an identical image.
         */
        private const val TAG_CONSOLE_ICON_RESOURCE = -1000 // Tag key for tracking icon resource
        /**
         * Shared by every adapter instance, because it lives in the companion. Holders join it in
         * startStatusUpdates and leave it only in cleanupStatusUpdates.
         */
        private val activeViewHolders = mutableSetOf<HostViewHolder>()
        
        /**
         * Stopping clears both runnable references, so a later startAllStatusUpdates finds them
         * null and restarts both jobs.
         */
        fun stopAllStatusUpdates() {
            activeViewHolders.forEach { it.stopStatusUpdates() }
        }

        /**
         * Holders without a context are skipped. A holder with a context only has its jobs
         * restarted where the runnable reference is null, which restartStatusUpdates checks.
         */
        fun startAllStatusUpdates() {
            activeViewHolders.forEach { 
                // Restart updates for all view holders
                it.context?.let { ctx ->
                    it.restartStatusUpdates(ctx, it.adapter)
                }
            }
        }
    }
    
    // ViewHolder for add button
    class AddButtonViewHolder(val view: View) : RecyclerView.ViewHolder(view)
    
    // ViewHolder for regular host item
    class HostViewHolder(
        val binding: ItemDisplayHostBinding,
        val adapter: DisplayHostRecyclerViewAdapter
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Nulled by stopStatusUpdates. restartStatusUpdates reads null here as meaning the job is
         * not scheduled.
         */
        private var statusUpdateRunnable: Runnable? = null
        private var subscriptionTimerRunnable: Runnable? = null
        /**
         * Uses the main looper, so all three runnables and the view changes they make run on the
         * UI thread. One handler holds all three jobs, so removeCallbacks has to be given each
         * runnable separately.
         */
        private val statusUpdateHandler = Handler(Looper.getMainLooper())
        /**
         * Also serves as the "still bound" flag: cleanupStatusUpdates clears it, and the runnables
         * and updateSubscriptionTime return early once it is null.
         */
        internal var context: Context? = null
        private var statusTextView: TextView? = null
        private var subscriptionTimeView: TextView? = null
        private var subscriptionTimeLayout: View? = null
        
        /**
         * Sets lastUpdateTime before the countdown starts, so the first countdown measures from
         * this moment. The first status load is posted right away rather than after 60 seconds.
         */
        fun startStatusUpdates(context: Context, adapter: DisplayHostRecyclerViewAdapter) {
            this.context = context
            this.statusTextView = binding.statusTextView
            // Запоминаем время последнего обновления
            lastUpdateTime = System.currentTimeMillis()
            // Регистрируем ViewHolder для глобального управления
            activeViewHolders.add(this)
            
            // Запускаем анимацию обратного отсчета сразу
            startCountdownAnimation()
            
            statusUpdateRunnable = object : Runnable {
                override fun run() {
                    // Проверяем, не активен ли поток
                    if (StreamActivity.isStreamActive()) {
                        // Returning here skips the postDelayed below, so this status chain ends
                        // and nothing is posted again until startStatusUpdates is called once
                        // more.
                        return // Не обновляем, если поток активен
                    }
                    
                    val context = this@HostViewHolder.context
                    val statusTextView = this@HostViewHolder.statusTextView
                    
                    // Both are null after cleanupStatusUpdates. A stale run then skips the load
                    // but still reschedules while no stream is active.
                    if (context != null && statusTextView != null) {
                        // Обновляем время последнего обновления
                        lastUpdateTime = System.currentTimeMillis()
                        // Обновляем статус
                        adapter.loadConsoleStatus(context, statusTextView)
                        // Перезапускаем анимацию обратного отсчета
                        stopCountdownAnimation()
                        // Restarting the countdown after lastUpdateTime changes begins a fresh
                        // 60-second pulse cycle that lines up with the next refresh.
                        startCountdownAnimation()
                    }
                    // Продолжаем обновление каждую минуту только если поток не активен
                    if (!StreamActivity.isStreamActive()) {
                        statusUpdateHandler.postDelayed(this, 60000) // 60 секунд
                    }
                }
            }
            // Запускаем обновление статуса только если поток не активен
            if (!StreamActivity.isStreamActive()) {
                statusUpdateRunnable?.let { statusUpdateHandler.post(it) }
            }
        }
        
        /**
         * Fills the expiry label once right away, then through the runnable every 60 seconds. The
         * first delayed run is set for 60 seconds so it does not repeat the immediate update.
         */
        fun startSubscriptionTimer(context: Context) {
            this.context = context
            // Находим subscriptionTimeLayout и subscriptionTimeView в макете
            subscriptionTimeLayout = binding.root.findViewById(R.id.subscriptionTimeLayout)
            // If the layout lacks either view, both references stay null and
            // updateSubscriptionTime returns without doing anything.
            subscriptionTimeView = binding.root.findViewById(R.id.subscriptionTimeTextView)
            
            // Первый запуск - обновляем сразу только если поток не активен
            if (!StreamActivity.isStreamActive()) {
                updateSubscriptionTime()
            }
            
            subscriptionTimerRunnable = object : Runnable {
                override fun run() {
                    // Проверяем, не активен ли поток
                    if (StreamActivity.isStreamActive()) {
                        return // Не обновляем, если поток активен
                    }
                    
                    // Обновляем таймер каждую минуту
                    updateSubscriptionTime()
                    // Только если поток не активен
                    if (!StreamActivity.isStreamActive()) {
                        statusUpdateHandler.postDelayed(this, 60000) // 60 секунд
                    }
                }
            }
            
            // Первый раз запускаем через минуту (после первого обновления) только если поток не активен
            if (!StreamActivity.isStreamActive()) {
                subscriptionTimerRunnable?.let { statusUpdateHandler.postDelayed(it, 60000) }
            }
        }
        
        private fun updateSubscriptionTime() {
            // Exits quietly when the holder has been cleaned up or the expiry views were not
            // found.
            val context = this.context ?: return
            if (subscriptionTimeView == null || subscriptionTimeLayout == null) {
                return
            }
            
            // The callback is marshalled back through the text view's post. The null checks run
            // again inside, because cleanup may have cleared the views while the request was in
            // flight.
            JwtManager.getDateExpFromServer(context) { dateExp, isError ->
                subscriptionTimeView?.post {
                    if (subscriptionTimeView == null || subscriptionTimeLayout == null) {
                        return@post
                    }
                    
                    // On error, the label and layout are left as they were, and the adapter-level
                    // error callback is notified.
                    if (isError) {
                        // Ошибка получения даты подписки - вызываем обработчик ошибки
                        adapter.subscriptionErrorCallback?.invoke()
                        return@post
                    }
                    
                    // When either the date or the computed remaining time is null, the layout's
                    // visibility stays as it was, so a hidden block stays hidden.
                    if (dateExp != null) {
                        val timeUntilExpiration = JwtManager.calculateTimeUntilExpirationFromDate(dateExp)
                        if (timeUntilExpiration != null) {
                            subscriptionTimeView?.text = timeUntilExpiration
                            subscriptionTimeLayout?.visibility = View.VISIBLE
                            
                            // Если подписка истекла, блок остаётся видимым
                            if (timeUntilExpiration == "Истекла") {
                                subscriptionTimeLayout?.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }
        }
        
        /**
         * Removes all three jobs from the handler and clears their references. The holder stays in
         * activeViewHolders and keeps its views, so the jobs can be restarted later.
         */
        fun stopStatusUpdates() {
            statusUpdateRunnable?.let { statusUpdateHandler.removeCallbacks(it) }
            subscriptionTimerRunnable?.let { statusUpdateHandler.removeCallbacks(it) }
            stopCountdownAnimation()
            statusUpdateRunnable = null
            subscriptionTimerRunnable = null
        }
        
        /**
         * Checking each runnable for null keeps a job that is still scheduled from being posted
         * twice, which would double its refresh rate.
         */
        fun restartStatusUpdates(ctx: Context, adapter: DisplayHostRecyclerViewAdapter) {
            // Перезапускаем обновления только если поток не активен
            if (!StreamActivity.isStreamActive()) {
                if (statusUpdateRunnable == null) {
                    startStatusUpdates(ctx, adapter)
                }
                if (subscriptionTimerRunnable == null) {
                    startSubscriptionTimer(ctx)
                }
            }
        }
        
        /**
         * Leaving the shared set stops the companion helpers from reaching a recycled holder.
         * Clearing the view references makes any in-flight callback or runnable bail out.
         */
        fun cleanupStatusUpdates() {
            activeViewHolders.remove(this)
            stopStatusUpdates()
            statusTextView = null
            subscriptionTimeLayout = null
            subscriptionTimeView = null
            context = null
        }
        
        // Анимация обратного отсчета
        private var lastUpdateTime: Long = 0
        /**
         * Each startCountdownAnimation replaces this with a new runnable, so only one countdown
         * chain is scheduled at a time.
         */
        private var countdownRunnable: Runnable? = null
        
        /**
         * Checks once per second how much of the 60-second window remains. A slow pulse plays on
         * whole ten-second marks, and a faster, shallower pulse plays on every tick in the final 5
         * seconds.
         */
        private fun startCountdownAnimation() {
            stopCountdownAnimation()
            
            // Запускаем анимацию, которая будет пульсировать каждые 10 секунд и быстро в последние 5 секунд
            countdownRunnable = object : Runnable {
                override fun run() {
                    val statusTextView = this@HostViewHolder.statusTextView ?: return
                    val now = System.currentTimeMillis()
                    val timeSinceUpdate = now - lastUpdateTime
                    // Example: 20.3 s after lastUpdateTime, 39700 ms remain, so seconds is 39 and
                    // no pulse plays. At 30.0 s, 30000 ms remain, so seconds is 30 and the slow
                    // pulse plays. At 56.5 s, 3500 ms remain, so seconds is 3 and the fast pulse
                    // plays.
                    val timeUntilNextUpdate = 60000L - timeSinceUpdate // 60 секунд - прошло времени
                    
                    // Once the window has run out, the runnable stops rescheduling itself. The
                    // next status refresh starts a new one.
                    if (timeUntilNextUpdate > 0) {
                        // Пульсация каждые 10 секунд (10000ms)
                        val seconds = (timeUntilNextUpdate / 1000).toInt()
                        // seconds > 0 keeps the slow pulse away from the final second, where the
                        // truncated value is 0. That tick falls into the fast-pulse branch
                        // instead.
                        if (seconds % 10 == 0 && seconds > 0) {
                            // Пульсация прозрачности
                            val fadeOut = AlphaAnimation(1.0f, 0.75f)
                            fadeOut.duration = 300
                            fadeOut.repeatCount = 1
                            fadeOut.repeatMode = AlphaAnimation.REVERSE
                            statusTextView.startAnimation(fadeOut)
                        } else if (timeUntilNextUpdate < 5000 && timeUntilNextUpdate > 0) {
                            // Быстрая пульсация в последние 5 секунд
                            val fastFadeOut = AlphaAnimation(1.0f, 0.85f)
                            fastFadeOut.duration = 200
                            fastFadeOut.repeatCount = 1
                            fastFadeOut.repeatMode = AlphaAnimation.REVERSE
                            statusTextView.startAnimation(fastFadeOut)
                        }
                        
                        // Продолжаем анимацию каждую секунду
                        statusUpdateHandler.postDelayed(this, 1000) // 1 секунда
                    }
                }
            }
            
            // Запускаем первую анимацию
            countdownRunnable?.let { statusUpdateHandler.post(it) }
        }
        
        private fun stopCountdownAnimation() {
            countdownRunnable?.let { statusUpdateHandler.removeCallbacks(it) }
            countdownRunnable = null
        }
    }
    
    /**
     * Holds only real hosts. The add button has no entry here and is added through getItemCount
     * and getItemViewType.
     */
    private var mHosts = listOf<DisplayHost>()
    
    var hosts: List<DisplayHost>
        get() = mHosts
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            // The diff is computed against the old list before the swap. The dispatch comes after
            // the swap, so any rebinding it triggers reads the new list. Diff positions cover
            // hosts only, and the add button simply moves to follow the last host.
            val diff = DiffUtil.calculateDiff(DisplayHostDiffCallback(mHosts, value))
            mHosts = value
            diff.dispatchUpdatesTo(this)
        }
    
    override fun getItemViewType(position: Int): Int {
        // Example: with 3 hosts, positions 0 to 2 are hosts and position 3 is the add button.
        return if (position < mHosts.size) VIEW_TYPE_HOST else VIEW_TYPE_ADD_BUTTON
    }
    
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_HOST -> {
                val binding = ItemDisplayHostBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent, false
                )
                HostViewHolder(binding, this)
            }
            VIEW_TYPE_ADD_BUTTON -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_add_host_button, parent, false)
                AddButtonViewHolder(view)
            }
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }
    
    override fun getItemCount(): Int {
        // Добавляем 1 для кнопки добавления в конце списка
        return mHosts.size + 1
    }
    
    /**
     * Without this cleanup, the handler would keep running a recycled holder's runnables, and the
     * holder would stay in the shared set.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        // Очищаем таймеры при переиспользовании ViewHolder
        if (holder is HostViewHolder) {
            holder.cleanupStatusUpdates()
        }
    }
    
    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        when (holder) {
            is AddButtonViewHolder -> {
                holder.view.setOnClickListener { addButtonClickCallback() }
            }
            
            is HostViewHolder -> {
                // Safe to index, because HostViewHolder is only created for positions below
                // mHosts.size.
                val host = mHosts[position]
                val binding = holder.binding
                val context = holder.itemView.context
                
                binding.nameTextView.text = host.name
                binding.hostTextView.text = host.host
                binding.bottomInfoTextView.text = when(host) {
                    is DiscoveredDisplayHost -> host.discoveredHost?.let { discoveredHost ->
                        if (discoveredHost.runningAppName == null && discoveredHost.runningAppTitleid == null) {
                            ""
                        } else {
                            context.getString(
                                R.string.display_host_app_title_id,
                                discoveredHost.runningAppName ?: "",
                                discoveredHost.runningAppTitleid ?: ""
                            )
                        }
                    } ?: ""
                    
                    else -> ""
                }
                // The discovered indicator and the running-app line only appear for hosts found by
                // discovery. Other hosts show an empty bottom line.
                binding.discoveredIndicatorLayout.visibility = if (host is DiscoveredDisplayHost) View.VISIBLE else View.GONE
                
                // Устанавливаем правильную иконку и цвет в зависимости от статуса и типа консоли
                val consoleIconRes = when (host) {
                    is DiscoveredDisplayHost -> when (host.discoveredHost.state) {
                        // STANDBY and READY each get their own icon. Any other discovery state,
                        // and any host that was not discovered, uses the plain icon for its
                        // console model.
                        DiscoveryHost.State.STANDBY -> if (host.isPS5) R.drawable.ic_console_ps5_standby else R.drawable.ic_console_standby
                        DiscoveryHost.State.READY -> if (host.isPS5) R.drawable.ic_console_ps5_ready else R.drawable.ic_console_ready
                        else -> if (host.isPS5) R.drawable.ic_console_ps5 else R.drawable.ic_console
                    }
                    else -> if (host.isPS5) R.drawable.ic_console_ps5 else R.drawable.ic_console
                }
                
                // Проверяем, изменился ли ресурс иконки для избежания лишней перерисовки
                val currentIconResource = binding.stateIndicatorImageView.getTag(TAG_CONSOLE_ICON_RESOURCE) as? Int
                // Comparing against the tag avoids calling setImageResource again when a rebind
                // keeps the same icon.
                if (currentIconResource == null || currentIconResource != consoleIconRes) {
                    binding.stateIndicatorImageView.setImageResource(consoleIconRes)
                    binding.stateIndicatorImageView.setTag(TAG_CONSOLE_ICON_RESOURCE, consoleIconRes)
                }
                
                // Очищаем предыдущие таймеры и запускаем новые
                holder.stopStatusUpdates()
                // Stopping first clears jobs left over from an earlier bind of this holder.
                // Otherwise a second chain would run alongside the new one.
                holder.startStatusUpdates(context, this)
                
                binding.root.setOnClickListener {
                    clickCallback(host)
                }
                // Returning true consumes the long press, so the plain click callback does not
                // fire as well.
                binding.root.setOnLongClickListener { view ->
                    PopupMenu(context, view).apply {
                        inflate(R.menu.display_host)
                        setOnMenuItemClickListener { item ->
                            when (item.itemId) {
                                R.id.action_wakeup -> wakeupCallback(host)
                                R.id.action_edit -> editCallback(host)
                                R.id.action_delete -> deleteCallback(host)
                            }
                            // Reports every menu selection as handled, including ids that match
                            // none of the three actions.
                            true
                        }
                    }.show()
                    true
                }
                
                // Запускаем таймер подписки
                holder.startSubscriptionTimer(context)
            }
        }
    }
    
    /**
     * Shows nothing when JwtManager has no np value for this context. Otherwise it makes the label
     * visible, shows a placeholder on the first load, and applies the fetched status when the
     * callback arrives.
     */
    private fun loadConsoleStatus(context: Context, statusTextView: TextView) {
        val np = JwtManager.getNp(context)
        if (np == null) {
            // Если токена нет, не проверяем статус
            return
        }
        
        statusTextView.visibility = View.VISIBLE
        
        // Проверяем, загружается ли уже статус (для первого запуска)
        val isFirstLoad = statusTextView.text?.isNullOrEmpty() == true || statusTextView.text == "Загрузка..."
        
        // Показываем индикатор загрузки
        if (isFirstLoad) {
            statusTextView.text = "Загрузка..."
            statusTextView.setTextColor(ContextCompat.getColor(context, android.R.color.white))
            statusTextView.background = ContextCompat.getDrawable(context, android.R.drawable.dialog_holo_light_frame)
        }
        
        // The callback may arrive on another thread, so the UI work is posted to the label's
        // thread.
        JwtManager.getConsoleStatus(np) { status ->
            statusTextView.post {
                // Проверяем, что TextView все еще в дереве View (не был удален)
                if (statusTextView.parent == null) {
                    // A label that has been detached from its parent is left alone.
                    return@post
                }
                // A null or blank status keeps the current text, so a failed refresh leaves the
                // last known status showing.
                if (status != null && status.trim().isNotEmpty()) {
                    val oldStatusText = statusTextView.text.toString()
                    val newStatusText = status.trim()
                    // Captured before the new background is set, so the comparison below can tell
                    // whether the look actually changed.
                    val currentBackground = statusTextView.background
                    
                    // Определяем целевой drawable фон
                    val targetBackground = when (newStatusText) {
                        "Оффлайн" -> {
                            statusTextView.setTextColor(ContextCompat.getColor(context, android.R.color.white))
                            ContextCompat.getDrawable(context, R.drawable.status_offline_background)
                        }
                        "Онлайн" -> {
                            statusTextView.setTextColor(ContextCompat.getColor(context, android.R.color.white))
                            ContextCompat.getDrawable(context, R.drawable.status_online_background)
                        }
                        "Спит" -> {
                            statusTextView.setTextColor(ContextCompat.getColor(context, android.R.color.white))
                            ContextCompat.getDrawable(context, R.drawable.status_standby_background)
                        }
                        else -> {
                            statusTextView.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray))
                            ContextCompat.getDrawable(context, android.R.drawable.dialog_holo_light_frame)
                        }
                    }
                    
                    // Устанавливаем новый текст и фон
                    statusTextView.text = newStatusText
                    statusTextView.background = targetBackground
                    
                    // The two drawables are compared by constantState, because
                    // ContextCompat.getDrawable returns a new instance each time. Only an
                    // identical text and background on a later refresh gets the short pulse. Every
                    // other case gets the fade-in.
                    if (oldStatusText == newStatusText && !isFirstLoad && currentBackground?.constantState == targetBackground?.constantState) {
                        // Статус не изменился - легкая пульсация
                        val pulseAnimation = AlphaAnimation(1.0f, 0.85f)
                        pulseAnimation.duration = 150
                        pulseAnimation.repeatCount = 1
                        pulseAnimation.repeatMode = AlphaAnimation.REVERSE
                        // fillAfter keeps the pulse's end state, which is back at full alpha
                        // because the reverse repeat ends at 1.0.
                        pulseAnimation.fillAfter = true  // Сохраняем финальное состояние
                        statusTextView.startAnimation(pulseAnimation)
                    } else {
                        // Статус изменился или первая загрузка - плавное появление
                        val fadeInAnimation = AlphaAnimation(0.5f, 1.0f)
                        fadeInAnimation.duration = 400
                        // Without fillAfter, the label goes back to normal alpha when the fade
                        // ends.
                        fadeInAnimation.fillAfter = false
                        statusTextView.startAnimation(fadeInAnimation)
                    }
                }
            }
        }
    }
}
