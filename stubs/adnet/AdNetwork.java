// Stand-in for the ad networks' SDKs (AdMob, MoPub, Facebook, Pangle, ...; not served here). A request
// fails with 2 without a network and with 3 when its unit id holds "nofill"; else it fills, through the
// mediation adapter named after "@" in the unit id, or "AdMobAdapter". Full-screen ads show as a
// closable dialog, banners as a plain view.
package adnet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class AdNetwork {

    public interface Callback {
        void onResult(int error, String adapter);
    }

    private AdNetwork() {
    }

    /**
     * Answers on the main thread, as the networks do.
     */
    public static void request(Context context, String unitId, Callback callback) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // Fill is decided here only by connectivity and by the text of the unit id, whereas real
        // ad networks make a request and their servers decide whether an ad fills.
        int error = network == null || !network.isConnected() ? 2 : unitId.contains("nofill") ? 3 : 0;
        int at = unitId.indexOf('@');
        String adapter = error != 0 ? null : at >= 0 ? unitId.substring(at + 1) : "AdMobAdapter";
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(error, adapter));
    }

    /**
     * A rewarded ad (onRewarded not null) pays out only when watched to the end.
     */
    public static void show(Activity activity, String unitId, Runnable onShown, Runnable onRewarded,
                            Runnable onClosed) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Ad")
                .setMessage(unitId)
                .setNegativeButton("Close", null)
                .setOnDismissListener(d -> onClosed.run());
        if (onRewarded != null) {
            builder.setPositiveButton("Watch to the end", (d, w) -> onRewarded.run());
        }
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(d -> onShown.run());
        dialog.show();
    }

    public static View bannerView(Context context, String unitId) {
        TextView view = new TextView(context);
        view.setText("Ad · " + unitId);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.rgb(255, 213, 79));
        view.setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        return view;
    }
}
