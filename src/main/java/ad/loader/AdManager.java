package ad.loader;

import android.content.Context;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

import amoled.vpn.alpha.open.R;

/**
 * The placements, read once from res/raw/ad_placements.json.
 */
public class AdManager {

    private final SparseArray<PlacementConfig> configs = new SparseArray<>();

    public AdManager(Context context) {
        try (InputStream in = context.getResources().openRawResource(R.raw.ad_placements)) {
            JSONArray placements = new JSONArray(new Scanner(in).useDelimiter("\\A").next());
            for (int i = 0; i < placements.length(); i++) {
                JSONObject placement = placements.getJSONObject(i);
                configs.put(placement.getInt("id"), new PlacementConfig(placement));
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad ad_placements", e);
        }
    }

    public PlacementConfig getConfig(int id) {
        return configs.get(id);
    }
}
