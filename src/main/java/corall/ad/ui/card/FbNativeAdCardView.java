package corall.ad.ui.card;

import android.content.Context;
import android.widget.TextView;

import ad.loader.AdConfig;
import ad.loader.AdViewIds;
import ad.loader.NativeAd;

/**
 * The card of a Facebook native ad, with a line for its social text.
 */
public class FbNativeAdCardView extends CommonNativeAdCardView {

    public FbNativeAdCardView(Context context) {
        super(context);
    }

    @Override
    public void bind(AdConfig config, NativeAd nativeAd) {
        super.bind(config, nativeAd);
        TextView social = new TextView(getContext());
        social.setId(AdViewIds.tv_fb_social_text);
        addView(social);
    }
}
