/*
 * Drives one placement through BaseAdLoader and reports the outcome as events on EventBus. load
 * sets showOnFill and starts tryLoad only when the placement is enabled. When the fill arrives
 * through onDirectAdLoaded, the flag is cleared and show runs once. tryShow shows at once when an
 * ad is ready and accepts the show; otherwise it sets forceRefresh and loads. A refused load and
 * resetState both clear the flag and post the all-failed message, so listeners learn that no show
 * is coming.
 */
package core.shared

import ad.loader.AdController
import ad.loader.AdPlacement
import ad.loader.AdSdk
import ad.loader.AdType
import ad.loader.BaseAdLoader
import ad.loader.PlacementConfig
import amoled.vpn.alpha.open.R
import android.view.View
import corall.ad.ui.card.CommonNativeAdCardView
import corall.ad.ui.card.FbNativeAdCardView
import org.greenrobot.eventbus.EventBus

/**
 * The loader of a banner or function scene. Its events go out on EventBus as
 * MessageEvent(msg_ad_*, scene name): a shown banner is msg_ad_common_scene_loaded, a load that
 * cannot start or runs out of sources is msg_ad_interstitial_all_failed.
 */
open class CommonAdLoader(name: String, placementId: Int) :
        BaseAdLoader(AdSdk.getInstance(), placementId, name, AdPlacement.FOREGROUND) {

    /**
     * Set by load, and cleared on refusal, close, resetState or the first fill, so each armed
     * request leads to at most one show.
     */
    private var showOnFill = false

    fun config(): PlacementConfig = adConfig

    /**
     * This is false both when no config is set and when the config is disabled.
     */
    fun isEnabled() = adConfig?.isEnabled == true

    fun bannerView(): View? = createAdView()

    /** Loads the scene's ad, to be shown once it fills when [show]; says whether a load runs. */
    fun load(show: Boolean): Boolean {
        showOnFill = show
        if (isEnabled() && tryLoad(adConfig)) return true
        // The flag is cleared before the failure is posted, so a later fill does not show for a
        // request that was reported as failed.
        showOnFill = false
        post(R.id.msg_ad_interstitial_all_failed)
        return false
    }

    /** Shows now if ready, else loads to show on fill; says whether a show is coming. */
    fun tryShow(force: Boolean): Boolean {
        // A show is tried only when the ad is ready; if show returns false, the code falls through
        // to a new load.
        if (isReady() && show()) return true
        // forceRefresh is set only here; the load that follows always runs with show set to true.
        forceRefresh = force
        return load(true)
    }

    open fun show(): Boolean {
        post(R.id.msg_ad_common_scene_loaded)
        return true
    }

    fun close() {
        showOnFill = false
    }

    /**
     * The scene name goes out as the event data, so subscribers can tell scenes apart, for example
     * MessageEvent(msg_ad_common_scene_loaded, "main_banner").
     */
    protected fun post(what: Int) = EventBus.getDefault().post(MessageEvent(what, name))

    override fun resetState() {
        super.resetState()
        showOnFill = false
        post(R.id.msg_ad_interstitial_all_failed)
    }

    override fun onDirectAdLoaded(type: AdType) {
        if (showOnFill) {
            // The flag is cleared before show, so each armed request shows at most once.
            showOnFill = false
            show()
        }
    }

    /**
     * There is one AdController in the companion, shared by every loader of this class and its
     * subclasses.
     */
    override fun getController() = CONTROLLER

    override fun createCardView() = CommonNativeAdCardView(sdk.currentContext)

    override fun createFbCardView() = FbNativeAdCardView(sdk.currentContext)

    override fun onAdReady(type: AdType) {}

    override fun onLoadStarted(type: AdType) {}

    override fun onAdClicked(type: AdType) = EventTracker.track("ad_click_$name")

    override fun onAdError(type: AdType, errorCode: Int) = EventTracker.track("ad_error_${name}_$errorCode")

    override fun onAdClosed(type: AdType) {}

    override fun onAdDisplayed(type: AdType) = EventTracker.track("ad_show_$name")

    override fun onRewardEarned() {}

    companion object {
        private val CONTROLLER = AdController()
    }
}
