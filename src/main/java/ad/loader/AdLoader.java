package ad.loader;

import android.view.View;

/**
 * One ad placement of the app, loaded through the sdk.
 */
public abstract class AdLoader {

    protected final AdSdk sdk;
    protected final int placementId;
    protected final String name;
    protected final AdPlacement placement;

    public AdLoader(AdSdk sdk, int placementId, String name, AdPlacement placement) {
        this.sdk = sdk;
        this.placementId = placementId;
        this.name = name;
        this.placement = placement;
    }

    public abstract boolean isReady();

    public abstract View createAdView();

    public abstract PlacementConfig getAdConfig();

    public abstract boolean hasAd();

    public abstract void reset();

    public abstract AdController getController();
}
