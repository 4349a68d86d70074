package ad.loader;

import org.json.JSONObject;

public class AmInterstitialAd extends InterstitialAd {

    public AmInterstitialAd(JSONObject spec) {
        super(spec);
    }

    /**
     * The mediation adapter that served the last fill.
     */
    public String getMediationAdapter() {
        return mediationAdapter;
    }
}
