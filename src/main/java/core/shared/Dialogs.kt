/*
 * Builds the app's AlertDialogs, each of which sets its message and buttons in init. The
 * disconnect and server-test dialogs call back into MainActivity. The unlock dialog arms the
 * UNLOCK_SERVER rewarded loader and posts msg_unlock_dialog_dismiss when it goes away. The upgrade
 * dialog starts a VIP purchase and shows a toast when the purchase is not paid.
 */
package core.shared

import amoled.vpn.alpha.open.R
import android.app.AlertDialog
import android.content.Context
import android.widget.Toast
import billing.Billing
import com.MainActivity
import com.alpha.bean.VpnServerBean
import org.greenrobot.eventbus.EventBus

class ConnectingDialog(context: Context) : AlertDialog(context) {
    init {
        setMessage("Connecting...")
        // The dialog is not cancelable, so back and outside taps leave it up until code dismisses
        // it.
        setCancelable(false)
    }
}

class DisconnectConfirmDialog(activity: MainActivity) : AlertDialog(activity) {
    init {
        setMessage("Disconnect the VPN?")
        setCancelable(false)
        setButton(BUTTON_POSITIVE, "Yes") { _, _ -> activity.onDisconnectRequest() }
        // No keeps the connection; in the disconnect test the switch is checked again afterwards.
        setButton(BUTTON_NEGATIVE, "No") { _, _ -> activity.setSwitchCheckedSilently() }
    }
}

class FirstLaunchDialog(context: Context) : AlertDialog(context) {
    init {
        setTitle("Welcome")
        setMessage("Switch ON to connect. Pick a server in the gallery.")
        setButton(BUTTON_POSITIVE, "OK") { _, _ -> }
    }
}

class ServerTestDialog(activity: MainActivity) : AlertDialog(activity) {
    init {
        setMessage("Not connected. Connect to test the server?")
        setButton(BUTTON_POSITIVE, "Connect") { _, _ -> activity.onConnectRequested() }
        setButton(BUTTON_NEGATIVE, "Cancel") { _, _ -> }
    }
}

/** Watching the UNLOCK_SERVER video to its reward unlocks [server] for this user. */
class UnlockServerDialog(context: Context, server: VpnServerBean) : AlertDialog(context) {
    init {
        setMessage("Watch a video to unlock ${server.name}")
        setButton(BUTTON_POSITIVE, "Watch") { _, _ ->
            (AdScene.UNLOCK_SERVER.loader() as RewardedAdLoader).onReward = { server.isVip = false }
            AdScene.UNLOCK_SERVER.load()
        }
        setButton(BUTTON_NEGATIVE, "Cancel") { _, _ -> }
        // This is posted on any dismiss, whether by Watch, Cancel or back, so the event alone does
        // not tell which one happened.
        setOnDismissListener { EventBus.getDefault().post(MessageEvent(R.id.msg_unlock_dialog_dismiss)) }
    }
}

class UpgradeDialog(context: Context) : AlertDialog(context) {
    init {
        setTitle("VIP")
        setMessage("Every server, without ads.")
        setButton(BUTTON_POSITIVE, "Buy") { _, _ ->
            Billing.purchase(Billing.VIP) { paid ->
                if (!paid) Toast.makeText(context, "Purchase not completed", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
