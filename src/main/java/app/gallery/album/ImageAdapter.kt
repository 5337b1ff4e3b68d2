/*
 * Shows a grid of media thumbnails for one album or for all albums, and lets the user pick items,
 * optionally up to a limit. The constructor picks the displayed list out of the full list, and
 * both lists hold the same item objects, so flags set through one are seen through the other. Each
 * bind works out which items can still be picked, loads the thumbnail with Glide and wires the
 * listeners. A tap goes to onItemClick, which flips isSelected and isSelectable, refreshes the
 * affected rows and reports the total count to the listener. A long press shows a full preview
 * that closes when the finger lifts.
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
import androidx.recyclerview.widget.RecyclerView
import app.gallery.AlbumSelectListener
import app.gallery.databinding.PlaceholderBinding
import app.gallery.databinding.SquareItemBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.picker.gallery.utils.scroll.FastScrollRecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import app.gallery.R
import model.MediaItem
import app.gallery.util.UiRunner
import util.DateFormatter
import app.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

/**
 * Also gives the fast scroller a section label for each position, taken from the item's date.
 */
class ImageAdapter() : RecyclerView.Adapter<ImageAdapter.ImageViewHolder>(), FastScrollRecyclerView.SectionedAdapter {

    lateinit var ctx: Context
    lateinit var gridItemBinding: SquareItemBinding
    lateinit var detailedImageBinding: PlaceholderBinding

    /**
     * Items shown in the grid. Positions in every notify call and holder lookup refer to this
     * list.
     */
    private var images = ArrayList<MediaItem>()
    /**
     * Full item list. Selections are counted here, so picks made in other albums count toward the
     * limit.
     */
    private var imageList = ArrayList<MediaItem>()
    var listener: AlbumSelectListener? = null

    private var selectionLimit = 0
    /**
     * With loadedAlbumId 0, images is the same list object as imageList. Otherwise it is a new
     * list holding only the items whose bucketId matches, for example only bucket 7 when
     * loadedAlbumId is 7.
     */
    constructor(imageList: ArrayList<MediaItem> = ArrayList(), loadedAlbumId: Int = 0, selectionLimit: Int = 0) : this() {
        this.imageList = imageList
        this.selectionLimit = selectionLimit
        if(loadedAlbumId == 0){
            this.images = imageList
        }else{
            imageList.filter {item -> item.bucketId == loadedAlbumId}.forEach {item -> images.add(item)}
        }
    }

    private fun countSelected(): Int{
        return imageList.count { item -> item.isSelected }
    }

    /**
     * A selectionLimit of 0 means there is no limit, and a tap just flips isSelected and redraws
     * the row.
     */
    private fun onItemClick(holder: ImageViewHolder, view: View){
        if(selectionLimit == 0){
            if(images[holder.bindingAdapterPosition].isSelected){
                images[holder.bindingAdapterPosition].isSelected = false
                holder.checkbox.setImageResource(R.drawable.gallery_unchecked)

                //uncheck
                val position = holder.bindingAdapterPosition
                notifyItemChanged(position)

            }else{
                images[holder.bindingAdapterPosition].isSelected = true
                holder.checkbox.setImageResource(R.drawable.gallery_checked)

                //check
                val position = holder.bindingAdapterPosition
                notifyItemChanged(position)

            }
        }else{

            // With a limit of 3, checking a third item makes every unselected item unselectable
            // and redraws those rows. Unchecking one of the three brings the count to 2, which is
            // limit - 1, so every item becomes selectable again.
            if(countSelected() <= selectionLimit){
                if(images[holder.bindingAdapterPosition].isSelected){
                    //uncheck
                    images[holder.bindingAdapterPosition].isSelected = false
                    holder.checkbox.setImageResource(R.drawable.gallery_unchecked)



                    if(countSelected() == selectionLimit - 1 && !images[holder.bindingAdapterPosition].isSelected){
                        images.forEach{it.isSelectable = true}

                        var i = 0
                        for(item in images){
                            if(item.isSelectable && !item.isSelected){
                                notifyItemChanged(i)
                            }
                            i++
                        }
                    }
                }else{
                    //check
                    images[holder.bindingAdapterPosition].isSelected = true
                    holder.checkbox.setImageResource(R.drawable.gallery_checked)

                    if(countSelected() == selectionLimit && images[holder.bindingAdapterPosition].isSelected){
                        images.filter {item -> !item.isSelected}.forEach {item -> item.isSelectable = false}

                        var i = 0
                        for(item in images){
                            if(!item.isSelectable){
                                notifyItemChanged(i)
                            }
                            i++
                        }
                    }




                }
            }else{
                // Only runs when the count is already above the limit. It clears every item that
                // is both selected and marked unselectable.
                if(countSelected() > selectionLimit){
                    images.forEach {item ->
                        //remove all selections above limit
                        if(item.isSelected && !item.isSelectable){
                            item.isSelected = false
                        }
                    }
                }

            }
        }

        // Reports the count across imageList, not just this album, after every tap in every
        // branch.
        listener?.updateDoneButton(countSelected())
    }

    override fun getItemCount(): Int {
        return images.size
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        bindImage(holder, position)
    }

    override fun getSectionName(position: Int): String {
       // dateTaken is turned into a Long and multiplied by 1000 to get milliseconds, so 1,700
       // seconds becomes 1,700,000. Converting to Long before multiplying keeps large timestamps
       // from overflowing Int.
       return (DateFormatter().format(images[position].dateTaken.toLong() * 1000))
    }

    /**
     * When a limit is set, every bind recomputes isSelectable for all items from the current
     * count. This keeps freshly bound rows consistent with selections made elsewhere.
     */
    fun bindImage(holder: ImageViewHolder, position: Int){
        if(selectionLimit != 0){
            if(countSelected() >= selectionLimit){
                images.filter {item -> !item.isSelected}.forEach {item -> item.isSelectable = false}
            }else{
                images.forEach {item -> item.isSelectable = true}
            }
        }

        // The load is posted to the main thread, so the position is read when the post runs, not
        // when the bind happened. override(500) caps the decoded size for grid cells.
        GlobalScope.launch(Dispatchers.Main) {
            UiRunner(ctx).post {
                try {
                    Glide.with(ctx)
                        .load(images[holder.bindingAdapterPosition].path)
                        .apply(
                            RequestOptions()
                            .placeholder(R.drawable.gallery_placeholder)
                            .centerCrop()
                            .override(500))
                        .transition(
                            DrawableTransitionOptions
                                .withCrossFade())
                        .listener(object :
                            RequestListener<Drawable> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>,
                                isFirstResource: Boolean
                            ): Boolean {
                                Logger.logError("error", "error")
                                // A failed load leaves the thumbnail disabled, so it ignores taps.
                                holder.thumbnail.isEnabled = false
                                return false
                            }

                            override fun onResourceReady(
                                resource: Drawable,
                                model: Any,
                                target: Target<Drawable>?,
                                dataSource: DataSource,
                                isFirstResource: Boolean
                            ): Boolean {
                                // By the time the image is ready the holder may have no valid
                                // position. getOrNull then returns null and the thumbnail falls
                                // back to enabled.
                                holder.thumbnail.isEnabled = images.getOrNull(holder.bindingAdapterPosition)?.isSelectable ?: true
                                return false
                            }
                        })
                        .into(holder.thumbnail)
                }catch(e: Exception){
                }
            }
        }

        // Unselectable items get a disabled thumbnail and a hidden checkbox. INVISIBLE keeps the
        // checkbox's space in the layout.
        if(images[holder.bindingAdapterPosition].isSelectable){
            holder.thumbnail.isEnabled = true
            holder.checkbox.visibility = View.VISIBLE
        }else{
            holder.thumbnail.isEnabled = false
            holder.checkbox.visibility = View.INVISIBLE
        }

        // Only items with mediaType 3 show the duration bar. For all others it is GONE, so it
        // takes no space.
        if(images[holder.bindingAdapterPosition].mediaType == 3){
            holder.durationFrame.visibility = View.VISIBLE
            holder.durationLabel.text = DateFormatter().formatDuration(images[holder.bindingAdapterPosition].duration)
        }else{
            holder.durationFrame.visibility = View.GONE
        }

        if(images[holder.bindingAdapterPosition].isSelected){
            holder.checkbox.setImageResource(R.drawable.gallery_checked)
        }else{
            holder.checkbox.setImageResource(R.drawable.gallery_unchecked)
        }

        // The listeners are set again on every bind, so they always point at the current holder.
        holder.thumbnail.setOnClickListener { view ->
            onItemClick(holder, view)
        }

        // This variable is shared between the long-click and touch listeners of this bind only,
        // through closure capture.
        var dialog: Dialog? = null

        // Each long press builds a new dialog and binding, which replaces detailedImageBinding. It
        // loads the full image without a size override. Returning true consumes the long press, so
        // no click follows it.
        holder.thumbnail.setOnLongClickListener {
            dialog = Dialog(ctx)

            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            detailedImageBinding = PlaceholderBinding.inflate(LayoutInflater.from(ctx))
            val previewImage = detailedImageBinding.image
            dialog?.setContentView(detailedImageBinding.container)
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))



            GlobalScope.launch(Dispatchers.Main) {
                UiRunner(ctx).post {
                    Glide.with(ctx)
                        .load(images[holder.bindingAdapterPosition].path)
                        .into(
                            previewImage
                        )
                }
            }


            dialog?.show()
            true
        }

        // Returning false lets the click and long-click handlers still get the touch events.
        // Dismissing on UP or CANCEL keeps the preview open only while the press lasts, and the
        // safe call does nothing if no dialog was made.
        holder.thumbnail.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                // close the preview once the press ends
                dialog?.dismiss()
            }
            false
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        // ctx is lateinit, so it must be set here before any bind or Glide call reads it.
        ctx = parent.context
        detailedImageBinding = PlaceholderBinding.inflate(LayoutInflater.from(ctx))
        // The item is inflated without a parent, and the binding field is overwritten for every
        // new holder.
        gridItemBinding = SquareItemBinding.inflate(LayoutInflater.from(ctx))
        return ImageViewHolder(gridItemBinding)
    }

    /**
     * Caches the item's views so binding doesn't look them up again.
     */
    class ImageViewHolder(binding: SquareItemBinding) : RecyclerView.ViewHolder(binding.root){
        var thumbnail = binding.thumbnail
        var checkbox = binding.checkIcon
        var frame = binding.squareItem
        val durationFrame = binding.infoBar
        val durationLabel = binding.durationText
    }
}
