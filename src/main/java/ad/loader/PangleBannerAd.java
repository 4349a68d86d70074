package ad.loader;

import org.json.JSONObject;

public class PangleBannerAd extends BannerAd {

    public PangleBannerAd(JSONObject spec) {
        super(spec);
    }

    @Override
    public String getPlatform() {
        return "pangle";
    }
}
