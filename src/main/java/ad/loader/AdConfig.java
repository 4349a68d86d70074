package ad.loader;

import org.json.JSONObject;

/**
 * A placement's switches: whether it is enabled and its int value.
 */
public class AdConfig {

    protected final JSONObject json;

    public AdConfig(JSONObject json) {
        this.json = json;
    }

    public boolean isEnabled() {
        return json.optBoolean("enabled");
    }

    public int intValue() {
        return json.optInt("value");
    }
}
