package ad.loader;

public interface InRewardAdListener {

    void onShown();

    void onLoaded(AmInRewardAd ad);

    void onRewarded();

    void onClose();

    void onError(int errorCode, String error);
}
