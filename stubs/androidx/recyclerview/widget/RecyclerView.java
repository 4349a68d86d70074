// Stand-in for androidx RecyclerView (not served here): a row of all the adapter's items, bound anew
// on every change, with a layout manager that is told of the rows and of scrolls to a position.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {

    private Adapter<?> adapter;
    private LayoutManager layoutManager;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Adapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(Adapter<?> adapter) {
        this.adapter = adapter;
        adapter.recyclerView = this;
        bindRows();
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void smoothScrollToPosition(int position) {
        if (layoutManager != null) {
            layoutManager.scrollToPosition(this, position);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void bindRows() {
        removeAllViews();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Unlike androidx, every item gets a fresh holder of view type 0, and every row is
            // rebuilt, not just the visible ones, with nothing recycled.
            ViewHolder holder = adapter.onCreateViewHolder(this, 0);
            ((Adapter) adapter).onBindViewHolder(holder, i);
            addView(holder.itemView);
        }
        if (layoutManager != null) {
            layoutManager.onRowsBound(this);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        private RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(android.view.ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                // Rows are rebound at once inside this call, whereas androidx only marks the data
                // changed and rebinds on the next layout pass.
                recyclerView.bindRows();
            }
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {

        protected abstract void onRowsBound(RecyclerView recyclerView);

        protected abstract void scrollToPosition(RecyclerView recyclerView, int position);
    }
}
