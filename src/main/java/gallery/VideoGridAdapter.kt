/*
 * Turns a list of VideoItem into grid cells. Each cell is one CheckedTextView: the video's file
 * name as text, a check mark that mirrors the item's selected flag, and a thumbnail drawn above
 * the text. Thumbnails are kept in a map keyed by path.
 */
package gallery

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckedTextView
import com.alpha.mp4cutter.R
import java.io.File

/** One cell a video: its thumbnail where the platform makes one, its file name, and its selection. */
@Suppress("DEPRECATION")
class VideoGridAdapter(private val list: List<VideoItem>, private val context: Context) : BaseAdapter() {

    /** Made once a video, as cells are redrawn on every selection change. */
    private val thumbnails = HashMap<String, Bitmap?>()

    override fun getCount() = list.size

    override fun getItem(position: Int) = list[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = list[position]
        // A recycled cell is reused as it is. Only a newly made cell is inflated from grid_item,
        // whose root must be a CheckedTextView for the cast to hold.
        val cell = (convertView ?: LayoutInflater.from(context)
            .inflate(R.layout.grid_item, parent, false)) as CheckedTextView
        cell.text = File(item.path).name
        cell.isChecked = item.selected
        val thumbnail = thumbnails.getOrPut(item.path) {
            ThumbnailUtils.createVideoThumbnail(item.path, MediaStore.Images.Thumbnails.MINI_KIND)
        }
        // The thumbnail goes in the top slot, above the name. When there is none, the slot is set
        // to null, so a recycled cell does not keep another video's image.
        cell.setCompoundDrawablesWithIntrinsicBounds(
            null, thumbnail?.let { BitmapDrawable(context.resources, it) }, null, null
        )
        return cell
    }
}
