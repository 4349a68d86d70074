package ad.loader;

import org.json.JSONObject;

public class MpInterstitialAd extends InterstitialAd {

    public MpInterstitialAd(JSONObject spec) {
        super(spec);
    }
}
