package com

import amoled.vpn.alpha.open.R
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Handler
import android.os.Looper
import com.alpha.bean.VpnServerBean
import core.shared.MessageEvent
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import vpn.tunnel.VpnTunnel

/** The VPN over the tunnel; posts each state (1 connecting, 2 connected, 3 stopping, 4 not connected). */
class VpnManager {

    private var context: Context? = null
    private var state = 4
    var currentVpnBean = VpnServerBean()
        private set
    private val tunnel = VpnTunnel { state ->
        this.state = state
        if (state == 2) Amoled.instance.onConnected()
        EventBus.getDefault().post(MessageEvent(R.id.msg_app_vpn_state_update, state))
    }

    fun init(context: Context) {
        this.context = context
    }

    fun state() = state

    fun isReady() = context != null

    fun switchServer(server: VpnServerBean?) {
        if (server != null) currentVpnBean = server
    }

    /** The system's VPN consent screen, or null once the user has agreed. */
    fun prepareIntent(): Intent? = VpnService.prepare(context)

    fun connect() = tunnel.connect(currentVpnBean.id)

    fun disconnect() = tunnel.disconnect()
}

class VpnCache {

    val allVpnServerList = ArrayList<VpnServerBean>()
}

/** The end of the connection's time: when it passes, [onExpired] runs. */
class ConnectTimer(private val onExpired: () -> Unit) {

    private val handler = Handler(Looper.getMainLooper())
    private val expire = Runnable { onExpired() }
    private var endTime = 0L

    fun endTime() = endTime

    fun setEndTime(time: Long) {
        endTime = time
        handler.removeCallbacks(expire)
        handler.postDelayed(expire, time - System.currentTimeMillis())
    }
}

/** The remote config's defaults, shipped in res/raw/remote_config.json. */
class RemoteConfig(context: Context) {

    private val json = JSONObject(context.resources.openRawResource(R.raw.remote_config).bufferedReader().readText())

    fun servers(): List<VpnServerBean> = json.getJSONArray("servers").let { list ->
        (0 until list.length()).map { i ->
            list.getJSONObject(i).run {
                VpnServerBean(getString("id"), getString("name"), getString("countryCode"),
                        getBoolean("isVip"), getBoolean("isDefault"), getInt("addTimeMinutes"))
            }
        }
    }

    fun connectMinutes() = json.getInt("connectMinutes")
}
