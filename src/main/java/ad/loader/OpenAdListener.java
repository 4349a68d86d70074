package ad.loader;

public interface OpenAdListener {

    void onShowFailed(OpenAd ad, int errorCode, String error);

    void onClosed(OpenAd ad);

    void onLoadFailed(OpenAd ad, int errorCode, String error);

    void onLoaded(OpenAd ad);

    void onShown(OpenAd ad);
}
