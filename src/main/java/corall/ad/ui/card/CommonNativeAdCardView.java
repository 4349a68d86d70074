package corall.ad.ui.card;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ad.loader.AdConfig;
import ad.loader.CardEventListener;
import ad.loader.NativeAd;

/**
 * A native ad as a card; tells its listener of the impression once the card is on screen.
 */
public class CommonNativeAdCardView extends LinearLayout {

    private CardEventListener eventListener;
    private AdConfig config;

    public CommonNativeAdCardView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setEventListener(CardEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void bind(AdConfig config, NativeAd nativeAd) {
        this.config = config;
        removeAllViews();
        addView(createTitleView(nativeAd));
    }

    protected View createTitleView(NativeAd nativeAd) {
        TextView title = new TextView(getContext());
        title.setText(nativeAd.getTitle());
        return title;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (eventListener != null) {
            eventListener.onImpression(config);
        }
    }
}
