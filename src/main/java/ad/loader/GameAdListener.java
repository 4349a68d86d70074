package ad.loader;

public interface GameAdListener {

    void onLoaded(GameAd ad);
}
