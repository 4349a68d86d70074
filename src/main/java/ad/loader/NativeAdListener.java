package ad.loader;

public interface NativeAdListener {

    void onClicked(NativeAd ad);

    void onImpression(NativeAd ad);

    void onFailed(NativeAd ad, int errorCode, String error);

    void onLoaded(NativeAd ad);
}
