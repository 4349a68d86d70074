package ad.loader;

public interface CardEventListener {

    void onImpression(AdConfig config);
}
