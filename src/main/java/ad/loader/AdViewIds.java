package ad.loader;

import amoled.vpn.alpha.open.R;

public final class AdViewIds {

    public static final int tv_fb_social_text = R.id.tv_fb_social_text;

    private AdViewIds() {
    }
}
