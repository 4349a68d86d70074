package ad.loader;

import org.json.JSONObject;

public class WebInterstitialAd extends InterstitialAd {

    public WebInterstitialAd(JSONObject spec) {
        super(spec);
    }
}
