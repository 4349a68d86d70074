package ad.loader;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;

import org.json.JSONObject;

public class AmBannerAd extends BannerAd {

    private AdSize adSize;

    public AmBannerAd(JSONObject spec) {
        super(spec);
    }

    public String getMediationAdapter() {
        return mediationAdapter;
    }

    /**
     * The placement's "size" of the banner; "CUSTOM" takes the full width.
     */
    public String getSizeType() {
        return spec.optString("size");
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    @Override
    public View getAdView() {
        View view = super.getAdView();
        if (view != null && adSize != null) {
            float density = view.getResources().getDisplayMetrics().density;
            view.setLayoutParams(new ViewGroup.LayoutParams(adSize.getWidth() < 0
                    ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (adSize.getWidth() * density),
                    (int) (adSize.getHeight() * density)));
        }
        return view;
    }

    @Override
    public String getPlatform() {
        return "am";
    }
}
