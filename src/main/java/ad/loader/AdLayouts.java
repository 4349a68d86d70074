package ad.loader;

import amoled.vpn.alpha.open.R;

public final class AdLayouts {

    public static final int small_mp_card_layout = R.layout.small_mp_card_layout;
    public static final int small_mp_video_ad_card_layout = R.layout.small_mp_video_ad_card_layout;

    private AdLayouts() {
    }
}
