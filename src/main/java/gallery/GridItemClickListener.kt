package gallery

import android.app.Activity
import android.view.View
import android.widget.AdapterView

/** A tap on a cell toggles that video's selection and redraws the grid. */
class GridItemClickListener(activity: Activity, private val adapter: VideoGridAdapter) :
    AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val item = adapter.getItem(position)
        item.selected = !item.selected
        adapter.notifyDataSetChanged()
    }
}
