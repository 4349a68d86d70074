package ad.loader;

import android.text.TextUtils;

public final class NativeAdHelper {

    private NativeAdHelper() {
    }

    /**
     * True only for an FbNativeAd that has a social line.
     */
    public static boolean hasSocialText(BaseAd ad) {
        return ad instanceof FbNativeAd && !TextUtils.isEmpty(((FbNativeAd) ad).getSocialContext());
    }
}
