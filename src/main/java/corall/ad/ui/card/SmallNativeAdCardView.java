package corall.ad.ui.card;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ad.loader.AdSdk;
import ad.loader.MpNativeAd;
import ad.loader.NativeAd;

/**
 * The small card of a MoPub native ad, drawn from the ad's own layout.
 */
public class SmallNativeAdCardView extends CommonNativeAdCardView {

    public SmallNativeAdCardView(AdSdk sdk) {
        super(sdk.getCurrentContext());
    }

    @Override
    protected View createTitleView(NativeAd nativeAd) {
        TextView title = (TextView) LayoutInflater.from(getContext())
                .inflate(((MpNativeAd) nativeAd).getLayoutId(), this, false);
        title.setText(nativeAd.getTitle());
        return title;
    }
}
