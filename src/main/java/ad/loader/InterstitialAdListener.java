package ad.loader;

public interface InterstitialAdListener {

    void onShown(InterstitialAd ad);

    void onImpression(InterstitialAd ad);

    void onClosed(InterstitialAd ad);

    void onLeftApplication(InterstitialAd ad);

    void onClicked(InterstitialAd ad);

    void onFailed(InterstitialAd ad, int errorCode, String error);

    void onLoaded(InterstitialAd ad);
}
