package ad.loader;

public interface BannerAdListener {

    void onImpression(BannerAd ad);

    void onFailed(BannerAd ad, int errorCode, String error);

    void onClicked(BannerAd ad);

    void onLoaded(BannerAd ad);
}
