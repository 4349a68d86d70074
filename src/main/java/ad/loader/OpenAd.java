package ad.loader;

import org.json.JSONObject;

public abstract class OpenAd extends BaseAd {

    private OpenAdListener listener;

    protected OpenAd(JSONObject spec) {
        super(spec);
    }

    public void setListener(OpenAdListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFilled() {
        listener.onLoaded(this);
    }

    @Override
    protected void onFailed(int error) {
        listener.onLoadFailed(this, error, "error " + error);
    }

    @Override
    protected void onShown() {
        listener.onShown(this);
    }

    @Override
    protected void onClosed() {
        listener.onClosed(this);
    }
}
