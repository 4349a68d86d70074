package ad.loader;

import android.app.Activity;

import org.json.JSONObject;

public class FbInterstitialAd extends InterstitialAd {

    public FbInterstitialAd(JSONObject spec) {
        super(spec);
    }

    /**
     * The network asks for the activity that will show the ad.
     */
    public void load(Activity activity) {
        load();
    }
}
