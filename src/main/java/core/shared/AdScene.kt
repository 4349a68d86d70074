/*
 * Lists the app's ad scenes and gives each one its own loader, built from the scene's lowercase
 * name and its placement id. Callers go through the scene, which hands load, readiness, show,
 * tryShow and close on to that loader.
 */
package core.shared

import java.util.Locale

/**
 * The app's ad scenes, each with its placement in res/raw/ad_placements.json and its loader.
 * FUNCTION_* scenes hold settings only (enabled, int value).
 */
enum class AdScene(placementId: Int, create: (String, Int) -> CommonAdLoader) {
    MAIN_BANNER(1, ::CommonAdLoader),
    MAIN_BANNER_ONLINE(2, ::CommonAdLoader),
    EXIT_APP(3, ::InterstitialAdLoader),
    DISCONNECTED(4, ::InterstitialAdLoader),
    DISCONNECT_ASK(5, ::InterstitialAdLoader),
    ADD_TIME(6, ::InterstitialAdLoader),
    ADD_TIME_2(7, ::InterstitialAdLoader),
    CONNECTED(8, ::InterstitialAdLoader),
    UNLOCK_SERVER(9, ::RewardedAdLoader),
    SPLASH(10, ::InterstitialAdLoader),
    FUNCTION_ADD_TIME_INTERVAL(11, ::CommonAdLoader),
    FUNCTION_GUIDE(12, ::CommonAdLoader);

    /**
     * This is built once, when the enum constant is created, so a scene keeps the same loader for
     * the whole process.
     */
    private val loader = create(sceneName(), placementId)

    /**
     * For example, MAIN_BANNER_ONLINE gives main_banner_online, and Locale.ROOT keeps that result
     * the same under any default locale.
     */
    fun sceneName() = name.lowercase(Locale.ROOT)

    fun loader() = loader

    /** Loads the ad and shows it once it fills. */
    fun load() {
        loader.load(true)
    }

    fun isReady() = loader.isReady()

    fun show() = loader.show()

    fun tryShow(force: Boolean) = loader.tryShow(force)

    fun close() = loader.close()
}
