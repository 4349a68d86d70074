/*
 * Runs the main screen of a VPN client: a horizontal server gallery, a connect switch,
 * connection-state text, traffic speeds, a remaining-time countdown and ad banners. VPN state
 * arrives as an integer through onMessageEvent, and onConnectionStateChanged stores it in curState
 * and redraws the switch (updateConnectButton) and the panels (updateConnectionStateView). A
 * connect runs onConnectRequested → reconnectIfNeeded → tryConnect → startVpnConnect →
 * onActivityResult → onVpnPermissionGranted. Ad callbacks in onAdEvent and delayed messages in
 * handleMessage drive the follow-up steps: opening LinkActivity, extending the timer, and
 * reconnecting after a server switch. Flags such as connecting, disconnectWhenConnected,
 * waitingResult and adShown carry state between these callbacks, so the order in which they are
 * set and cleared matters.
 */
package com

import android.animation.AnimatorSet
import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import amoled.vpn.alpha.open.R
import androidx.drawerlayout.widget.DrawerLayout
import com.alpha.base.BaseVpnActivity
import com.alpha.bean.VpnServerBean
import corall.base.app.CommonAdapter
import github.hellocsl.layoutmanager.gallery.GalleryLayoutManager
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_main.*
import java.text.DecimalFormat
import java.util.Locale
import java.util.concurrent.TimeUnit
import core.shared.AdScene
import core.shared.ConnectingDialog
import core.shared.CorTaskListener
import core.shared.CorTaskSign
import core.shared.CountryFlags
import core.shared.DisconnectConfirmDialog
import core.shared.EventTracker
import core.shared.FirstLaunchDialog
import core.shared.InterstitialAdLoader
import core.shared.MessageEvent
import core.shared.RewardedAdLoader
import core.shared.ServerTestDialog
import core.shared.StartupTask
import core.shared.TimeFormatter
import core.shared.UnlockServerDialog
import core.shared.UpgradeDialog

/**
 * Acts as its own listener for clicks, the connect switch, drawer events and background tasks. The
 * drawer callbacks, onTaskStart, onCancel, onError and onSuccess have empty bodies, so of the task
 * callbacks only onTaskComplete does any work.
 */
class MainActivity : BaseVpnActivity(),
        DrawerLayout.DrawerListener,
        View.OnClickListener, CorTaskListener<Any>, CompoundButton.OnCheckedChangeListener {

    /**
     * Created and attached in initViews before setupServerList installs its item-selected
     * listener, so nothing may touch it before initViews runs.
     */
    private lateinit var gm: GalleryLayoutManager
    /**
     * Server picked in the gallery or tapped in connectToServer that may not be switched to yet,
     * for example a VIP server waiting to be unlocked. reconnectIfNeeded and the unlock reward
     * apply it, and the reward handler clears it.
     */
    private var selected: VpnServerBean? = null
    /**
     * Set in onVpnPermissionGranted just before connect(), so the state-2 handler can tell that
     * this screen started the connect. It is cleared only in that handler's non-VIP branch.
     */
    private var connecting = false
    /**
     * Marks a disconnect that should be followed by a reconnect (repair or server switch). State 4
     * then schedules the delayed disconnect and reconnect messages, and while it is set
     * reconnectIfNeeded skips the unlock dialog.
     */
    private var disconnectWhenConnected = false
    /**
     * Time of the last accepted connect request, used for the 1500 ms debounce in
     * onConnectRequested.
     */
    private var lastClickTime: Long = 0

    /**
     * attachBaseContext runs before onCreate, so the VPN manager is initialised before initViews
     * reads its state.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        initVpnManager(newBase.applicationContext)
    }

    // 1 = connecting, 2 = connected, 3 = stopping, 4 = not connected
    private var curState = 4
    private var waitingResult = false
    // The Add button's pulse; it repeats forever, so it is cancelled before a new one starts.
    private var pulseAnimator: AnimatorSet? = null
    /**
     * True between onResume and onPause. refreshConnectionInfo does nothing while it is false,
     * which also ends its one-second self-rescheduling loop until onResume calls it again.
     */
    private var running = true
    /**
     * Set when the CONNECTED interstitial loads and LinkActivity has been opened, so the 20 s
     * msg_app_connected_wait_ad fallback does not open it a second time.
     */
    private var adShown = false
    /**
     * Created lazily by showConnectingDialog and dismissed and nulled by
     * updateConnectionStateView(0), so one instance serves a whole connect attempt.
     */
    private var connectStatusDlg: ConnectingDialog? = null

    /**
     * Ensures onInitFinished shows FirstLaunchDialog only once. resetAdFlag sets it back to false,
     * which lets the next onInitFinished show the dialog again.
     */
    private var initialized = false
    /**
     * When true, the next onCheckedChanged call only clears the flag and returns, so a
     * programmatic check does not start a connect.
     */
    private var switchIgnore = false
    /**
     * Toggles the connection. Requests are ignored within 1500 ms of the last accepted one and
     * while connecting (1) or stopping (3). Example: taps at 0 ms and 1000 ms, so the second is
     * dropped; a tap at 1600 ms is accepted. lastClickTime moves only when both guards pass.
     */
    fun onConnectRequested() {
        if (System.currentTimeMillis() - lastClickTime < 1500) return
        if (curState == 1 || curState == 3) return
        lastClickTime = System.currentTimeMillis()
        if (imContext.isConnected()) {
            disconnectVpn()
        } else {
            reconnectIfNeeded()
        }
    }

    override fun enableEventBus(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    @SuppressLint("CutPasteId")
    override fun initViews() {
        EventTracker.with(imContext).track("enter_main")

        // A launch extra asks for the upgrade dialog straight away.
        if (intent.getBooleanExtra("WITH_OPEN_UPGRADE", false)) {
            UpgradeDialog(this).show()
        }
        // With WITH_AD set, the guide is not opened here. It is opened when the SPLASH
        // interstitial closes (see onAdEvent), so it does not compete with the ad.
        if (intent.getBooleanExtra("WITH_OPEN_GUIDE", false) &&
                !intent.getBooleanExtra("WITH_AD", false)) {
            openGuide()
        }
        iv_menu.setOnClickListener(this)
        iv_upgrade.setOnClickListener(this)

        gm = GalleryLayoutManager(GalleryLayoutManager.HORIZONTAL)
        // Shrinks items by their distance from the centre, with the pivot at two thirds of the
        // width and height. At fraction 0 the scale is 1 × 1; at fraction 1 it is 0.9 wide and 0.8
        // high.
        gm.setItemTransformer { _, item, fraction ->
            item!!.pivotX = item.getWidth() / 1.5f
            item.pivotY = item.getHeight() / 1.5f
            item.scaleX = 1 - Math.abs(fraction) * 0.1f
            item.scaleY = 1 - Math.abs(fraction) * 0.2f
        }
        gm.attach(rv_server, 2)
        // The list is built first so that selectConnectedServer's header refresh and the check
        // marks reflect the server it picks. Both calls are repeated whenever the server list
        // reloads.
        setupServerList()
        selectConnectedServer()

        // VIP users get no banner load here; the loaded callback in onAdEvent puts the banner into
        // layout_ad_container.
        if (!imContext.isVip()) {
            AdScene.MAIN_BANNER.load()
        }

        // Draws the manager's current state at once, rather than waiting for the first state
        // event.
        onConnectionStateChanged(imContext.vpnManager.state())

        tv_add_time.setOnClickListener { showAddTimeAd() }
        tv_repair.setOnClickListener { requestRepair() }
        tv_test.setOnClickListener(this)

        btn_connect.setOnCheckedChangeListener(this@MainActivity)

        iv_menu.setOnClickListener(this)

        // This screen is passed as the task listener; onTaskComplete reacts only to a task named
        // fetch_vpn.
        StartupTask(this, imContext.remoteConfig())
            .execute(null)

    }
    /**
     * Works only while connected. The button stays disabled until the ADD_TIME_2 ad closes (the
     * countdown re-enables it) or fails to load (onAdEvent re-enables it).
     */
    fun showAddTimeAd() {
        if (curState == 2) { // connected
            AdScene.ADD_TIME_2.load()
            tv_add_time.isEnabled = false
        }
    }
    fun initVpnManager(applicationContext: Context) {
        Amoled.instance.vpnManager.init(applicationContext)
    }
    /**
     * Clearing initialized lets the next onInitFinished show FirstLaunchDialog again.
     */
    fun resetAdFlag() {
        initialized = false
    }
    /**
     * Cooldown after the add-time reward. It emits ticks 0..interval, one per second, starting
     * immediately. Example with an interval of 30: the button shows "30 s" down to "1 s", and at
     * tick 30 it shows "Add" and is enabled again. Ticks that arrive while the activity is
     * finishing are ignored.
     */
    fun startAddTimeCountdown() {
        val interval = AdScene.FUNCTION_ADD_TIME_INTERVAL.loader().config().intValue()
        Observable.intervalRange(0, interval + 1L, 0, 1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onComplete() {}
                override fun onNext(tick: Long) {
                    if (isFinishing) return
                    if (tick < interval) {
                        tv_add_time.text = "${interval - tick} s"
                    } else {
                        tv_add_time.text = "Add"
                        tv_add_time.isEnabled = true
                    }
                }
                override fun onError(e: Throwable) {}
                override fun onSubscribe(d: Disposable) {}
            })
    }

    /**
     * If the DISCONNECTED interstitial is ready, the disconnect is deferred: it happens when that
     * ad closes, in onAdEvent, which also opens LinkActivity with state 1. Otherwise it
     * disconnects at once. Nothing happens when not connected.
     */
    fun onDisconnectRequest() {
        if (imContext.isConnected()) {
            val interstitial = AdScene.DISCONNECTED
            if (interstitial.isReady()) {
                interstitial.show()
            } else {
                disconnectVpn()
            }
        }
    }

    fun selectConnectedServer() {
        // The last server flagged isDefault wins. If none is flagged, the current server stays.
        var target: VpnServerBean = imContext.vpnManager.currentVpnBean
        Amoled.instance.vpnCache.allVpnServerList
                .forEach { if (it.isDefault) target = it }
        // switchServer is called even when the target is already the current server, then the
        // header is redrawn to match.
        imContext.vpnManager.switchServer(target)
        refreshSelectedServerView()
    }

    /**
     * Picks the largest binary unit the value reaches and prints one decimal place, using the
     * default locale's separator. Examples: 1536 → "1.5KB", 1048576 → "1.0MB", 500 → "500B"; zero
     * or negative → "0B".
     */
    fun formatBytes(bytes: Long): String {
        val sb = StringBuffer()
        val df = DecimalFormat("###.0")
        if (bytes >= 1024 * 1024 * 1024) {
            // transfer to GB
            val gb = (bytes.toDouble() / (1024 * 1024 * 1024))
            sb.append(df.format(gb))
            sb.append("GB")
        } else if (bytes >= 1024 * 1024) {
            // transfer to MB
            val mb = (bytes.toDouble() / (1024 * 1024))
            sb.append(df.format(mb))
            sb.append("MB")
        } else if (bytes >= 1024) {
            // transfer to KB
            val kb = (bytes.toDouble() / (1024))
            sb.append(df.format(kb))
            sb.append("KB")
        } else if (bytes < 1024) {
            if (bytes <= 0) {
                sb.append("0B")
            } else {
                sb.append(bytes.toInt())
                sb.append("B")
            }
        }
        return sb.toString()
    }

    /**
     * Pulses X from 1 to 1.2 and back, and Y from 1 to 1.03 and back, every 1300 ms, repeating
     * forever. It starts immediately and returns the set so the caller can cancel it;
     * updateConnectionStateView keeps it in pulseAnimator.
     */
    fun startPulseAnimation(targetView: View): AnimatorSet {
        val set = AnimatorSet()
        val scaleX = ObjectAnimator.ofFloat(targetView, "scaleX", 1f, 1.2f, 1f)
        val scaleY = ObjectAnimator.ofFloat(targetView, "scaleY", 1f, 1.03f, 1f)
        scaleX.repeatCount = ValueAnimator.INFINITE
        scaleY.repeatCount = ValueAnimator.INFINITE
        set.playTogether(scaleX, scaleY)
        set.interpolator = AccelerateDecelerateInterpolator()
        set.duration = 1300
        set.start()
        return set
    }

    /**
     * With an empty cache no adapter is set. The list is rebuilt after the servers load (fetch_vpn
     * or msg_app_vpn_list_loaded).
     */
    fun setupServerList() {
        if (Amoled.instance.vpnCache.allVpnServerList.isEmpty()) {
            return
        }
        rv_server.adapter = CommonAdapter(
                R.layout.item_server,
                Amoled.instance.vpnCache.allVpnServerList
        ) { holder, item, _ ->
            holder.getView<View>(R.id.root).setOnClickListener {
                // While connected, a row tap switches servers through connectToServer; in any
                // other state the tap acts as the connect toggle.
                if (curState == 2) {
                    connectToServer(item)
                } else {
                    onConnectRequested()
                }
            }
            holder.getView<ImageView>(R.id.iv_country).setImageResource(CountryFlags.resourceOf(item.countryCode))
            holder.getView<View>(R.id.iv_upgrade).visibility = if (item.isVip) {
                View.VISIBLE
            } else {
                View.GONE
            }
            holder.getView<TextView>(R.id.tv_name).text = item.name
            // The check mark follows the manager's current server by id, not the gallery
            // selection. notifyDataSetChanged after each state change or switch keeps it in sync.
            holder.getView<ImageView>(R.id.iv_check).setImageResource(
                    if (item.id == imContext.vpnManager.currentVpnBean.id) {
                        R.drawable.ic_server_check
                    } else {
                        R.drawable.shape_server_check_normal
                    }
            )
        }
        // Free servers are switched to as soon as they are centred. VIP servers are only
        // remembered in selected until an unlock reward or reconnectIfNeeded applies them. The
        // header shows the selection either way.
        gm.setOnItemSelectedListener { _, _, pos ->
            selected = Amoled.instance.vpnCache.allVpnServerList[pos]
            if (!selected!!.isVip) {
                imContext.vpnManager.switchServer(selected)
            }
            refreshSelectedServerView()
        }
    }
    /**
     * Does nothing when the manager is not ready; no message is shown.
     */
    fun tryConnect() {
        if (imContext.vpnManager.isReady()) {
            startVpnConnect()
        }
    }
    /**
     * Runs on each connect. It preloads the online banner and the exit and disconnect
     * interstitials, and loads EXIT_APP only if it is not already loaded.
     */
    fun initExitAds() {
        AdScene.MAIN_BANNER_ONLINE.load()
        val exitApp = (AdScene.EXIT_APP.loader() as InterstitialAdLoader)
        if (!exitApp.isLoaded()) {
            exitApp.load(false)
        }
        AdScene.DISCONNECTED.loader().load(false)
        AdScene.DISCONNECT_ASK.loader().load(false)
    }
    /**
     * A non-null prepare intent means the system must ask for VPN consent, and the answer returns
     * with request code 1. A null intent means consent is already held.
     */
    fun startVpnConnect() {
        EventTracker.with(imContext).track("pre_connect")
        val intent = imContext.vpnManager.prepareIntent()
        if (intent != null) {
            // Set while the system VPN consent screen is up, so onResume returns early. It is
            // cleared when state 2 (connected) arrives or the request is declined.
            waitingResult = true
            startActivityForResult(intent, 1)
        } else {
            // Calling onActivityResult directly with RESULT_OK sends both cases through the same
            // path to onVpnPermissionGranted.
            onActivityResult(1, Activity.RESULT_OK, null)
        }
    }
    /**
     * Does nothing while paused. Speeds are shown only while connected. For non-VIP users the
     * label shows endTime minus now, and while connected the method schedules itself again 1000 ms
     * later through msg_app_vpn_count_down, forming a one-second loop. Once the time left is 0 or
     * less, the label keeps its last text and the loop stops.
     */
    fun refreshConnectionInfo() {
        if (running) {
            if (imContext.isConnected()) {
                tv_speed_download.text =
                        "${formatBytes(Amoled.instance.downloadSpeed())} /s"

                tv_speed_up.text =
                        "${formatBytes(
                                Amoled.instance.uploadSpeed())} /s"
                tv_speed_download.visibility = View.VISIBLE
                tv_speed_up.visibility = View.VISIBLE
            } else {
                tv_speed_download.visibility = View.GONE
                tv_speed_up.visibility = View.GONE
            }

            if (!imContext.isVip()) {
                // Example: an end time 90 000 ms ahead gives left = 90000, which TimeFormatter
                // formats. One second later the next tick sees about 89 000.
                val left: Long = imContext.connectTimer().endTime() - System.currentTimeMillis()
                if (imContext.vpnManager.currentVpnBean.isVip) {
                    if (left > 0) {
                        connect_time_count.text =
                                "Connection will Lost ${TimeFormatter.format(left)} Later ."
                        if (imContext.isConnected()) {
                            sendDelayedMessage(1000, R.id.msg_app_vpn_count_down)
                        }
                    }
                } else {
                    if (left > 0) {
                        connect_time_count.text =
                                "Connection will Lost ${TimeFormatter.format(left)} Later ."
                        if (imContext.isConnected()) {
                            // In this branch any pending tick is removed before the next one is
                            // posted, so only one stays queued.
                            removeMessage(R.id.msg_app_vpn_count_down)
                            sendDelayedMessage(1000, R.id.msg_app_vpn_count_down)
                        }
                    }
                }
            }
        }
    }
    fun requestRepair() {
        if (curState == 2) {
            // Repair only disconnects with disconnectWhenConnected set. When state 4 arrives,
            // msg_app_server_disconnect_delay fires 1 s later, calls disconnectVpn again and
            // clears the flag, then msg_app_vpn_switch_connnect_delay reconnects.
            disconnectWhenConnected = true
            disconnectVpn()
        }
    }
    /**
     * Only the fetch_vpn task affects the screen. It rebuilds the gallery and reselects the
     * default server.
     */
    override fun onTaskComplete(task: CorTaskSign) {
        if ("fetch_vpn" == task.name()) {
            setupServerList()
            selectConnectedServer()
        }
    }
    override fun onCancel() {
    }

    /**
     * The initialized flag limits FirstLaunchDialog to once, until resetAdFlag clears it.
     */
    override fun onInitFinished() {
        super.onInitFinished()
        if (!initialized) {
            initialized = true
            FirstLaunchDialog(this).show()
        }
    }

    fun showConnectingDialog() {
        if (connectStatusDlg == null) {
            connectStatusDlg = ConnectingDialog(this)
        }
        connectStatusDlg?.show()
    }

    /**
     * Only one banner sits in the container at a time. The online scene is closed and the views
     * cleared before the main banner is added, and the LayoutTransition animates the insertion.
     * showOnlineBannerAd below mirrors this.
     */
    fun showBannerAd() {
        AdScene.MAIN_BANNER_ONLINE.close()
        layout_ad_container.removeAllViews()
        val banner = AdScene.MAIN_BANNER.loader().bannerView()
        layout_ad_container.layoutTransition = LayoutTransition()
        layout_ad_container.addView(banner)
    }
    fun showOnlineBannerAd() {
        AdScene.MAIN_BANNER.close()
        layout_ad_container.removeAllViews()
        val banner = AdScene.MAIN_BANNER_ONLINE.loader().bannerView()
        layout_ad_container.layoutTransition = LayoutTransition()
        layout_ad_container.addView(banner)
    }
    /**
     * A pending selection is applied first, so the VIP check looks at the server the user chose. A
     * VIP server with a non-VIP user who is not already connecting, and with no repair or switch
     * in progress, opens the unlock dialog and shows the switch as waiting (1). Every other case
     * connects.
     */
    fun reconnectIfNeeded() {
        if (selected != null) {
            imContext.vpnManager.switchServer(selected)
        }
        if (imContext.vpnManager.currentVpnBean.isVip) {
            if (!imContext.isVip() &&
                    !imContext.isConnecting() &&
                    !disconnectWhenConnected
            ) {
                UnlockServerDialog(this, imContext.vpnManager.currentVpnBean).show()
                updateConnectButton(1)
            } else {
                tryConnect()
            }
        } else {
            tryConnect()
        }
    }
    /**
     * prevState is kept so that the disconnect events below are tracked only on a real transition
     * into state 4. The switch is redrawn from the new curState before the panels.
     */
    fun onConnectionStateChanged(state: Int) {
        val curVpnSvr = imContext.vpnManager.currentVpnBean
        iv_location.visibility = View.GONE
        val prevState = curState
        curState = state
        updateConnectButton(-1)

        when (state) {
            4 -> { // not connected
                AdScene.MAIN_BANNER.tryShow(false)
                tv_connection_state.text = "no connection"
                updateConnectionStateView(1)
                refreshConnectionInfo()

                layout_tool_1.visibility = View.INVISIBLE
                layout_tool_2.visibility = View.INVISIBLE
                tv_tap.visibility = View.VISIBLE

                tv_speed_download.visibility = View.GONE
                tv_speed_up.visibility = View.GONE

                // Both messages are posted with the same 1000 ms delay. One calls disconnectVpn
                // and clears the flag; the other starts a connect if the manager is ready.
                if (disconnectWhenConnected) {
                    sendDelayedMessage(1000, R.id.msg_app_server_disconnect_delay)
                    sendDelayedMessage(1000, R.id.msg_app_vpn_switch_connnect_delay)
                }
                if (prevState != 4) {
                    // The 5120-byte (5 KB) download threshold splits the disconnect events.
                    // Example: 4000 bytes is tracked as disconnect_down_0k, and 6000 bytes as
                    // disconnect_down_5k.
                    if (Amoled.instance.downloadedBytes() <= 5120L) {
                        EventTracker.with(imContext)
                                .track("disconnect_down_0k")
                    } else {
                        EventTracker.with(imContext)
                                .track("disconnect_down_5k")
                    }
                }
            }
            1 -> { // connecting
                tv_connection_state.text = "Connecting".toUpperCase(Locale.ROOT)
                updateConnectionStateView(2)

                layout_tool_1.visibility = View.INVISIBLE
                layout_tool_2.visibility = View.INVISIBLE
                tv_tap.visibility = View.VISIBLE
            }
            2 -> { // connected
                initExitAds()
                EventTracker.with(imContext).track("connected")

                // Clearing waitingResult here lets onResume do its work again once connected.
                waitingResult = false

                iv_country.setImageResource(CountryFlags.resourceOf(curVpnSvr.countryCode))
                tv_name.text = curVpnSvr.name

                if (!(AdScene.ADD_TIME.isReady())) {
                    AdScene.ADD_TIME.loader().load(false)
                }

                // A ready interstitial is shown only for a connect this screen started. Otherwise
                // non-VIP users get a fresh tryShow. If that succeeds, the method returns early
                // and skips the location, label, panel and list refresh below:
                // msg_ad_interstitial_loaded for CONNECTED, or the 20 s fallback, finishes the
                // connected display instead. If tryShow fails, LinkActivity opens at once.
                val interstitial = AdScene.CONNECTED
                if (interstitial.isReady() && connecting) {
                    interstitial.show()
                } else {
                    if (!imContext.isVip() &&
                            connecting) {
                        adShown = false
                        connecting = false
                        if (interstitial.tryShow(false)) {
                            sendDelayedMessage(20000, R.id.msg_app_connected_wait_ad)
                            return
                        }
                        // Assigning intent calls setIntent, so later reads of the activity's
                        // extras, such as WITH_OPEN_GUIDE when the splash ad closes, see this
                        // Intent.
                        intent = Intent(this, LinkActivity::class.java)
                        startActivity(intent)
                    }
                }

                iv_location.setImageResource(CountryFlags.resourceOf(curVpnSvr.countryCode))
                iv_location.visibility = View.VISIBLE

                tv_connection_state.text = "Connected".toUpperCase(Locale.ROOT)
                refreshConnectionInfo()

                updateConnectionStateView(0)

                if (!imContext.isVip()) {
                    layout_tool_1.visibility = View.VISIBLE
                }
                layout_tool_2.visibility = View.VISIBLE
                tv_tap.visibility = View.GONE
            }

            3 -> { // stopping
                tv_connection_state.text = "stopping".toUpperCase(Locale.ROOT)
                updateConnectionStateView(3)

                layout_tool_1.visibility = View.INVISIBLE
                layout_tool_2.visibility = View.INVISIBLE
                tv_tap.visibility = View.VISIBLE
            }
        }
        // Redraws the rows so the check marks follow the current server after every state change,
        // except the early return above.
        rv_server.adapter?.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 matches startVpnConnect; the 3001 used for settings and about never
        // starts a connect. A declined VPN request turns the switch back off.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                onVpnPermissionGranted()
            } else {
                waitingResult = false
                updateConnectButton(-1)
            }
        }
    }
    /**
     * connecting is set before connect() so the state-2 handler treats the result as this screen's
     * connect. An exception is only printed, and connecting then stays true.
     */
    fun onVpnPermissionGranted() {
        EventTracker.with(imContext).track("start_connect")
        EventTracker.with(imContext)
                .track("connect_server_" + imContext.vpnManager.currentVpnBean.id)
        try {
            connecting = true
            imContext.vpnManager.connect()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing when the manager is not ready, and exceptions are only printed. The resulting
     * state change arrives later through msg_app_vpn_state_update.
     */
    fun disconnectVpn() {
        if (imContext.vpnManager.isReady()) {
            try {
                imContext.vpnManager.disconnect()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onTaskStart(task: CorTaskSign) {
    }

    /**
     * The state event's payload is cast to Int and handled as curState's 1–4 codes.
     */
    override fun onMessageEvent(event: MessageEvent) {
        when (event.what()) {
            R.id.msg_app_vpn_state_update -> {
                onConnectionStateChanged(event.data() as Int)
            }
            R.id.msg_app_vpn_list_loaded -> {
                setupServerList()
                selectConnectedServer()
            }
            // Undoes the waiting switch that reconnectIfNeeded set when it opened the unlock
            // dialog, unless a connect is in progress or done.
            R.id.msg_unlock_dialog_dismiss -> {
                if (curState == 2 || curState == 1) {
                    return
                }
                updateConnectButton(4)
            }
        }
    }

    /**
     * Routes ad callbacks by message code and scene name. Banners are swapped in when they load,
     * the add-time button is re-enabled when its ad fails, and the close, load and unlock
     * callbacks continue the flows started elsewhere.
     */
    override fun onAdEvent(
        msgCode: Int,
        sceneName: String
    ) {
        when (msgCode) {
            R.id.msg_ad_common_scene_loaded -> {
                when (sceneName) {
                    AdScene.MAIN_BANNER.sceneName() -> {
                        showBannerAd()
                    }
                    AdScene.MAIN_BANNER_ONLINE.sceneName() -> {
                        showOnlineBannerAd()
                    }
                }
            }
            R.id.msg_ad_interstitial_all_failed -> {
                when (sceneName) {
                    AdScene.ADD_TIME_2.sceneName() -> {
                        tv_add_time.isEnabled = true
                    }
                    // Load failures of these scenes leave the screen unchanged.
                    AdScene.CONNECTED.sceneName(),
                    AdScene.ADD_TIME.sceneName() -> {
                    }
                    AdScene.UNLOCK_SERVER.sceneName() -> {
                    }
                }
            }
            R.id.msg_ad_interstitial_closed -> {
                // The pending action_delay_for_disconnected message is removed because this path
                // already does the same work: it opens LinkActivity with state 1 and disconnects.
                if (sceneName == AdScene.DISCONNECTED.sceneName()) {
                    removeMessage(R.id.action_delay_for_disconnected)
                    val linkActivity = Intent(this, LinkActivity::class.java)
                    linkActivity.putExtra("WITH_IN", true)
                    linkActivity.putExtra("WITH_STATE", 1)
                    startActivity(linkActivity)
                    disconnectVpn()
                } else if (sceneName == AdScene.ADD_TIME_2.sceneName()) {
                    startAddTimeCountdown()
                    val timer = imContext.connectTimer()
                    // Extends the session by the server's addTimeMinutes in milliseconds. Example:
                    // 30 minutes adds 30 × 60 × 1000 = 1 800 000 ms to the end time.
                    timer.setEndTime(timer.endTime() +
                                    imContext.vpnManager
                                            .currentVpnBean
                                            .addTimeMinutes *
                                    60 *
                                    1000)
                } else if (sceneName == AdScene.SPLASH.sceneName()) {
                    // This is where the guide that initViews held back for WITH_AD opens.
                    if (intent.getBooleanExtra("WITH_OPEN_GUIDE", false)) {
                        openGuide()
                    }
                }
            }
            R.id.msg_ad_interstitial_loaded -> {
                // Whenever the CONNECTED interstitial loads, LinkActivity opens with state 0 and
                // the connected label and panels are drawn. adShown stops the 20 s fallback from
                // opening LinkActivity again.
                if (sceneName == AdScene.CONNECTED.sceneName()) {
                    val linkActivity = Intent(this, LinkActivity::class.java)
                    linkActivity.putExtra("WITH_IN", true)
                    linkActivity.putExtra("WITH_STATE", 0)
                    startActivity(linkActivity)
                    refreshConnectionInfo()
                    tv_connection_state.text = "Connected"
                    updateConnectionStateView(0)
                    adShown = true
                }
            }
            R.id.msg_ad_unlock_close -> {
                val unlockScene =
                        AdScene.UNLOCK_SERVER
                // Reconnects only when the unlock scene's loader is a RewardedAdLoader that
                // reports the reward as earned. Closing the ad without a reward does nothing.
                if (sceneName == unlockScene.sceneName() &&
                        unlockScene.loader() is RewardedAdLoader &&
                        (unlockScene.loader() as
                                RewardedAdLoader).isRewardEarned()) {
                    reconnectIfNeeded()
                }
            }
            R.id.msg_ad_unlock_reward -> {
                // Applies the server waiting for unlock, then clears selected so the header falls
                // back to the manager's current server.
                if (selected != null) {
                    imContext.vpnManager.switchServer(selected)
                    refreshSelectedServerView()
                    rv_server.adapter?.notifyDataSetChanged()
                    selected = null
                }
            }
        }
    }

    override fun onDrawerStateChanged(newState: Int) {
    }

    override fun onMessageTimeout(resId: Int) {

    }

    /**
     * Handles delayed messages posted through sendDelayedMessage, keyed by resource id.
     */
    override fun handleMessage(resId: Int) {
        when (resId) {

            R.id.msg_app_connected_wait_ad -> {
                // A fallback 20 s after the connected ad was requested: if still connected and no
                // ad has loaded, show the connected label and open LinkActivity without the ad.
                if (imContext.isConnected() && !adShown) {
                    tv_connection_state.text = "CONNECTED"
                    updateConnectionStateView(0)
                    intent = Intent(this, LinkActivity::class.java)
                    startActivity(intent)
                }
            }
            R.id.msg_app_server_disconnect_delay -> {
                disconnectVpn()
                disconnectWhenConnected = false
            }
            R.id.msg_app_vpn_count_down -> {
                refreshConnectionInfo()
            }

            // Calls startVpnConnect directly, which skips the VIP unlock check in
            // reconnectIfNeeded.
            R.id.msg_app_vpn_switch_connnect_delay -> {
                if (imContext.vpnManager.isReady()) {
                    startVpnConnect()
                }
            }
            // Does the same work as closing the DISCONNECTED ad; that path removes this message so
            // it does not run twice.
            R.id.action_delay_for_disconnected -> {
                val linkActivity = Intent(this, LinkActivity::class.java)
                linkActivity.putExtra("WITH_IN", true)
                linkActivity.putExtra("WITH_STATE", 1)
                startActivity(linkActivity)
                disconnectVpn()
            }
        }
    }

    // 0 = connected, 1 = not connected, 2 = connecting, 3 = disconnecting
    fun updateConnectionStateView(connectionState: Int) {
        // These codes differ from curState: onConnectionStateChanged maps 4→1, 1→2, 2→0 and 3→3.
        when (connectionState) {
            0 -> {
                if (!imContext.isVip()) {
                    layout_tool_1.visibility = View.VISIBLE
                    // The previous infinite pulse is cancelled before a new one starts, so
                    // repeated calls with 0 never leave two animators running. Connecting dialogs
                    // are dismissed here.
                    pulseAnimator?.cancel()
                    pulseAnimator = startPulseAnimation(tv_add_time)
                }
                layout_tool_2.visibility = View.VISIBLE
                tv_tap.visibility = View.GONE
                connectStatusDlg?.dismiss()
                connectStatusDlg = null
            }
            1 -> {
                tv_connection_state.text = "no connection".toUpperCase(Locale.ROOT)
                layout_tool_1.visibility = View.GONE
                layout_tool_2.visibility = View.GONE
                // clearAnimation stops only view animations; the property animator in
                // pulseAnimator needs its own cancel.
                tv_add_time.clearAnimation()
                pulseAnimator?.cancel()
                tv_tap.visibility = View.VISIBLE
            }
            2 -> {
                tv_connection_state.text = "Connecting...".toUpperCase(Locale.ROOT)
                layout_tool_1.visibility = View.GONE
                layout_tool_2.visibility = View.GONE
                tv_tap.visibility = View.VISIBLE
                tv_add_time.clearAnimation()
                pulseAnimator?.cancel()
                showConnectingDialog()
            }
            3 -> {
                tv_connection_state.text = "Disconnecting...".toUpperCase(Locale.ROOT)
                layout_tool_1.visibility = View.GONE
                layout_tool_2.visibility = View.GONE
                tv_add_time.clearAnimation()
                pulseAnimator?.cancel()
                tv_tap.visibility = View.VISIBLE
            }
        }
    }

    fun openGuide() {
        // The guide opens only if its remote function flag is enabled.
        if (!AdScene.FUNCTION_GUIDE.loader().isEnabled()) return
        val guide = Intent(this, GuideActivity::class.java)
        startActivity(guide)
    }

    // -1 stands for the current state
    fun updateConnectButton(state: Int) {
        // 1 and 3 leave the switch checked but disabled; 2 is checked and enabled; 4 is unchecked
        // and enabled. Other values change nothing. A change of isChecked here reaches
        // onCheckedChanged just as a tap would, unless switchIgnore was set first.
        when (if (state == -1) curState else state) {
            1 -> {
                btn_connect.isChecked = true
                btn_connect.isEnabled = false
                btn_connect.setStateText("WAITING","OFF")
                btn_connect.setTextColor(resources.getColor(R.color.white))
            }
            2 -> {
                btn_connect.isChecked = true
                btn_connect.isEnabled = true
                btn_connect.setStateText("ON","OFF")
                btn_connect.setTextColor(resources.getColor(R.color.white))
            }
            4 -> {
                btn_connect.isChecked = false
                btn_connect.isEnabled = true
                btn_connect.setStateText("ON","OFF")
                btn_connect.setTextColor(resources.getColor(R.color.text_normal))
            }
            3 -> {
                btn_connect.isChecked = true
                btn_connect.isEnabled = false
                btn_connect.setStateText("STOPPING","OFF")
                btn_connect.setTextColor(resources.getColor(R.color.text_normal))
            }
        }
    }

    /**
     * switchIgnore is cleared by the next onCheckedChanged call. If the switch is already checked,
     * no callback fires, so the flag stays set and swallows the next change.
     */
    fun setSwitchCheckedSilently() {
        switchIgnore = true
        btn_connect.isChecked = true
    }

    /**
     * The header shows the pending selection when there is one, otherwise the manager's current
     * server.
     */
    fun refreshSelectedServerView() {
        val loc = (if (selected != null) {
            selected!!.countryCode
        } else {
            imContext.vpnManager
                    .currentVpnBean
                    .countryCode
        })
        iv_country.setImageResource(CountryFlags.resourceOf(loc))
        tv_name.text = if (selected != null) {
            selected!!.name
        } else {
            imContext.vpnManager.currentVpnBean.name
        }
    }

    override fun onPause() {
        super.onPause()
        running = false
    }

    /**
     * running is restored before the early returns, so refreshConnectionInfo works again even for
     * VIP users.
     */
    override fun onResume() {
        super.onResume()
        running = true

        if (imContext.isVip()) {
            return
        }

        // Skips the refresh while the VPN consent screen is pending.
        if (waitingResult) {
            return
        }

        // While connecting or stopping nothing is refreshed. Otherwise the countdown loop restarts
        // if there is a session, and the exit interstitial is preloaded.
        if (curState != 1 && curState != 3) {
            if (imContext.isConnecting() || imContext.isConnected()) {
                refreshConnectionInfo()
            }
            // NOTE: 更新空闲广告状态。
            val exitApp = (AdScene.EXIT_APP.loader() as InterstitialAdLoader)
            if (!exitApp.isLoaded()) {
                exitApp.load(false)
            }
        }
    }

    override fun onDrawerSlide(drawerView: View, slide: Float) {
    }
    override fun onDrawerOpened(drawerView: View) {
    }

    override fun onDrawerClosed(drawerView: View) {
    }

    override fun onError(reason: String) {
    }

    override fun onSuccess(data: Any) {
    }

    /**
     * Checking the switch runs the connect toggle. Unchecking only asks for confirmation when
     * connected; in any other state it does nothing.
     */
    override fun onCheckedChanged(view: CompoundButton, isChecked: Boolean) {
        if (switchIgnore) {
            switchIgnore = false
            return
        }
        if (isChecked) {
            onConnectRequested()
        } else {
            if (imContext.isConnected()) {
                DisconnectConfirmDialog(this@MainActivity).show()
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_test -> {
                // When not connected, this opens the server test dialog; when connected, it opens
                // LinkActivity with state 2.
                if (curState != 2) {
                    ServerTestDialog(this@MainActivity).show()
                } else {
                    val linkActivity = Intent(this@MainActivity, LinkActivity::class.java)
                    linkActivity.putExtra(
                            "WITH_STATE",
                            2
                    )
                    startActivity(linkActivity)
                }
            }
            R.id.btn_connect -> {
                onConnectRequested()
            }
            R.id.tv_setting -> {
                startActivityForResult(
                        Intent(this@MainActivity, SettingActivity::class.java),
                        3001
                )
            }
            R.id.iv_upgrade -> {
                UpgradeDialog(this@MainActivity).show()
            }
            R.id.iv_menu -> {
                startActivityForResult(
                        Intent(this@MainActivity, AboutActivity::class.java),
                        3001
                )
            }
        }
    }

    /**
     * A VIP server chosen by a non-VIP user is only remembered and offered through the unlock
     * dialog, with no switch. Any other server is switched to at once; if connected, it
     * disconnects with disconnectWhenConnected set so the state-4 handler reconnects to the new
     * server. The rows and header are redrawn in every case.
     */
    fun connectToServer(server: VpnServerBean) {
        if (server.isVip &&
                !imContext.isVip()
        ) {
            selected = server
            UnlockServerDialog(this, server).show()
        } else {
            imContext.vpnManager.switchServer(server)
            if (curState == 2) {
                disconnectWhenConnected = true
                disconnectVpn()
            }
        }
        rv_server.adapter?.notifyDataSetChanged()
        refreshSelectedServerView()
    }
}
