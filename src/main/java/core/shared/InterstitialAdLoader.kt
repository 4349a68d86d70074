/*
 * Shows the loaded full-screen ad on the SDK's current activity. It returns false when there is no
 * activity or nothing is loaded, so tryShow falls back to a load. On close it resets and posts
 * closeMessage, which subclasses can override.
 */
package core.shared

import ad.loader.AdType
import amoled.vpn.alpha.open.R
import android.app.Activity

/** The loader of a full-screen scene: posts msg_ad_interstitial_loaded on a fill and its close message. */
open class InterstitialAdLoader(name: String, placementId: Int) : CommonAdLoader(name, placementId) {

    protected open val closeMessage = R.id.msg_ad_interstitial_closed

    fun isLoaded() = currentAd?.isLoaded == true

    override fun show(): Boolean {
        val activity = sdk.currentContext as? Activity ?: return false
        if (!isLoaded()) return false
        currentAd.show(activity)
        return true
    }

    override fun onDirectAdLoaded(type: AdType) {
        post(R.id.msg_ad_interstitial_loaded)
        // The loaded message goes out before the parent gets its chance to show the ad.
        super.onDirectAdLoaded(type)
    }

    // A shown ad is used up: the next load starts afresh.
    override fun onAdClosed(type: AdType) {
        reset()
        post(closeMessage)
    }
}
