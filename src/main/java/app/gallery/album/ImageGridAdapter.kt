/*
 * Shows media items as a thumbnail grid in a RecyclerView, with optional filtering to one bucket,
 * a cap on how many items can be checked, date labels for fast scrolling and a preview dialog
 * while a thumbnail is held down. Selection state lives on the MediaItem objects themselves
 * (isChecked, isSelectable), so the shown list and the full list see the same flags. Each bind
 * first recomputes which items can still be selected, then loads the thumbnail through Glide on a
 * UI post and wires the click, long-click and touch handlers. Clicks flip isChecked, lock or
 * unlock the other items at the cap, redraw the affected rows and report the checked count to the
 * listener. onCreateViewHolder must run before any bind because it sets ctx.
 */
package app.gallery.album

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.gallery.AlbumSelectListener
import app.gallery.databinding.PlaceholderBinding
import app.gallery.databinding.SquareItemBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.picker.gallery.utils.SquareLayout
import com.picker.gallery.utils.scroll.FastScrollRecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import model.MediaItem
import app.gallery.R
import app.gallery.util.UiRunner
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import util.DateFormatter

/**
 * imageList is kept whole in allImages, a non-zero id narrows items to one bucket, and a
 * maxSelection of 0 means no cap on checked items.
 */
class ImageGridAdapter(
    imageList: ArrayList<MediaItem> = arrayListOf(),
    id: Int = 0,
    private var maxSelection: Int = 0,
) :
    RecyclerView.Adapter<ImageGridAdapter.ImageViewHolder>(),
    FastScrollRecyclerView.SectionedAdapter {

    lateinit var gridItemBinding: SquareItemBinding
    lateinit var detailedImageBinding: PlaceholderBinding
    /**
     * The list the grid shows and indexes by adapter position; it holds the same MediaItem objects
     * as allImages, so flags set here show up there.
     */
    private var items: ArrayList<MediaItem> = ArrayList()
    private var listener: AlbumSelectListener? = null
    /**
     * Assigned in onCreateViewHolder and read by binding, Glide loads and the preview dialog, so
     * it must not be read before the first holder is created.
     */
    lateinit var ctx: Context
    /**
     * Holds every item, including those filtered out, so countChecked counts checks made in other
     * buckets too.
     */
    private var allImages: ArrayList<MediaItem> = imageList

    init {
        // A non-zero id limits the shown items to that bucket
        if (id == 0)
            items = imageList
        else {
            // For example, bucket ids 1, 2, 1 with id 1 yield a two-item list.
            val filteredList: ArrayList<MediaItem> = ArrayList()
            imageList.forEach {
                if (it.bucketId == id)
                    filteredList.add(it)
            }
            // items starts empty here, so it ends up holding only the matching items, which are
            // the same objects as those in allImages.
            items.addAll(filteredList)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        ctx = parent.context
        detailedImageBinding = PlaceholderBinding.inflate(LayoutInflater.from(ctx))
        gridItemBinding = SquareItemBinding.inflate(LayoutInflater.from(ctx))
        return ImageViewHolder(gridItemBinding)
    }

    /**
     * The listener gets updateDoneButton with the total checked count after every click; passing
     * null stops those updates.
     */
    public fun setListener(list: AlbumSelectListener?) {
        listener = list
    }

    class ImageViewHolder(binding: SquareItemBinding) : RecyclerView.ViewHolder(binding.root) {
        var image: ImageView = binding.thumbnail
        var frame: SquareLayout = binding.squareItem
        var checkBox: ImageView = binding.checkIcon
        val durationFrame: View = binding.infoBar
        val durationLabel: TextView = binding.durationText
    }

    override fun getSectionName(position: Int): String {
       // dateTaken is multiplied by 1000 before formatting, so 1,700 becomes 1,700,000.
       return DateFormatter().format(items[position].dateTaken.toLong() * 1000)
    }


    /**
     * Counts over allImages rather than items, so the cap applies across all buckets.
     */
    private fun countChecked() = allImages.filter { it.isChecked }.size

    /**
     * At the cap, every unchecked item is locked before drawing; for example, with a cap of 3 and
     * 3 checked, the rest turn unselectable, and below the cap all are unlocked.
     */
    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        if (maxSelection != 0) {
            if (countChecked() >= maxSelection)
                items.filterNot { it.isChecked }.forEach {
                    it.isSelectable = false
                }
            else
                items.forEach { it.isSelectable = true }
        }


        // The Glide request runs in a UiRunner post, so the item is looked up by the holder's
        // position at the time the post runs, not at bind time.
        GlobalScope.launch(Dispatchers.Default) {
            UiRunner(ctx).post({
                try {
                    Glide.with(ctx)
                        .load(items[holder.bindingAdapterPosition].path)
                        .apply(RequestOptions().placeholder(R.drawable.gallery_placeholder).centerCrop().override(500))
                        .transition(
                            DrawableTransitionOptions.withCrossFade()
                        ).listener(object : RequestListener<Drawable> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>,
                                isFirstResource: Boolean
                            ): Boolean {
                                // A failed load disables the thumbnail; returning false leaves
                                // Glide to handle the target as usual.
                                holder.image.isEnabled = false
                                return false
                            }

                            override fun onResourceReady(
                                resource: Drawable,
                                model: Any,
                                target: Target<Drawable>?,
                                dataSource: DataSource,
                                isFirstResource: Boolean
                            ): Boolean {
                                // Re-applies the item's selectable state once the image arrives;
                                // getOrNull returns null when the holder no longer has a valid
                                // position, and the thumbnail is then enabled.
                                holder.image.isEnabled = items.getOrNull(holder.bindingAdapterPosition)?.isSelectable ?: true
                                return false
                            }
                        })
                        .into(holder.image)
                } catch (e: Exception) {
                    // Errors while starting the load are ignored
                }
            })
        }

        // Locked items are disabled and their check icon hidden, while keeping its space in the
        // layout.
        if (items[holder.bindingAdapterPosition].isSelectable) {
            holder.image.isEnabled = true
            holder.checkBox.visibility = View.VISIBLE
        } else {
            holder.image.isEnabled = false
            holder.checkBox.visibility = View.INVISIBLE
        }
        // Only items with mediaType 3 show the info bar with a formatted duration; all others
        // remove it from the layout.
        if (items[holder.bindingAdapterPosition].mediaType == 3) {
            holder.durationFrame.visibility = View.VISIBLE
            holder.durationLabel.text =
                DateFormatter().formatDuration(items[holder.bindingAdapterPosition].duration)
        } else {
            holder.durationFrame.visibility = View.GONE
        }
        if (items[holder.bindingAdapterPosition].isChecked)
            holder.checkBox.setImageResource(R.drawable.gallery_checked)
        else holder.checkBox.setImageResource(R.drawable.gallery_unchecked)

        // A click toggles isChecked; in capped mode it also locks or unlocks the other items when
        // the count crosses the cap.
        holder.image.setOnClickListener {

            if (maxSelection != 0) {
                if (countChecked() <= maxSelection) {

                    if (items[holder.bindingAdapterPosition].isChecked) {
                        items[holder.bindingAdapterPosition].isChecked = false
                        holder.checkBox.setImageResource(R.drawable.gallery_unchecked)

                        // Leaving the cap, for example going from 3 to 2 checked with a cap of 3,
                        // unlocks all items and redraws the unchecked ones so their icons
                        // reappear.
                        if (countChecked() == maxSelection - 1 && !items[holder.bindingAdapterPosition].isChecked) {
                            items.forEach { it.isSelectable = true }
                            items.forEachIndexed { index, item ->

                                if (item.isSelectable && !item.isChecked)
                                    notifyItemChanged(index)
                            }
                        }
                    } else {
                        items[holder.bindingAdapterPosition].isChecked = true
                        holder.checkBox.setImageResource(R.drawable.gallery_checked)

                        // Reaching the cap, for example the second check with a cap of 2, locks
                        // every unchecked item and redraws them as disabled.
                        if (countChecked() == maxSelection && items[holder.bindingAdapterPosition].isChecked) {
                            items.filterNot { it.isChecked }.forEach {
                                it.isSelectable = false
                            }
                            items.forEachIndexed { index, item ->

                                if (!item.isSelectable)
                                    notifyItemChanged(index)
                            }
                        }

                    }

                } else if (countChecked() > maxSelection) {
                    items.forEach {
                        items.filter { it.isChecked && !it.isSelectable }
                            .forEach { it.isChecked = false }
                    }
                }
            } else {

                // Without a cap, the click only flips this item and redraws its row.
                if (items[holder.bindingAdapterPosition].isChecked) {
                    items[holder.bindingAdapterPosition].isChecked = false
                    holder.checkBox.setImageResource(R.drawable.gallery_unchecked)
                    notifyItemChanged(holder.bindingAdapterPosition)
                } else {
                    items[holder.bindingAdapterPosition].isChecked = true
                    holder.checkBox.setImageResource(R.drawable.gallery_checked)
                    notifyItemChanged(holder.bindingAdapterPosition)
                }
            }
            // Runs after every branch, so the listener always receives the current total over
            // allImages.
            listener?.updateDoneButton(countChecked())
        }
        // Preview shown while the thumbnail is held down
        var dialog: Dialog? = null
        // Each long press inflates a fresh preview and a title-less dialog with a transparent
        // background; returning true consumes the long press, so the click toggle does not fire as
        // well.
        holder.image.setOnLongClickListener {
            val preview = PlaceholderBinding.inflate(LayoutInflater.from(ctx))
            detailedImageBinding = preview
            dialog = Dialog(ctx).also { d ->
                d.requestWindowFeature(Window.FEATURE_NO_TITLE)
                d.setContentView(preview.container)
                d.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }

            // The full image for the pressed item loads into the dialog on a UI post, after show
            // has already been called.
            GlobalScope.launch(Dispatchers.Default) {
                UiRunner(ctx).post({
                    Glide.with(ctx)
                        .load(items[holder.bindingAdapterPosition].path)
                        .into(preview.image)
                })
            }

            dialog?.show()
            true
        }

        // Closes the preview once the press ends
        holder.image.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                dialog?.dismiss()
            }
            // Returning false leaves the event to the view, so click and long-click detection
            // still work.
            false
        }
    }

    /**
     * The count follows the filtered list, not allImages.
     */
    override fun getItemCount(): Int = items.size

}
