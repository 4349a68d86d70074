package ad.loader;

import org.json.JSONObject;

public class DirectBannerAd extends BannerAd {

    public DirectBannerAd(JSONObject spec) {
        super(spec);
    }

    @Override
    public String getPlatform() {
        return "direct";
    }
}
