package ad.loader;

import android.os.Bundle;

import org.json.JSONObject;

public class AmInRewardAd extends BaseAd {

    private InRewardAdListener listener;

    public AmInRewardAd(JSONObject spec) {
        super(spec);
    }

    public void setListener(InRewardAdListener listener) {
        this.listener = listener;
    }

    public void load(Bundle options) {
        load();
    }

    @Override
    protected void onFilled() {
        listener.onLoaded(this);
    }

    @Override
    protected void onFailed(int error) {
        listener.onError(error, "error " + error);
    }

    @Override
    protected void onShown() {
        listener.onShown();
    }

    @Override
    protected void onRewarded() {
        listener.onRewarded();
    }

    @Override
    protected void onClosed() {
        listener.onClose();
    }
}
