package ad.loader;

import org.json.JSONObject;

public abstract class NativeAd extends BaseAd {

    private NativeAdListener listener;

    protected NativeAd(JSONObject spec) {
        super(spec);
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public String getTitle() {
        return "Ad · " + getUnitId();
    }

    public void destroy() {
        loaded = false;
    }

    @Override
    protected void onFilled() {
        listener.onLoaded(this);
    }

    @Override
    protected void onFailed(int error) {
        listener.onFailed(this, error, "error " + error);
    }
}
