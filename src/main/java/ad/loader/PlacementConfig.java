package ad.loader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A placement with its ordered sources, each made from its "type" (a source class of this package)
 * and "unit". Released sources are made anew on the next getSources.
 */
public class PlacementConfig extends AdConfig {

    private List<BaseAd> sources;

    public PlacementConfig(JSONObject json) {
        super(json);
    }

    public List<BaseAd> getSources() {
        if (sources == null) {
            sources = new ArrayList<>();
            JSONArray specs = json.optJSONArray("sources");
            for (int i = 0; specs != null && i < specs.length(); i++) {
                JSONObject spec = specs.optJSONObject(i);
                try {
                    sources.add((BaseAd) Class.forName("ad.loader." + spec.getString("type"))
                            .getConstructor(JSONObject.class).newInstance(spec));
                } catch (Exception e) {
                    throw new IllegalArgumentException("bad source " + spec, e);
                }
            }
        }
        return sources;
    }

    public void release() {
        if (sources != null) {
            for (BaseAd source : sources) {
                if (source instanceof NativeAd) {
                    ((NativeAd) source).destroy();
                }
            }
            sources = null;
        }
    }
}
