package ad.loader;

import org.json.JSONObject;

public class MpBannerAd extends BannerAd {

    public MpBannerAd(JSONObject spec) {
        super(spec);
    }

    @Override
    public String getPlatform() {
        return "mp";
    }
}
