// Stand-in for github.hellocsl's GalleryLayoutManager (not served here): keeps one row selected,
// transforms every row by its distance from it (-1 to 1), and tells the listener when a scroll
// selects another row.
package github.hellocsl.layoutmanager.gallery;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GalleryLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;

    public interface ItemTransformer {
        void transformItem(GalleryLayoutManager layoutManager, View item, float fraction);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(RecyclerView recyclerView, View item, int position);
    }

    private ItemTransformer itemTransformer;
    private OnItemSelectedListener onItemSelectedListener;
    private int selectedPosition;

    /**
     * The orientation is ignored, unlike the library, which also lays rows out vertically.
     */
    public GalleryLayoutManager(int orientation) {
    }

    public void setItemTransformer(ItemTransformer itemTransformer) {
        this.itemTransformer = itemTransformer;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * Lays the rows of recyclerView out around selectedPosition.
     */
    public void attach(RecyclerView recyclerView, int selectedPosition) {
        this.selectedPosition = selectedPosition;
        recyclerView.setLayoutManager(this);
    }

    @Override
    protected void onRowsBound(RecyclerView recyclerView) {
        selectedPosition = Math.max(0, Math.min(selectedPosition, recyclerView.getChildCount() - 1));
        if (itemTransformer != null) {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                // The fraction is only -1, 0 or 1 and comes from the index, whereas the library
                // computes it from each view's distance to the centre, so it changes smoothly
                // while scrolling.
                float fraction = Math.max(-1, Math.min(1, i - selectedPosition));
                itemTransformer.transformItem(this, recyclerView.getChildAt(i), fraction);
            }
        }
    }

    @Override
    protected void scrollToPosition(RecyclerView recyclerView, int position) {
        if (position < 0 || position >= recyclerView.getChildCount()) {
            return;
        }
        selectedPosition = position;
        onRowsBound(recyclerView);
        if (onItemSelectedListener != null) {
            // The selection is reported as soon as the scroll starts, with no animation.
            onItemSelectedListener.onItemSelected(recyclerView, recyclerView.getChildAt(position), position);
        }
    }
}
