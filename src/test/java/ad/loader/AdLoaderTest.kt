/*
 * Robolectric tests for the ad loaders, run through the AdScene loaders after MainActivity is
 * launched. They cover the waterfall of sources in a placement config, the reset when every source
 * fails, skipping a source that is still loading, each source type's load path, the view built for
 * a fill and the key built from an adapter suffix. They also cover the add-time button's ad, the
 * timer extension and the countdown. Events records what EventBus posts, config builds a placement
 * config from type:unit strings, and fill pushes one source through a new queue.
 */
package ad.loader

import amoled.vpn.alpha.open.R
import android.app.AlertDialog.BUTTON_NEGATIVE
import android.widget.TextView
import com.Amoled
import com.AppTestBase
import core.shared.AdScene
import core.shared.MessageEvent
import corall.ad.ui.card.CommonNativeAdCardView
import corall.ad.ui.card.FbNativeAdCardView
import corall.ad.ui.card.SmallNativeAdCardView
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.TimeUnit

class AdLoaderTest : AppTestBase() {

    /**
     * The test registers this around a load and unregisters it before asserting, so seen holds the
     * (id, data) pairs posted in between.
     */
    class Events {
        val seen = mutableListOf<Pair<Int, Any?>>()

        @Subscribe
        fun on(event: MessageEvent) {
            seen += event.what() to event.data()
        }
    }

    /**
     * Each "Type:unit" argument becomes one enabled source; for example, "AmBannerAd:u@XAdapter"
     * gives type AmBannerAd and unit u@XAdapter.
     */
    private fun config(vararg sources: String) = PlacementConfig(JSONObject().put("enabled", true)
            .put("sources", org.json.JSONArray(sources.map { JSONObject("{type: ${it.substringBefore(':')}, unit: '${it.substringAfter(':')}'}") })))

    /** Loads [source] through MAIN_BANNER's queue, as its load* method does. */
    private fun fill(source: BaseAd): BaseAdLoader {
        val loader = AdScene.MAIN_BANNER.loader()
        // This replaces whatever queue an earlier fill in the same test left on the shared
        // MAIN_BANNER loader.
        loader.sourceQueue = loader.SourceQueue()
        assertTrue(loader.sourceQueue.loadSource(source))
        // Idling lets the main looper deliver the source's load result before currentAd is read.
        idle()
        return loader
    }

    @Test
    fun waterfallMovesPastFailedSourceToFill() {
        launch()
        val loader = AdScene.CONNECTED.loader()
        assertFalse(loader.isReady())
        // false means load without showing on fill, so the ad stays loaded for the isReady checks.
        loader.load(false)
        idle()
        // The failing source is passed over, and the fill comes from the MpInterstitialAd source.
        assertTrue(loader.currentAd is MpInterstitialAd)
        assertEquals(AdType.MP_INTERSTITIAL, loader.currentType)
        assertTrue(loader.isReady())
        // reset drops the fill, so isReady becomes false again.
        loader.reset()
        assertFalse(loader.isReady())
    }

    @Test
    fun allSourcesFailingResetsLoaderAndReportsAllFailed() {
        launch()
        val events = Events().also { EventBus.getDefault().register(it) }
        // With no active network, every source of the placement fails.
        networkDown()
        val loader = AdScene.CONNECTED.loader()
        loader.load(false)
        idle()
        EventBus.getDefault().unregister(events)
        assertTrue(R.id.msg_ad_interstitial_all_failed to "connected" in events.seen)
        // After the all-failed message, the loader is at state 0 with no current ad and no
        // sources.
        assertEquals(0, loader.state)
        assertNull(loader.currentAd)
        assertTrue(loader.sourceQueue.sources.isEmpty())
    }

    @Test
    fun waterfallSkipsLoadingRewardedSourceAndKeepsLoadInFlight() {
        launch()
        val loader = AdScene.UNLOCK_SERVER.loader()
        val config = config("AmRewardedAd:first", "AmInRewardAd:second")
        config.sources[0].loading = true // an earlier request is still out
        // The first source is passed over because it is still loading, so the queue moves to index
        // 1.
        assertTrue(loader.tryLoad(config))
        assertEquals(1, loader.sourceQueue.index)
        config.sources[0].loading = false
        assertTrue(loader.tryLoad(config)) // within 10 s: the queue is left as it is
        assertEquals(1, loader.sourceQueue.index)
        idle()
        // Idling completes the load of the second source, which becomes the current ad.
        assertTrue(loader.currentAd is AmInRewardAd)
    }

    @Test
    fun everySourceTypeLoadsThroughItsLoadMethod() {
        launch()
        val types = listOf("AmNativeAd", "AmBannerAd", "AmInterstitialAd", "AmRewardedAd", "MpNativeAd",
                "MpBannerAd", "MpInterstitialAd", "FbNativeAd", "WebInterstitialAd", "DirectInterstitialAd",
                "DirectBannerAd", "FbInterstitialAd", "AmOpenAd", "GameAd", "AmInRewardAd",
                "PangleInterstitialAd", "PangleBannerAd")
        // Every type goes through fill and must become currentAd and report isLoaded.
        config(*types.map { "$it:u-$it" }.toTypedArray()).sources.forEach { source ->
            assertSame(source, fill(source).currentAd)
            assertTrue(source.isLoaded)
        }
    }

    @Test
    fun adViewIsBannerOrMatchingNativeCard() {
        launch()
        val banner = config("AmBannerAd:banner").sources[0]
        val view = fill(banner).createAdView()
        // A banner source's own adView is returned as it is, while native sources get a card view
        // that matches their type.
        assertSame((banner as BannerAd).adView, view)
        assertTrue(fill(config("MpNativeAd:mp").sources[0]).createAdView() is SmallNativeAdCardView)
        val fb = fill(config("FbNativeAd:fb").sources[0]).createAdView() as FbNativeAdCardView
        // The FbNativeAdCardView shows Sponsored in its social text.
        assertEquals("Sponsored", fb.findViewById<TextView>(AdViewIds.tv_fb_social_text)!!.text)
        val common = fill(config("AmNativeAd:am").sources[0]).createAdView()!!
        // The class must be exactly CommonNativeAdCardView, not a subclass.
        assertEquals(CommonNativeAdCardView::class.java, common.javaClass)
    }

    @Test
    fun buildKeyAddsMediationAdapterButNotAdMob() {
        launch()
        // The XAdapter suffix is appended to main_banner; the other adapter, and a unit with no @,
        // leave the key as main_banner.
        assertEquals("main_banner_XAdapter", fill(config("AmBannerAd:u@XAdapter").sources[0]).buildKey())
        assertEquals("main_banner", fill(config("AmBannerAd:u@MyAdMobAdapter").sources[0]).buildKey())
        assertEquals("main_banner", fill(config("AmBannerAd:u").sources[0]).buildKey())
    }

    @Test
    fun addTimeAdExtendsTimerThenCountsDown() {
        val activity = launch()
        connect()
        // The end time before the ad, kept for comparison afterwards.
        val end = Amoled.instance.connectTimer().endTime()
        activity.tv_add_time.performClick()
        // The button stays disabled while the ad loads and is shown.
        assertFalse(activity.tv_add_time.isEnabled)
        idle()
        click(BUTTON_NEGATIVE) // closes the ADD_TIME_2 ad
        // Closing the ad adds 30 * 60_000 ms, which is thirty minutes, to the end time.
        assertEquals(end + 30 * 60_000L, Amoled.instance.connectTimer().endTime())
        // triggerActions runs the work that is due now on clock, which starts the countdown at 30
        // s.
        clock.triggerActions()
        idle()
        assertEquals("30 s", activity.tv_add_time.text)
        // Thirty seconds on the test clock end the countdown, and the button reads Add and is
        // enabled again.
        clock.advanceTimeBy(30, TimeUnit.SECONDS)
        idle()
        assertEquals("Add", activity.tv_add_time.text)
        assertTrue(activity.tv_add_time.isEnabled)
    }

    @Test
    fun addTimeButtonComesBackWhenAllSourcesFail() {
        val activity = launch()
        connect()
        // With no network, every source of the add-time ad fails.
        networkDown()
        activity.tv_add_time.performClick()
        assertFalse(activity.tv_add_time.isEnabled)
        idle()
        // The button comes back even though no ad was shown.
        assertTrue(activity.tv_add_time.isEnabled)
    }
}
