package ad.loader;

import android.view.View;

import org.json.JSONObject;

import adnet.AdNetwork;

public abstract class BannerAd extends BaseAd {

    private BannerAdListener listener;
    private View adView;

    protected BannerAd(JSONObject spec) {
        super(spec);
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * The banner's view once it is loaded, else null.
     */
    public View getAdView() {
        if (adView == null && loaded) {
            adView = AdNetwork.bannerView(AdSdk.getInstance().getCurrentContext(), getUnitId());
        }
        return adView;
    }

    /**
     * The network that serves the banner: "am", "mp", "pangle" or "direct".
     */
    public abstract String getPlatform();

    @Override
    protected void onFilled() {
        listener.onLoaded(this);
    }

    @Override
    protected void onFailed(int error) {
        listener.onFailed(this, error, "error " + error);
    }
}
