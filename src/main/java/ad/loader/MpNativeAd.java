package ad.loader;

import org.json.JSONObject;

public class MpNativeAd extends NativeAd {

    private int layoutId;
    private int videoLayoutId;

    public MpNativeAd(JSONObject spec) {
        super(spec);
    }

    public int getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setVideoLayoutId(int videoLayoutId) {
        this.videoLayoutId = videoLayoutId;
    }
}
