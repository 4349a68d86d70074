package com

import ad.loader.AdSdk
import android.app.Application
import android.net.TrafficStats
import android.os.Process
import android.os.SystemClock
import billing.Billing

class Amoled : Application() {

    val vpnManager = VpnManager()
    val vpnCache = VpnCache()
    private val remoteConfig by lazy { RemoteConfig(this) }
    private val connectTimer = ConnectTimer { if (isConnected()) vpnManager.disconnect() }
    private var rxAtConnect = 0L
    // last byte count and time, for download and upload
    private val samples = LongArray(4)

    override fun onCreate() {
        super.onCreate()
        instance = this
        AdSdk.init(this)
    }

    fun isConnected() = vpnManager.state() == 2

    fun isConnecting() = vpnManager.state() == 1

    fun isVip() = Billing.isPurchased(Billing.VIP)

    fun connectTimer() = connectTimer

    fun remoteConfig() = remoteConfig

    /** Starts the connection's time limit and byte count. */
    fun onConnected() {
        rxAtConnect = rxBytes()
        connectTimer.setEndTime(System.currentTimeMillis() + remoteConfig.connectMinutes() * 60_000L)
    }

    fun downloadSpeed() = rate(0, rxBytes())

    fun uploadSpeed() = rate(2, TrafficStats.getUidTxBytes(Process.myUid()))

    fun downloadedBytes() = rxBytes() - rxAtConnect

    private fun rxBytes() = TrafficStats.getUidRxBytes(Process.myUid())

    // bytes per second since the last call for the same direction
    private fun rate(i: Int, bytes: Long): Long {
        val now = SystemClock.elapsedRealtime()
        val rate = if (samples[i + 1] in 1 until now) (bytes - samples[i]) * 1000 / (now - samples[i + 1]) else 0
        samples[i] = bytes
        samples[i + 1] = now
        return rate
    }

    companion object {
        lateinit var instance: Amoled
    }
}
