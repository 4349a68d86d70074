package ad.loader;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * The ad sdk of the app: knows the resumed activity and serves the placements ("ad_m").
 */
public class AdSdk {

    private static final AdSdk INSTANCE = new AdSdk();

    private final Settings settings = new Settings();
    private Application app;
    private Activity resumed;
    private AdManager adManager;

    public static AdSdk getInstance() {
        return INSTANCE;
    }

    public static void init(Application app) {
        INSTANCE.app = app;
        INSTANCE.resumed = null;
        INSTANCE.adManager = new AdManager(app);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                INSTANCE.resumed = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (INSTANCE.resumed == activity) {
                    INSTANCE.resumed = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * The resumed activity, else the application.
     */
    public Context getCurrentContext() {
        return resumed != null ? resumed : app;
    }

    public Settings getSettings() {
        return settings;
    }

    public Object getService(String name) {
        return "ad_m".equals(name) ? adManager : null;
    }

    public static class Settings {

        /**
         * A loaded ad is shown as it is, without a new request.
         */
        public boolean isReloadRequired() {
            return false;
        }

        public Bundle getLoadOptions() {
            return new Bundle();
        }
    }
}
