/*
 * Tests of MainActivity's secondary controls and launch extras: the server test button, the menu,
 * settings and crown, and the WITH_OPEN_GUIDE, WITH_AD and WITH_OPEN_UPGRADE extras. Each test
 * starts from launch and reads started activities, dialogs and toasts through Robolectric shadows.
 */
package com

import android.app.Activity
import android.app.AlertDialog.BUTTON_NEGATIVE
import android.app.AlertDialog.BUTTON_POSITIVE
import android.widget.TextView
import core.shared.AdScene
import core.shared.ServerTestDialog
import core.shared.UpgradeDialog
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ExtrasTest : AppTestBase() {

    @Test
    fun testButtonOffersConnectThenShowsCurrentConnection() {
        val activity = launch()
        // While not connected, the test button opens a ServerTestDialog, and Connect starts the
        // VPN consent request.
        activity.tv_test.performClick()
        assertTrue(dialog() is ServerTestDialog)
        click(BUTTON_POSITIVE)
        val consent = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null)
        idle(1000)
        assertEquals(2, vpn.state())
        // This drains the activity started by the connect, so the next read is the one started by
        // the test button.
        nextStarted()
        activity.tv_test.performClick()
        // WITH_STATE carries the same value that vpn.state() returned above.
        assertEquals(2, nextStarted()!!.getIntExtra("WITH_STATE", -1))
    }

    @Test
    fun menuSettingsAndCrownOpenTheirScreens() {
        val activity = launch()
        activity.iv_menu.performClick()
        val about = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AboutActivity::class.java.name, about.intent.component!!.className)
        // About and Settings are both started with request code 3001.
        assertEquals(3001, about.requestCode)
        val screen = Robolectric.buildActivity(AboutActivity::class.java, about.intent).setup().get()
        assertEquals("Amoled VPN 1.0", (screen.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView).text)
        // A RESULT_OK from About starts nothing further and leaves vpn.state() at 4.
        shadowOf(activity).receiveResult(about.intent, Activity.RESULT_OK, null)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        assertEquals(4, vpn.state())

        activity.tv_setting.performClick()
        val setting = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SettingActivity::class.java.name, setting.intent.component!!.className)
        assertEquals(3001, setting.requestCode)

        activity.iv_upgrade.performClick()
        assertTrue(dialog() is UpgradeDialog)
        // In the test, the purchase does not complete, so the toast shows and isVip stays false.
        click(BUTTON_POSITIVE)
        assertEquals("Purchase not completed", ShadowToast.getTextOfLatestToast())
        assertFalse(Amoled.instance.isVip())
    }

    @Test
    fun launchExtrasOpenGuideOrUpgrade() {
        // WITH_OPEN_GUIDE on its own opens GuideActivity at launch.
        launch("WITH_OPEN_GUIDE")
        assertEquals(GuideActivity::class.java.name, nextStarted()!!.component!!.className)
        // This closes the activity before the next launch.
        tearDown()

        val activity = launch("WITH_OPEN_GUIDE", "WITH_AD")
        // With WITH_AD as well, the guide is held back until the SPLASH ad is closed.
        assertNull(nextStarted())
        AdScene.SPLASH.load()
        idle()
        click(BUTTON_NEGATIVE) // closes the SPLASH ad
        assertEquals(GuideActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        tearDown()

        launch("WITH_OPEN_UPGRADE")
        // WITH_OPEN_UPGRADE shows the upgrade dialog at launch.
        assertTrue(ShadowDialog.getShownDialogs().any { it is UpgradeDialog && it.isShowing })
    }
}
