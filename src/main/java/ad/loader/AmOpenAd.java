package ad.loader;

import org.json.JSONObject;

public class AmOpenAd extends OpenAd {

    public AmOpenAd(JSONObject spec) {
        super(spec);
    }
}
