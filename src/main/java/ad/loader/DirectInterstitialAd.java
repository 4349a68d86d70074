package ad.loader;

import org.json.JSONObject;

public class DirectInterstitialAd extends InterstitialAd {

    public DirectInterstitialAd(JSONObject spec) {
        super(spec);
    }
}
