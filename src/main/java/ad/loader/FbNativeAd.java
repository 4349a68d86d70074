package ad.loader;

import org.json.JSONObject;

public class FbNativeAd extends NativeAd {

    public FbNativeAd(JSONObject spec) {
        super(spec);
    }

    /**
     * The social line shown under a loaded ad.
     */
    public String getSocialContext() {
        return loaded ? "Sponsored" : null;
    }
}
