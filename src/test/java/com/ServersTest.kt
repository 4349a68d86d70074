/*
 * Tests of server choice: scrolling the gallery, tapping a row while connected, repair, and
 * unlocking a VIP server with the rewarded UNLOCK_SERVER ad.
 */
package com

import amoled.vpn.alpha.open.R
import android.app.AlertDialog.BUTTON_NEGATIVE
import android.app.AlertDialog.BUTTON_POSITIVE
import core.shared.UnlockServerDialog
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

class ServersTest : AppTestBase() {

    @Test
    fun gallerySelectionSwitchesFreeServerOnly() {
        val activity = launch()
        // Scrolling to a free server makes it the current server and updates the name and flag.
        activity.rv_server.smoothScrollToPosition(1)
        assertEquals("de1", vpn.currentVpnBean.id)
        assertEquals("Germany", activity.tv_name.text)
        assertEquals(R.drawable.flag_de, shadowOf(activity.iv_country.drawable).createdFromResId)
        activity.rv_server.smoothScrollToPosition(3) // Japan is VIP: shown, not switched
        assertEquals("Japan", activity.tv_name.text)
        assertEquals("de1", vpn.currentVpnBean.id)
    }

    @Test
    fun rowTapWhileConnectedSwitchesAndReconnects() {
        val activity = launch()
        connect()
        activity.rv_server.getChildAt(2).performClick()
        // Tapping a row while connected moves the state to 3, and within three seconds it is back
        // at 2 on gb1.
        assertEquals(3, vpn.state())
        idle(3000)
        assertEquals(2, vpn.state())
        assertEquals("gb1", vpn.currentVpnBean.id)
    }

    @Test
    fun repairDisconnectsAndReconnects() {
        val activity = launch()
        connect()
        activity.tv_repair.performClick()
        // Repair goes through the same sequence: state 3, then back to 2.
        assertEquals(3, vpn.state())
        idle(3000)
        assertEquals(2, vpn.state())
    }

    @Test
    fun rewardUnlocksVipServerAndConnects() {
        // This is set before launch, so connecting asks for no VPN consent.
        ShadowVpnService.setPrepareResult(null)
        val activity = launch()
        activity.rv_server.smoothScrollToPosition(3)
        activity.btn_connect.isChecked = true
        // Switching on for a VIP server opens UnlockServerDialog instead of connecting.
        assertTrue(dialog() is UnlockServerDialog)
        assertEquals("WAITING", activity.btn_connect.text)
        // Watch loads the rewarded ad, and the switch reads OFF while that happens.
        click(BUTTON_POSITIVE)
        assertEquals("OFF", activity.btn_connect.text)
        click(BUTTON_POSITIVE) // the rewarded ad, watched to the end
        idle(1000)
        // The reward cleared isVip, so the connect goes ahead on jp1.
        assertEquals(2, vpn.state())
        assertEquals("jp1", vpn.currentVpnBean.id)
    }

    @Test
    fun closingUnlockAdWithoutRewardChangesNothing() {
        val activity = launch()
        activity.rv_server.smoothScrollToPosition(3)
        activity.btn_connect.isChecked = true
        click(BUTTON_POSITIVE)
        click(BUTTON_NEGATIVE) // the rewarded ad, closed early
        idle(1000)
        // With no reward, the server stays VIP, nothing connects and the switch is unchecked.
        assertEquals(4, vpn.state())
        assertTrue(vpn.currentVpnBean.isVip)
        assertFalse(activity.btn_connect.isChecked)
    }
}
