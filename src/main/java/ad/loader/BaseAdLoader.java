/*
 * Runs a waterfall of ad sources for one placement and exposes the filled ad to the rest of the
 * SDK. tryLoad builds a SourceQueue from the placement config, and the queue walks the sources in
 * order, handing each one to a type-specific loader that attaches a listener and starts the load.
 * A failure callback advances the shared index and tries the next source; running off the end
 * calls onLoadExhausted, which resets the loader and clears the queue. A successful load stores
 * the ad in currentAd and passes its AdType to the abstract hooks that subclasses implement, and
 * createAdView later turns currentAd into a banner, small card or native card. The state,
 * loadTime, fillTime and firstShowTime fields are shared by the queue callbacks and the view
 * builders.
 */
package ad.loader;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

import corall.ad.ui.card.CommonNativeAdCardView;
import corall.ad.ui.card.FbNativeAdCardView;
import corall.ad.ui.card.SmallNativeAdCardView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdLoader extends AdLoader {

    /**
     * Start time of the current waterfall run in milliseconds, used by the 10-second check in
     * loadAds; onAdLoaded and onLoadExhausted set it to 0 and reset() sets it to -1.
     */
    public long loadTime = 0;
    /**
     * When true, loadAds rebuilds the queue even inside the 10-second window while state is 1.
     */
    public boolean forceRefresh = false;

    /**
     * Set to 1 once loadAds has started a source, 2 by onAdLoaded and loadGameH5, 3 by onAdShown,
     * and back to 0 by resetState and reset().
     */
    public int state = 0;
    /**
     * Type of the last ad that went through onAdLoaded; it is assigned after the hooks run, so
     * those hooks still see the previous type here.
     */
    public AdType currentType;

    /**
     * Time of the first onAdShown since the last reset, or -1 if none has happened yet.
     */
    public long firstShowTime = -1;
    /**
     * Time of the last onAdLoaded, or -1 after reset().
     */
    public long fillTime = -1;

    /**
     * 广告实例
     */
    public BaseAd currentAd;
    /**
     * Created lazily by tryLoad and reused on later calls; reset() empties it but keeps the
     * instance.
     */
    public SourceQueue sourceQueue;

    public BaseAdLoader(AdSdk sdk, int placementId, String name, AdPlacement placement) {
        super(sdk, placementId, name, placement);
    }

    /**
     * Holds the ordered sources of one waterfall run together with the position of the source
     * being tried; the listeners it installs move index forward on failure.
     */
    public class SourceQueue {

        /**
         * Position in sources of the source being tried; loadNextSource sets it back to 0 once it
         * passes the end.
         */
        public int index = 0;
        public final List<BaseAd> sources = new ArrayList<>();

        /**
         * Returns true when a load is already in progress inside the throttle window or a source
         * has started or delivered an ad; returns false when no source in the config could be
         * started.
         */
        public boolean loadAds(PlacementConfig config) {
            // Throttle: with state 1, loadTime 5000 and a call at 9000, 4000 ms have passed, so
            // the method returns true and leaves the running load alone; at 16000 the queue is
            // rebuilt.
            if (state == 1 && (System.currentTimeMillis() - loadTime) < 10000 && !forceRefresh) {
                return true;
            }

            // The old sources and index are discarded before the config's list is copied in, so
            // every run starts from the first configured source.
            sources.clear();
            index = 0;
            sources.addAll(config.getSources());
            // Hook for subclasses, called after the new list is in place and before any source is
            // started.
            onSourcesReset();

            // state and loadTime are set only when some source starts; if none does, state keeps
            // its earlier value and false is returned.
            if (loadNextSource()) {
                state = 1;
                loadTime = System.currentTimeMillis();
                return true;
            }
            return false;
        }

        /**
         * Tries sources from index onward, recursing until one starts or the list ends. Example
         * with [A, B, C]: A returns false, so index becomes 1 and B is tried; if B starts, true is
         * returned, and if B later fails its listener moves index to 2 and calls this again for C.
         */
        public boolean loadNextSource() {
            // Past the end, index goes back to 0 so the next run starts from the beginning; the
            // false result is what makes failure listeners call onLoadExhausted.
            if (index >= sources.size()) {
                index = 0;
                return false;
            }
            BaseAd source = sources.get(index);
            if (loadSource(source)) {
                return true;
            }
            // A source that could not be started, for example null or already loading, is skipped
            // immediately without waiting for any callback.
            index++;
            return loadNextSource();
        }

        /**
         * Dispatches on the runtime type of the source; the first matching instanceof check wins,
         * so the order of these checks decides which loader handles a source that matches more
         * than one.
         */
        public boolean loadSource(BaseAd source) {
            if (source instanceof AmNativeAd) {
                return loadAmNative((AmNativeAd) source);
            }
            if (source instanceof AmBannerAd) {
                return loadAmBanner((AmBannerAd) source);
            }
            if (source instanceof AmInterstitialAd) {
                return loadAmInterstitial((AmInterstitialAd) source);
            }
            if (source instanceof AmRewardedAd) {
                return loadAmRewardVideo((AmRewardedAd) source);
            }
            if (source instanceof MpNativeAd) {
                return loadMpNative((MpNativeAd) source);
            }
            if (source instanceof MpBannerAd) {
                return loadMpBanner((MpBannerAd) source);
            }
            if (source instanceof MpInterstitialAd) {
                return loadMpInterstitial((MpInterstitialAd) source);
            }
            if (source instanceof FbNativeAd) {
                return loadFbNative((FbNativeAd) source);
            }
            if (source instanceof WebInterstitialAd) {
                return loadWebInterstitial((WebInterstitialAd) source);
            }
            if (source instanceof DirectInterstitialAd) {
                return loadDirectInterstitial((DirectInterstitialAd) source);
            }
            if (source instanceof DirectBannerAd) {
                return loadDirectBanner((DirectBannerAd) source);
            }
            if (source instanceof FbInterstitialAd) {
                return loadFbInterstitial((FbInterstitialAd) source);
            }
            if (source instanceof AmOpenAd) {
                return loadAmOpen((AmOpenAd) source);
            }
            if (source instanceof GameAd) {
                return loadGameH5((GameAd) source);
            }
            if (source instanceof AmInRewardAd) {
                return loadAmInReward((AmInRewardAd) source);
            }
            if (source instanceof PangleInterstitialAd) {
                return loadPangleInterstitial((PangleInterstitialAd) source);
            }
            if (source instanceof PangleBannerAd) {
                return loadPangleBanner((PangleBannerAd) source);
            }
            // Types not listed here return false, so loadNextSource skips them.
            return false;
        }

        /**
         * Reuses an already loaded rewarded ad at once; otherwise installs a listener, starts the
         * load and returns true, so the queue waits for a callback.
         */
        public final boolean loadAmRewardVideo(final AmRewardedAd source) {
            if (source == null) {
                return false;
            }
            // A loaded source reports onAdLoaded synchronously, before this method returns true.
            if (source.isLoaded()) {
                currentAd = source;
                onAdLoaded(AdType.AM_REWARD);
                return true;
            }
            // Returning false for a source that is still loading makes the queue move on to the
            // next source instead of waiting.
            if (source.isLoading()) {
                return false;
            }
            // The listener is set before load() so that callbacks from this load reach this
            // queue's index and the loader hooks.
            source.setListener(new RewardedAdListener() {

                @Override
                public void onFailed(RewardedAd rewardedAd, int errorCode, String error) {
                    onAdError(AdType.AM_REWARD, errorCode);
                    // index is advanced before loadNextSource so the failed source is not retried;
                    // exhaustion resets the whole loader.
                    index++;
                    if (!loadNextSource()) {
                        BaseAdLoader.this.onLoadExhausted();
                    }
                }

                @Override
                public void onLoaded(RewardedAd rewardedAd) {
                    currentAd = source;
                    onAdLoaded(AdType.AM_REWARD);
                }

                @Override
                public void onShown(RewardedAd rewardedAd) {
                    onAdShown(AdType.AM_REWARD);
                }

                @Override
                public void onRewarded(RewardedAd rewardedAd) {
                    onRewardEarned();
                }

                @Override
                public void onClosed(RewardedAd rewardedAd) {
                    onAdClosed(AdType.AM_REWARD);
                }
            });
            // onLoadStarted follows load(), so a listener callback fired during load() reaches the
            // hooks before onLoadStarted does.
            source.load();
            onLoadStarted(AdType.AM_REWARD);
            return true;
        }

        /**
         * Unlike the AM loaders, a source that is still loading returns true, so the queue keeps
         * waiting on it.
         */
        public final boolean loadFbInterstitial(FbInterstitialAd source) {
            Context currentContext = AdSdk.getInstance().getCurrentContext();
            // Without an activity only the foreground placement may go on loading
            if (!AdPlacement.FOREGROUND.equals(placement) && !(currentContext instanceof Activity)) {
                // Returning true after a skip stops the waterfall at this source; no load is
                // started and no failure callback will advance the queue.
                onSkipped(AdType.FB_INTERSTITIAL);
                return true;
            }

            if (source == null) {
                return false;
            }
            if (source.isLoading()) {
                return true;
            }
            // A loaded ad is reused only when the settings do not ask for a reload; otherwise the
            // same source is loaded again with a new listener.
            if (source.isLoaded() && !sdk.getSettings().isReloadRequired()) {
                currentAd = source;
                onAdLoaded(AdType.FB_INTERSTITIAL);
                return true;
            }
            source.setListener(new InterstitialAdListener() {

                @Override
                public void onShown(InterstitialAd interstitialAd) {
                    onAdShown(AdType.FB_INTERSTITIAL);
                }

                @Override
                public void onImpression(InterstitialAd interstitialAd) {
                }

                @Override
                public void onClosed(InterstitialAd interstitialAd) {
                    onAdClosed(AdType.FB_INTERSTITIAL);
                }

                @Override
                public void onLeftApplication(InterstitialAd interstitialAd) {
                }

                @Override
                public void onClicked(InterstitialAd interstitialAd) {
                    onAdClicked(AdType.FB_INTERSTITIAL);
                }

                @Override
                public void onFailed(InterstitialAd interstitialAd, int errorCode, String error) {
                    onAdError(AdType.FB_INTERSTITIAL, errorCode);
                    index++;
                    if (!loadNextSource()) {
                        BaseAdLoader.this.onLoadExhausted();
                    }
                }

                @Override
                public void onLoaded(InterstitialAd interstitialAd) {
                    currentAd = source;
                    onAdLoaded(AdType.FB_INTERSTITIAL);
                }
            });

            // The current context is passed to load() cast to Activity.
            source.load((Activity) currentContext);
            onLoadStarted(AdType.FB_INTERSTITIAL);
            return true;
        }

        /**
         * Starts a load on every call, with no check for a loaded or loading source.
         */
        public final boolean loadFbNative(final FbNativeAd source) {
            if (source == null) {
                return false;
            }
            source.setListener(new NativeAdListener() {
                @Override
                public void onClicked(NativeAd nativeAd) {
                    onAdClicked(AdType.FB_NATIVE);
                }

                @Override
                public void onImpression(NativeAd nativeAd) {
                }

                @Override
                public void onFailed(NativeAd nativeAd, int errorCode, String error) {
                    onAdError(AdType.FB_NATIVE, errorCode);
                    index++;
                    if (!loadNextSource()) {
                        BaseAdLoader.this.onLoadExhausted();
                    }
                    // The failed ad is destroyed after the queue has moved on; any exception from
                    // destroy is printed and ignored.
                    try {
                        nativeAd.destroy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoaded(NativeAd nativeAd) {
                    // The ad object delivered by the callback is stored, not the source wrapper
                    // passed in.
                    currentAd = nativeAd;
                    onAdLoaded(AdType.FB_NATIVE);
                }
            });
            // Here onLoadStarted is called before load(), the reverse of most other loaders.
            onLoadStarted(AdType.FB_NATIVE);
            source.load();
            return true;
        }

        /**
         * Only a load callback is installed, so failures never advance the queue from this source.
         */
        public final boolean loadGameH5(GameAd source) {
            source.setListener(new GameAdListener() {

                @Override
                public void onLoaded(GameAd gameAd) {
                    currentAd = gameAd;
                    onDirectAdLoaded(AdType.GAME_H5);
                }
            });
            source.load();
            // state is set to 2 as soon as the load starts, before any ad arrives; onLoaded goes
            // to onDirectAdLoaded, not onAdLoaded, so fillTime and currentType are not updated.
            state = 2;
            onLoadStarted(AdType.GAME_H5);
            return true;
        }

        /**
         * Takes the general BannerAd type; the AmBannerAd-specific size handling below applies
         * only when the runtime type matches.
         */
        public final boolean loadAmBanner(final BannerAd source) {
            if (source == null) {
                return false;
            }
            // A banner still loading returns false, so loadNextSource moves on to the next source.
            if (source.isLoading()) {
                return false;
            }
            source.setListener(new BannerAdListener() {
                @Override
                public void onImpression(BannerAd bannerAd) {

                }

                @Override
                public void onFailed(BannerAd bannerAd, int errorCode, String error) {
                    onAdError(AdType.AM_BANNER, errorCode);
                    index++;
                    if (!loadNextSource()) {
                        BaseAdLoader.this.onLoadExhausted();
                    }
                }

                @Override
                public void onClicked(BannerAd bannerAd) {
                    onAdClicked(AdType.AM_BANNER);
                }

                @Override
                public void onLoaded(BannerAd bannerAd) {
                    currentAd = source;
                    onAdLoaded(AdType.AM_BANNER);
                }
            });

            try {
                // For the "CUSTOM" size type the banner gets width -1, the Google Mobile Ads
                // full-width value, and height 50.
                if ((source instanceof AmBannerAd)
                        && ("CUSTOM").equals(((AmBannerAd) source).getSizeType())) {
                    ((AmBannerAd) source).setAdSize(new AdSize(-1, 50));
                }
                source.load();
                onLoadStarted(AdType.AM_BANNER);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Banner that reports success through onDirectAdLoaded only, so state stays 1 and fillTime
         * is not set when it fills.
         */
        public final boolean loadPangleBanner(final PangleBannerAd source) {
            if (source.isLoading()) {
                return false;
            }
            source.setListener(new BannerAdListener() {
                @Override
                public void onFailed(BannerAd bannerAd, int errorCode, String error) {
                    onAdError(AdType.PANGLE_BANNER, errorCode);
                    index++;
                    if (!loadNextSource()) {
                        BaseAdLoader.this.onLoadExhausted();
                    }
                }

                @Override
                public void onImpression(BannerAd bannerAd) {
                }

                @Override
                public void onClicked(BannerAd bannerAd) {
                    onAdClicked(AdType.PANGLE_BANNER);
                }

                @Override
                public void onLoaded(BannerAd bannerAd) {
                    BaseAdLoader.this.currentAd = source;
                    onDirectAdLoaded(AdType.PANGLE_BANNER);
                }
            });
            source.load();
            onLoadStarted(AdType.PANGLE_BANNER);
            return true;
        }

        /**
         * setListener and load() both run inside the try; any exception from either returns false
         * and the queue moves on.
         */
        public final boolean loadAmNative(AmNativeAd source) {
            if (source == null) {
                return false;
            }
            try {
                source.setListener(new NativeAdListener() {
                    @Override
                    public void onFailed(NativeAd nativeAd, int errorCode, String error) {
                        onAdError(AdType.AM_NATIVE, errorCode);
                        index++;
                        if (!loadNextSource()) {
                            BaseAdLoader.this.onLoadExhausted();
                        }
                    }

                    @Override
                    public void onClicked(NativeAd nativeAd) {
                        onAdClicked(AdType.AM_NATIVE);
                    }

                    @Override
                    public void onImpression(NativeAd nativeAd) {
                    }

                    @Override
                    public void onLoaded(NativeAd nativeAd) {
                        currentAd = nativeAd;
                        onAdLoaded(AdType.AM_NATIVE);
                    }
                });
                source.load();
                onLoadStarted(AdType.AM_NATIVE);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * A loaded open ad is reused at once; otherwise a new listener is set and a load started.
         */
        public final boolean loadAmOpen(AmOpenAd source) {
            if (source.isLoaded()) {
                currentAd = source;
                onAdLoaded(AdType.AM_OPEN);
                return true;
            }
            // Both failure callbacks only report onAdError; neither advances index, so the
            // waterfall does not move past this source.
            source.setListener(new OpenAdListener() {

                @Override
                public void onShowFailed(OpenAd ad, int errorCode, String error) {
                    onAdError(AdType.AM_OPEN, errorCode);
                }

                @Override
                public void onClosed(OpenAd ad) {
                    onAdClosed(AdType.AM_OPEN);
                }

                @Override
                public void onLoadFailed(OpenAd ad, int errorCode, String error) {
                    onAdError(AdType.AM_OPEN, errorCode);
                }

                @Override
                public void onLoaded(OpenAd ad) {
                    currentAd = ad;
                    onAdLoaded(AdType.AM_OPEN);
                }

                @Override
                public void onShown(OpenAd ad) {
                    onAdShown(AdType.AM_OPEN);
                }
            });
            source.load();
            onLoadStarted(AdType.AM_OPEN);
            return true;
        }

        /**
         * Same reuse rule as loadFbInterstitial, but a source that is still loading returns false,
         * so the queue skips it.
         */
        public final boolean loadAmInterstitial(final AmInterstitialAd source) {
            if (source == null) {
                return false;
            }
            if (source.isLoading()) {
                return false;
            }
            if (source.isLoaded() && !sdk.getSettings().isReloadRequired()) {
                currentAd = source;
                onAdLoaded(AdType.AM_INTERSTITIAL);
                return true;
            }
            source.setListener(new InterstitialAdListener() {
                @Override
                public void onShown(InterstitialAd interstitialAd) {
                    onAdShown(AdType.AM_INTERSTITIAL);
                }

                @Override
                public void onImpression(InterstitialAd interstitialAd) {
                }

                @Override
                public void onClosed(InterstitialAd interstitialAd) {
                    onAdClosed(AdType.AM_INTERSTITIAL);
                }

                @Override
                public void onLeftApplication(InterstitialAd interstitialAd) {
                }

                @Override
                public void onClicked(InterstitialAd interstitialAd) {
                    onAdClicked(AdType.AM_INTERSTITIAL);
                }

                @Override
                public void onFailed(InterstitialAd interstitialAd, int errorCode, String error) {
                    onAdError(AdType.AM_INTERSTITIAL, errorCode);
                    index++;
                    if (!loadNextSource()) {
                        BaseAdLoader.this.onLoadExhausted();
                    }
                }

                @Override
                public void onLoaded(InterstitialAd interstitialAd) {
                    currentAd = source;
                    onAdLoaded(AdType.AM_INTERSTITIAL);
                }
            });
            source.load();
            onLoadStarted(AdType.AM_INTERSTITIAL);
            return true;
        }

        /**
         * A loaded source is reused with onAdLoaded, while a fresh load reports through
         * onDirectAdLoaded, so only the reuse path updates state, fillTime and currentType.
         */
        public final boolean loadPangleInterstitial(final PangleInterstitialAd source) {
            if (source.isLoaded()) {
                currentAd = source;
                onAdLoaded(AdType.PANGLE_IN);
                return true;
            }
            source.setListener(new InterstitialAdListener() {

                // Calls onAdDisplayed directly instead of onAdShown, so state and firstShowTime
                // are left unchanged when this ad is shown.
                @Override
                public void onShown(InterstitialAd interstitialAd) {
                    onAdDisplayed(AdType.PANGLE_IN);
                }

                @Override
                public void onImpression(InterstitialAd interstitialAd) {
                }

                @Override
                public void onClosed(InterstitialAd interstitialAd) {
                    onAdClosed(AdType.PANGLE_IN);
                }

                @Override
                public void onLeftApplication(InterstitialAd interstitialAd) {
                }

                @Override
                public void onClicked(InterstitialAd interstitialAd) {
                    onAdClicked(AdType.PANGLE_IN);
                }

                @Override
                public void onFailed(InterstitialAd interstitialAd, int errorCode, String error) {
                    onAdError(AdType.PANGLE_IN, errorCode);
                    index++;
                    if (!loadNextSource()) {
                        BaseAdLoader.this.onLoadExhausted();
                    }
                }

                @Override
                public void onLoaded(InterstitialAd interstitialAd) {
                    currentAd = interstitialAd;
                    onDirectAdLoaded(AdType.PANGLE_IN);
                }
            });
            source.load();
            onLoadStarted(AdType.PANGLE_IN);
            return true;
        }

        /**
         * A loaded source is reused; otherwise the load is started with the load options from the
         * SDK settings.
         */
        public final boolean loadAmInReward(AmInRewardAd source) {
            if (source.isLoaded()) {
                currentAd = source;
                onAdLoaded(AdType.AM_IN_REWARD);
                return true;
            }
            source.setListener(new InRewardAdListener() {
                @Override
                public void onShown() {
                    onAdDisplayed(AdType.AM_IN_REWARD);
                }

                @Override
                public void onLoaded(AmInRewardAd inRewardAd) {
                    currentAd = inRewardAd;
                    onAdLoaded(AdType.AM_IN_REWARD);
                }

                @Override
                public void onRewarded() {
                    onRewardEarned();
                }

                @Override
                public void onClose() {
                    onAdClosed(AdType.AM_IN_REWARD);
                }

                @Override
                public void onError(int errorCode, String error) {
                    onAdError(AdType.AM_IN_REWARD, errorCode);
                    index++;
                    if (!loadNextSource()) {
                        BaseAdLoader.this.onLoadExhausted();
                    }
                }
            });

            try {
                // An exception from load() returns false, so the queue moves on while the listener
                // stays attached to this source.
                source.load(BaseAdLoader.this.sdk.getSettings().getLoadOptions());
                onLoadStarted(AdType.AM_IN_REWARD);
                return true;
            } catch (Exception e) {
                return false;
            }

        }

        /**
         * Starts a load on every non-null call without checking for a loaded or loading ad.
         */
        public final boolean loadMpInterstitial(final MpInterstitialAd source) {
            if (source == null) {
                return false;
            }
            source.setListener(new InterstitialAdListener() {
                @Override
                public void onShown(InterstitialAd interstitialAd) {
                    onAdShown(AdType.MP_INTERSTITIAL);
                }

                @Override
                public void onImpression(InterstitialAd interstitialAd) {
                }

                @Override
                public void onClosed(InterstitialAd interstitialAd) {
                    onAdClosed(AdType.MP_INTERSTITIAL);
                }

                @Override
                public void onLeftApplication(InterstitialAd interstitialAd) {
                }

                @Override
                public void onClicked(InterstitialAd interstitialAd) {
                    onAdClicked(AdType.MP_INTERSTITIAL);
                }

                @Override
                public void onFailed(InterstitialAd interstitialAd, int errorCode, String error) {
                    onAdError(AdType.MP_INTERSTITIAL, errorCode);
                    index++;
                    if (!loadNextSource()) {
                        BaseAdLoader.this.onLoadExhausted();
                    }
                }

                @Override
                public void onLoaded(InterstitialAd interstitialAd) {
                    // The callback's ad object, not the source wrapper, becomes currentAd.
                    currentAd = interstitialAd;
                    onAdLoaded(AdType.MP_INTERSTITIAL);
                }
            });
            source.load();
            onLoadStarted(AdType.MP_INTERSTITIAL);
            return true;
        }

        public final boolean loadMpBanner(final MpBannerAd source) {
            if (source == null) {
                return false;
            }
            source.setListener(new BannerAdListener() {
                @Override
                public void onImpression(BannerAd bannerAd) {
                }

                @Override
                public void onFailed(BannerAd bannerAd, int errorCode, String error) {
                    onAdError(AdType.MP_BANNER, errorCode);
                    index++;
                    if (!loadNextSource()) {
                        BaseAdLoader.this.onLoadExhausted();
                    }
                }

                @Override
                public void onClicked(BannerAd bannerAd) {
                    onAdClicked(AdType.MP_BANNER);
                }

                @Override
                public void onLoaded(BannerAd bannerAd) {
                    currentAd = bannerAd;
                    onAdLoaded(AdType.MP_BANNER);
                }
            });
            source.load();
            onLoadStarted(AdType.MP_BANNER);
            return true;
        }

        /**
         * The layout ids are set before load(); subclasses choose them by overriding
         * getSmallLayoutId and getVideoLayoutId.
         */
        public final boolean loadMpNative(final MpNativeAd source) {
            if (source == null) {
                return false;
            }
            source.setListener(new NativeAdListener() {

                @Override
                public void onFailed(NativeAd nativeAd, int errorCode, String error) {
                    onAdError(AdType.MP_NATIVE, errorCode);
                    index++;
                    if (!loadNextSource()) {
                        BaseAdLoader.this.onLoadExhausted();
                    }
                }

                @Override
                public void onImpression(NativeAd nativeAd) {
                }

                @Override
                public void onClicked(NativeAd nativeAd) {
                    onAdClicked(AdType.MP_NATIVE);
                }

                @Override
                public void onLoaded(NativeAd nativeAd) {
                    currentAd = nativeAd;
                    onAdLoaded(AdType.MP_NATIVE);
                }

            });
            source.setLayoutId(getSmallLayoutId());
            source.setVideoLayoutId(getVideoLayoutId());
            source.load();
            onLoadStarted(AdType.MP_NATIVE);
            return true;
        }

        /**
         * Direct interstitial: no onLoadStarted call, an empty failure callback, and success
         * reported only through onDirectAdLoaded.
         */
        public final boolean loadDirectInterstitial(final DirectInterstitialAd source) {
            source.setListener(new InterstitialAdListener() {
                @Override
                public void onShown(InterstitialAd interstitialAd) {
                    onAdShown(AdType.DIRECT_INTERSTITIAL);
                }

                @Override
                public void onImpression(InterstitialAd interstitialAd) {
                }

                @Override
                public void onClosed(InterstitialAd interstitialAd) {
                    onAdClosed(AdType.DIRECT_INTERSTITIAL);
                }

                @Override
                public void onLeftApplication(InterstitialAd interstitialAd) {
                }

                @Override
                public void onClicked(InterstitialAd interstitialAd) {
                    onAdClicked(AdType.DIRECT_INTERSTITIAL);
                }

                @Override
                public void onFailed(InterstitialAd interstitialAd, int errorCode, String error) {
                }

                @Override
                public void onLoaded(InterstitialAd interstitialAd) {
                    currentAd = source;
                    onDirectAdLoaded(AdType.DIRECT_INTERSTITIAL);
                }
            });
            source.load();
            return true;
        }

        /**
         * Direct banner: only the load callback does anything; it stores the source and calls
         * onDirectAdLoaded.
         */
        public final boolean loadDirectBanner(final DirectBannerAd source) {
            source.setListener(new BannerAdListener() {
                @Override
                public void onImpression(BannerAd bannerAd) {
                }

                @Override
                public void onFailed(BannerAd bannerAd, int errorCode, String error) {
                }

                @Override
                public void onClicked(BannerAd bannerAd) {
                }

                @Override
                public void onLoaded(BannerAd bannerAd) {
                    currentAd = source;
                    onDirectAdLoaded(AdType.DIRECT_BANNER);
                }
            });
            source.load();
            return true;
        }

        /**
         * Web interstitial: same pattern as loadDirectInterstitial, with shown, closed and clicked
         * forwarded to the loader hooks.
         */
        public final boolean loadWebInterstitial(final WebInterstitialAd source) {
            source.setListener(new InterstitialAdListener() {
                @Override
                public void onShown(InterstitialAd interstitialAd) {
                    onAdShown(AdType.WEB_INTERSTITIAL);
                }

                @Override
                public void onImpression(InterstitialAd interstitialAd) {
                }

                @Override
                public void onClosed(InterstitialAd interstitialAd) {
                    onAdClosed(AdType.WEB_INTERSTITIAL);
                }

                @Override
                public void onLeftApplication(InterstitialAd interstitialAd) {
                }

                @Override
                public void onClicked(InterstitialAd interstitialAd) {
                    onAdClicked(AdType.WEB_INTERSTITIAL);
                }

                @Override
                public void onFailed(InterstitialAd interstitialAd, int errorCode, String error) {
                }

                @Override
                public void onLoaded(InterstitialAd interstitialAd) {
                    currentAd = source;
                    onDirectAdLoaded(AdType.WEB_INTERSTITIAL);
                }
            });
            source.load();
            return true;
        }

        /**
         * Empties the list and rewinds index without touching state, loadTime or currentAd.
         */
        public void clear() {
            sources.clear();
            index = 0;
        }
    }

    /**
     * Common success path: records state 2 and the fill time, runs onAdReady and then
     * onDirectAdLoaded, and only after both records currentType.
     */
    public final void onAdLoaded(AdType type) {
        state = 2;
        fillTime = System.currentTimeMillis();
        onAdReady(type);
        onDirectAdLoaded(type);
        currentType = type;
        // Clearing loadTime means any later throttle check finds more than 10 seconds elapsed.
        loadTime = 0;
    }

    /**
     * Every call sets state to 3, but only the first call after a reset records firstShowTime.
     */
    public final void onAdShown(AdType type) {
        state = 3;
        if (-1 == firstShowTime) {
            firstShowTime = System.currentTimeMillis();
        }
        onAdDisplayed(type);
    }

    /**
     * 重置加载状态
     */
    public void resetState() {
        // state is cleared here and again inside reset(), which also drops currentAd, empties the
        // queue and releases the config.
        state = 0;
        reset();
    }

    /**
     * Called by failure listeners when no source is left; because reset() leaves loadTime at -1,
     * it is set to 0 afterwards.
     */
    public final void onLoadExhausted() {
        resetState();
        loadTime = 0;
    }

    /**
     * Safe to call before tryLoad has created the queue; it then does nothing.
     */
    public final void clearQueue() {
        if (sourceQueue != null) {
            sourceQueue.clear();
        }
    }

    /**
     * 加载广告
     *
     * @param config 广告配置
     */
    public boolean tryLoad(PlacementConfig config) {
        // A null config or a null source list returns false before any queue is created.
        if (config == null) {
            return false;
        }
        if (config.getSources() == null) {
            return false;
        }

        // The queue is created once and reused, so later calls go through its throttle check.
        if (sourceQueue == null) {
            sourceQueue = new SourceQueue();
        }
        return sourceQueue.loadAds(config);
    }

    /**
     * Needs both a config and a controller; the decision itself is delegated to the controller's
     * canShow.
     */
    @Override
    public boolean isReady() {
        PlacementConfig config = getAdConfig();
        if (config == null) {
            return false;
        }
        AdController adController = getController();
        if (adController == null) {
            return false;
        }
        return adController.canShow(config);
    }

    /**
     * Builds a view for currentAd: banners get their own view, MP natives a small card and other
     * natives a native card; returns null without a config, without an ad or for any other ad
     * type.
     */
    @Override
    public View createAdView() {
        PlacementConfig config = getAdConfig();
        if (config == null || currentAd == null) {
            return null;
        }
        if (currentAd instanceof BannerAd) {
            return createBannerView((BannerAd) currentAd);
        } else if (currentAd instanceof MpNativeAd) {
            return createSmallCard(config, (MpNativeAd) currentAd);
        } else if (currentAd instanceof NativeAd) {
            return createNativeCard(config, (NativeAd) currentAd);
        }
        return null;
    }

    @Override
    public PlacementConfig getAdConfig() {
        return getAdManager().getConfig(placementId);
    }

    /**
     * True whenever currentAd is set, regardless of state.
     */
    @Override
    public boolean hasAd() {
        return currentAd != null;
    }

    /**
     * Clears timing fields, state and the current ad, empties the queue and releases the placement
     * config; loadTime ends at -1, not 0.
     */
    @Override
    public void reset() {
        firstShowTime = -1;
        fillTime = -1;
        loadTime = -1;
        state = 0;
        currentAd = null;
        clearQueue();
        releaseConfig();
    }

    /**
     * Looks the config up again through the ad manager and releases it only if one exists.
     */
    public final void releaseConfig() {
        PlacementConfig config = getAdConfig();
        if (config != null) {
            config.release();
        }
    }

    /**
     * Fetches the ad manager from the SDK's service lookup under the key "ad_m" and casts it.
     */
    public final AdManager getAdManager() {
        return (AdManager) sdk.getService("ad_m");
    }

    public BaseAd getCurrentAd() {
        return currentAd;
    }

    @Override
    public abstract AdController getController();

    public abstract void onAdClicked(AdType type);

    public abstract void onAdError(AdType type, int errorCode);

    /**
     * Empty by default; loadFbInterstitial calls it when it skips loading for lack of an Activity.
     */
    public void onSkipped(AdType type) {
    }

    public abstract void onAdReady(AdType type);

    public abstract void onLoadStarted(AdType type);

    public abstract void onAdClosed(AdType type);

    /**
     * Also reached from onAdLoaded, so subclasses receive it both for ordinary fills and for the
     * sources that call it directly.
     */
    public abstract void onDirectAdLoaded(AdType type);

    /**
     * 广告在屏幕上上后的回调
     *
     * @param type 广告类型
     */
    public abstract void onAdDisplayed(AdType type);

    public abstract void onRewardEarned();

    /**
     * Empty by default; called from loadAds each time the source list is rebuilt.
     */
    public void onSourcesReset() {
    }

    /**
     * 创建卡片广告视图
     *
     * @return 广告视图
     */
    public abstract CommonNativeAdCardView createCardView();

    /**
     * Returns null by default, which makes createNativeCard return null for FB native ads unless a
     * subclass overrides it.
     */
    public FbNativeAdCardView createFbCardView() {
        return null;
    }

    /**
     * Layout passed to MP native sources in loadMpNative; subclasses may override it.
     */
    public int getSmallLayoutId() {
        return AdLayouts.small_mp_card_layout;
    }

    /**
     * Video layout passed to MP native sources in loadMpNative; subclasses may override it.
     */
    public int getVideoLayoutId() {
        return AdLayouts.small_mp_video_ad_card_layout;
    }

    /**
     * 创建小卡片广告视图
     *
     * @param config       广告配置
     * @param nativeSource 原生广告包装器
     * @return 广告视图
     */
    public final View createSmallCard(AdConfig config, MpNativeAd nativeSource) {
        CommonNativeAdCardView cardView;
        cardView = new SmallNativeAdCardView(sdk);
        // The ad is marked shown when the card is created and before it is bound, not when it
        // reaches the screen.
        onAdShown(AdType.MP_NATIVE);
        cardView.bind(config, nativeSource);
        return cardView;
    }

    /**
     * 创建原生广告视图
     *
     * @param config       广告配置
     * @param nativeSource 原生广告包装器
     * @return 广告视图
     */
    public final View createNativeCard(AdConfig config, NativeAd nativeSource) {
        CommonNativeAdCardView cardView = null;
        try {
            // FB natives use createFbCardView; AM natives and all others use createCardView.
            if (currentAd instanceof FbNativeAd) {
                cardView = createFbCardView();
            } else if (currentAd instanceof AmNativeAd) {
                cardView = createCardView();
            } else {
                cardView = createCardView();
            }
            if (null == cardView) {
                return null;
            }
            final CommonNativeAdCardView finalCardView = cardView;
            // The impression listener reports the ad type by checking currentAd when the
            // impression happens, not when the card is created.
            finalCardView.setEventListener(new CardEventListener() {
                @Override
                public void onImpression(AdConfig config) {
                    if (currentAd == null) {
                        return;
                    }
                    if (currentAd instanceof FbNativeAd) {
                        onAdDisplayed(AdType.FB_NATIVE);
                    } else if (currentAd instanceof AmNativeAd) {
                        onAdDisplayed(AdType.AM_NATIVE);
                    } else if (currentAd instanceof MpNativeAd) {
                        onAdDisplayed(AdType.MP_NATIVE);
                    } else {
                        onAdDisplayed(AdType.UNKNOWN);
                    }
                    // The listener removes itself after the first impression, so each card reports
                    // onAdDisplayed at most once.
                    finalCardView.setEventListener(null);
                }
            });
            cardView.bind(config, nativeSource);

            // The social text view is filled only when the helper says currentAd has social text,
            // and the ad is then cast to FbNativeAd.
            if (NativeAdHelper.hasSocialText(currentAd)) {
                ((TextView) cardView.findViewById(AdViewIds.tv_fb_social_text)).setText(((FbNativeAd) currentAd).getSocialContext());
            }
        } catch (Exception e) {
            // Any exception is printed and the card built so far is returned, possibly unbound or
            // null.
            e.printStackTrace();
        }
        return cardView;
    }

    /**
     * 创建横幅视图
     *
     * @param source adView广告实例
     * @return 显示的view
     */
    public final View createBannerView(final BannerAd source) {
        // Returns null when the banner has no view yet.
        final View view = source.getAdView();
        if (view == null) {
            return null;
        }
        // If the view already has a parent, every child of that parent is removed so the view can
        // be attached again.
        ViewGroup adParent = (ViewGroup) view.getParent();
        if (adParent != null) {
            adParent.removeAllViews();
        }
        final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        // Showing is recorded on the first global layout of the view rather than when it is
        // returned.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so later layouts do not report the banner
                // again.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Maps the platform string to a banner type; any other platform value records
                // nothing.
                switch (source.getPlatform()) {
                    case "mp":
                        onAdShown(AdType.MP_BANNER);
                        break;
                    case "am":
                        onAdShown(AdType.AM_BANNER);
                        break;
                    case "pangle":
                        onAdShown(AdType.PANGLE_BANNER);
                        break;
                    default:
                        break;
                }
            }
        });
        return view;

    }

    /**
     * 获取广告key
     *
     * @return 广告key
     */
    public String buildKey() {
        // Builds a key from the loader name plus the AM mediation adapter name; other ad types
        // keep the empty adapter name.
        String adapterName = "";
        if (currentAd instanceof AmBannerAd) {
            // A failure reading the adapter name leaves adapterName empty, so the key falls back to
            // the bare name.
            try {
                adapterName = ((AmBannerAd) currentAd).getMediationAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (currentAd instanceof AmInterstitialAd) {
            try {
                adapterName = ((AmInterstitialAd) currentAd).getMediationAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (currentAd instanceof AmNativeAd) {
            try {
                adapterName = ((AmNativeAd) currentAd).getMediationAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String suffix = "";
        // TextUtils.isEmpty also covers a null adapter name. Example: name "home" with adapter
        // "CustomAdapter" gives "home_CustomAdapter", while any name containing "admob" in any
        // case, or equal to "error", gives "home".
        if (!TextUtils.isEmpty(adapterName) && (!adapterName.toLowerCase().contains("admob")) && (!adapterName.toLowerCase().equals("error"))) {
            suffix = "_" + adapterName;
        }
        return name + suffix;
    }
}
