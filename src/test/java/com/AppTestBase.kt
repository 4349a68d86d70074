/*
 * Base class for the Robolectric tests. Before each test it sends Rx io work to the trampoline, so
 * that work runs at once on the caller, sends Rx computation timers to clock, and resets every ad
 * scene. launch sets up MainActivity with boolean extras, and idle advances the main looper.
 * dialog, click, switchOn, connect and networkDown drive the app as a user or the system would.
 * tearDown destroys the activity and removes the Rx hooks.
 */
package com

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import core.shared.AdScene
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVpnService
import java.time.Duration

/** Starts MainActivity as Android does; Rx work runs at once, Rx timers on [clock]. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {

    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    val vpn: VpnManager get() = Amoled.instance.vpnManager
    /**
     * Computation work moves forward only when a test calls triggerActions or advanceTimeBy on
     * this clock.
     */
    val clock = TestScheduler()

    @Before
    fun setUpSchedulers() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // the scenes outlive an app: start each test with none loaded
        AdScene.values().forEach { it.close(); it.loader().reset() }
    }

    @After
    fun tearDown() {
        // The guard covers tests that never call launch.
        if (::controller.isInitialized) controller.pause().stop().destroy()
        RxJavaPlugins.reset()
    }

    fun launch(vararg extras: String): MainActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        // Each name becomes an extra set to true; for example, launch("WITH_AD") puts WITH_AD =
        // true.
        extras.forEach { intent.putExtra(it, true) }
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idle()
        return activity
    }

    /**
     * With the default of 0 this runs only tasks already due; idle(1000) also runs the tasks due
     * within the next second.
     */
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    fun click(button: Int) {
        dialog().getButton(button).performClick()
        idle()
    }

    /** Switches on and agrees to the system's VPN request, which is then not asked again. */
    fun switchOn() {
        activity.btn_connect.isChecked = true
        // Checking the switch asks for VPN consent through an activity started for result, and the
        // test answers that request with RESULT_OK.
        val consent = shadowOf(activity).nextStartedActivityForResult
        // With a null prepare result, later connects find consent already given and skip the
        // request.
        ShadowVpnService.setPrepareResult(null)
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null)
    }

    /** Switches on and lets the connection and the CONNECTED ad come; closes the ad. */
    fun connect() {
        switchOn()
        // One second lets the connection and the CONNECTED ad arrive, and the ad dialog's negative
        // button then closes the ad.
        idle(1000)
        click(AlertDialog.BUTTON_NEGATIVE)
    }

    /**
     * Clearing the active network is how the tests make ad sources fail.
     */
    fun networkDown() = shadowOf(RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

    fun nextStarted(): Intent? = shadowOf(activity).nextStartedActivity
}
