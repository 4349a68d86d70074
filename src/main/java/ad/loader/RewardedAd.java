package ad.loader;

import org.json.JSONObject;

public abstract class RewardedAd extends BaseAd {

    private RewardedAdListener listener;

    protected RewardedAd(JSONObject spec) {
        super(spec);
    }

    public void setListener(RewardedAdListener listener) {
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
    }

    @Override
    protected void onRewarded() {
        listener.onRewarded(this);
    }

    @Override
    protected void onClosed() {
        listener.onClosed(this);
    }
}
