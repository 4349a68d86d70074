package ad.loader;

import org.json.JSONObject;

/**
 * An H5 game shown as an ad; only its fill is reported.
 */
public class GameAd extends BaseAd {

    private GameAdListener listener;

    public GameAd(JSONObject spec) {
        super(spec);
    }

    public void setListener(GameAdListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFilled() {
        listener.onLoaded(this);
    }

    @Override
    protected void onFailed(int error) {
    }
}
