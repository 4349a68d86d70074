package corall.base.app

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** One [layoutId] row per item, filled by [binder]. */
class CommonAdapter<T>(
        private val layoutId: Int,
        private val items: List<T>,
        private val binder: (Holder, T, Int) -> Unit
) : RecyclerView.Adapter<CommonAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        fun <V : View> getView(id: Int): V = itemView.findViewById(id)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) = binder(holder, items[position], position)

    override fun getItemCount() = items.size
}
