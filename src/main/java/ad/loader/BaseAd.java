package ad.loader;

import android.app.Activity;

import org.json.JSONObject;

import adnet.AdNetwork;

/**
 * One source of a placement: a unit of an ad network, requested through AdNetwork.
 */
public abstract class BaseAd {

    protected final JSONObject spec;
    protected boolean loaded;
    protected boolean loading;
    protected String mediationAdapter;

    protected BaseAd(JSONObject spec) {
        this.spec = spec;
    }

    public String getUnitId() {
        return spec.optString("unit");
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public void load() {
        loading = true;
        AdNetwork.request(AdSdk.getInstance().getCurrentContext(), getUnitId(), (error, adapter) -> {
            loading = false;
            loaded = error == 0;
            mediationAdapter = adapter;
            if (loaded) {
                onFilled();
            } else {
                onFailed(error);
            }
        });
    }

    /**
     * Shows a full-screen ad over the activity; a shown ad is used up.
     */
    public void show(Activity activity) {
        loaded = false;
        AdNetwork.show(activity, getUnitId(), this::onShown,
                this instanceof RewardedAd || this instanceof AmInRewardAd ? this::onRewarded : null,
                this::onClosed);
    }

    protected abstract void onFilled();

    protected abstract void onFailed(int error);

    protected void onShown() {
    }

    protected void onRewarded() {
    }

    protected void onClosed() {
    }
}
