package ad.loader;

import org.json.JSONObject;

public class PangleInterstitialAd extends InterstitialAd {

    public PangleInterstitialAd(JSONObject spec) {
        super(spec);
    }
}
