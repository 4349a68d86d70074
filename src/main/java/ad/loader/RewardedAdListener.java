package ad.loader;

public interface RewardedAdListener {

    void onFailed(RewardedAd ad, int errorCode, String error);

    void onLoaded(RewardedAd ad);

    void onShown(RewardedAd ad);

    void onRewarded(RewardedAd ad);

    void onClosed(RewardedAd ad);
}
