// Stand-in for androidx DrawerLayout (not served here): only its listener, which the app implements.
package androidx.drawerlayout.widget;

import android.view.View;

/**
 * Unlike androidx, where DrawerLayout is a ViewGroup that opens and closes drawers, this class is
 * no view at all and holds only the listener interface.
 */
public class DrawerLayout {

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }
}
