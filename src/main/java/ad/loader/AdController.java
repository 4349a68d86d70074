package ad.loader;

public class AdController {

    /**
     * A placement can show when it is enabled and one of its sources holds a loaded ad.
     */
    public boolean canShow(PlacementConfig config) {
        if (!config.isEnabled()) {
            return false;
        }
        for (BaseAd source : config.getSources()) {
            if (source.isLoaded()) {
                return true;
            }
        }
        return false;
    }
}
