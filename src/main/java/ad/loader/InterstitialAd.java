package ad.loader;

import org.json.JSONObject;

public abstract class InterstitialAd extends BaseAd {

    private InterstitialAdListener listener;

    protected InterstitialAd(JSONObject spec) {
        super(spec);
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFilled() {
        listener.onLoaded(this);
    }

    @Override
    protected void onFailed(int error) {
        listener.onFailed(this, error, "error " + error);
    }

    @Override
    protected void onShown() {
        listener.onShown(this);
        listener.onImpression(this);
    }

    @Override
    protected void onClosed() {
        listener.onClosed(this);
    }
}
