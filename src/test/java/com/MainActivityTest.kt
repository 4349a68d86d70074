/*
 * Tests of the main screen's connect cycle: the first screen, a connect with its WAITING text,
 * ConnectingDialog and CONNECTED ad, a declined VPN request, a connect with no ad, a disconnect
 * with its confirmation and DISCONNECTED ad, and the connection time limit. The assertions read
 * vpn.state() as plain numbers, 2 after a connect and 4 after a refused or ended one.
 */
package com

import amoled.vpn.alpha.open.R
import android.app.Activity
import android.app.AlertDialog.BUTTON_NEGATIVE
import android.app.AlertDialog.BUTTON_POSITIVE
import android.view.View
import core.shared.ConnectingDialog
import core.shared.DisconnectConfirmDialog
import core.shared.FirstLaunchDialog
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MainActivityTest : AppTestBase() {

    @Test
    fun mainScreenOpensWithServerListAndBanner() {
        val activity = launch()
        // There are six server rows, and the first one, United States, is selected with its flag.
        assertEquals(6, activity.rv_server.childCount)
        assertEquals("United States", activity.tv_name.text)
        assertEquals(R.drawable.flag_us, shadowOf(activity.iv_country.drawable).createdFromResId)
        assertFalse(activity.btn_connect.isChecked)
        assertEquals("OFF", activity.btn_connect.text)
        assertEquals("NO CONNECTION", activity.tv_connection_state.text)
        // The first launch shows the welcome dialog.
        assertTrue(dialog() is FirstLaunchDialog && dialog().isShowing)
        // The banner is placed into the ad container at launch.
        assertEquals(1, activity.layout_ad_container.childCount)
    }

    @Test
    fun connectShowsWaitingThenConnected() {
        val activity = launch()
        switchOn()
        // Until the connect completes, the switch reads WAITING and a ConnectingDialog is showing.
        assertEquals("WAITING", activity.btn_connect.text)
        val connecting = dialog()
        assertTrue(connecting is ConnectingDialog && connecting.isShowing)
        // One second of looper time completes the connect and dismisses the dialog.
        idle(1000)
        assertFalse(connecting.isShowing)
        assertEquals(2, vpn.state())
        assertEquals("mp-connected", shadowOf(dialog()).message) // the CONNECTED ad
        // The connect also starts an activity whose WITH_STATE extra is 0.
        assertEquals(0, nextStarted()!!.getIntExtra("WITH_STATE", -1))
        assertEquals("Connected", activity.tv_connection_state.text)
        // The remaining time reads 01:00:00, or 00:59:ss once seconds have passed.
        assertTrue(Regex("Connection will Lost 0(1:00:00|0:59:\\d\\d) Later .").matches(activity.connect_time_count.text))
        assertEquals(View.VISIBLE, activity.tv_speed_download.visibility)
        val reopened = controller.recreate().get() // drawn without an ad to wait for
        // After recreate, the state text is in capitals, unlike the "Connected" shown before.
        assertEquals("CONNECTED", reopened.tv_connection_state.text)
        assertEquals(View.VISIBLE, reopened.iv_location.visibility)
        assertEquals(R.drawable.flag_us, shadowOf(reopened.iv_location.drawable).createdFromResId)
    }

    @Test
    fun declinedVpnRequestStartsNoConnect() {
        val activity = launch()
        activity.btn_connect.isChecked = true
        val consent = shadowOf(activity).nextStartedActivityForResult
        // A canceled consent starts no connect: the state is 4 and the switch is unchecked again.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null)
        idle(1000)
        assertEquals(4, vpn.state())
        assertFalse(activity.btn_connect.isChecked)
    }

    @Test
    fun connectedWithoutAdOpensLinkActivityAfterWaiting() {
        val activity = launch()
        // With no network, the CONNECTED ad cannot fill.
        networkDown()
        switchOn()
        // After 22 s of looper time with no ad, the screen shows CONNECTED and LinkActivity is
        // started.
        idle(22_000)
        assertEquals("CONNECTED", activity.tv_connection_state.text)
        assertEquals(LinkActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun disconnectAsksThenEndsInNoConnection() {
        val activity = launch()
        connect()
        activity.btn_connect.isChecked = false
        assertTrue(dialog() is DisconnectConfirmDialog)
        // No keeps the connection and checks the switch again.
        click(BUTTON_NEGATIVE)
        assertTrue(activity.btn_connect.isChecked)
        assertEquals(2, vpn.state())

        activity.btn_connect.isChecked = false
        // Yes first shows the DISCONNECTED ad, and the VPN stays at state 2 until that ad is
        // closed.
        click(BUTTON_POSITIVE)
        assertEquals("am-disconnected", shadowOf(dialog()).message) // the DISCONNECTED ad
        assertEquals(2, vpn.state())
        // This drains an earlier started activity, so the next read is the one that follows the
        // ad.
        nextStarted()
        click(BUTTON_NEGATIVE)
        // Closing the ad starts an activity with WITH_STATE 1 and shows DISCONNECTING..., and one
        // second later the state is 4.
        assertEquals(1, nextStarted()!!.getIntExtra("WITH_STATE", -1))
        assertEquals("DISCONNECTING...", activity.tv_connection_state.text)
        idle(1000)
        assertEquals(4, vpn.state())
        assertEquals("NO CONNECTION", activity.tv_connection_state.text)
    }

    @Test
    fun connectionTimeLimitDisconnects() {
        launch()
        connect()
        // After 59 minutes the VPN is still connected; 61 s more passes the hour shown at connect,
        // and it disconnects.
        idle(59 * 60_000L)
        assertEquals(2, vpn.state())
        idle(61_000)
        assertEquals(4, vpn.state())
    }
}
