package com.alpha.base

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.Amoled
import core.shared.MessageEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A screen of the app: its layout, EventBus messages when enableEventBus(), and delayed messages
 * (ids) that come back to handleMessage.
 */
abstract class BaseVpnActivity : Activity() {

    val imContext: Amoled
        get() = Amoled.instance

    private val handler = Handler(Looper.getMainLooper()) { handleMessage(it.what); true }

    abstract fun getLayoutId(): Int

    abstract fun initViews()

    open fun enableEventBus() = false

    open fun onInitFinished() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initViews()
        if (enableEventBus()) EventBus.getDefault().register(this)
        onInitFinished()
    }

    override fun onDestroy() {
        if (enableEventBus()) EventBus.getDefault().unregister(this)
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /** Ad events carry their scene's name and go to onAdEvent; the rest to onMessageEvent. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageEvent) {
        val scene = event.data()
        if (scene is String) onAdEvent(event.what(), scene) else onMessageEvent(event)
    }

    open fun onMessageEvent(event: MessageEvent) {}

    open fun onAdEvent(msgCode: Int, sceneName: String) {}

    open fun handleMessage(resId: Int) {}

    open fun onMessageTimeout(resId: Int) {}

    fun sendDelayedMessage(delay: Long, resId: Int) {
        handler.sendEmptyMessageDelayed(resId, delay)
    }

    fun removeMessage(resId: Int) {
        handler.removeMessages(resId)
    }
}
