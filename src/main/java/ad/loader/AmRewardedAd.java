package ad.loader;

import org.json.JSONObject;

public class AmRewardedAd extends RewardedAd {

    public AmRewardedAd(JSONObject spec) {
        super(spec);
    }
}
