// Stand-in for the VPN tunnel library (no device or tunnel here): connect and disconnect only walk
// through the states 1 connecting, 2 connected, 3 stopping, 4 not connected, on the main thread.
package vpn.tunnel;

import android.os.Handler;
import android.os.Looper;

public class VpnTunnel {

    public interface StateListener {
        void onStateChanged(int state);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final StateListener listener;
    private int state = 4;

    public VpnTunnel(StateListener listener) {
        this.listener = listener;
    }

    /**
     * The server is ignored, and only the timed state changes happen.
     */
    public void connect(String server) {
        handler.removeCallbacksAndMessages(null);
        setState(1);
        handler.postDelayed(() -> setState(2), 1000);
    }

    public void disconnect() {
        if (state == 4) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        setState(3);
        handler.postDelayed(() -> setState(4), 500);
    }

    private void setState(int state) {
        this.state = state;
        listener.onStateChanged(state);
    }
}
