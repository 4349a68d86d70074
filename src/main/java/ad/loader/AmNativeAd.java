package ad.loader;

import org.json.JSONObject;

public class AmNativeAd extends NativeAd {

    public AmNativeAd(JSONObject spec) {
        super(spec);
    }

    /**
     * The mediation adapter that served the last fill.
     */
    public String getMediationAdapter() {
        return mediationAdapter;
    }
}
