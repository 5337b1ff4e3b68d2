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
import D1.g_2
import D1.h_2
import E1.j_2
import m1.a_2
import res.Layouts
import res.Placeholders
import model.MediaItem
import utils.BackgroundRunner
import utils.DateFormatter
import utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import w1.k_2

/**
 * Grid adapter for picking media, optionally capped by selectionLimit, with section names for the
 * fast scroller.
 */
class ImageAdapter() : RecyclerView.Adapter<ImageAdapter.ImageViewHolder>(), FastScrollRecyclerView.SectionedAdapter {

    lateinit var ctx: Context
    lateinit var gridItemBinding: SquareItemBinding
    lateinit var detailedImageBinding: PlaceholderBinding

    private var images = ArrayList<MediaItem>()
    private var imageList = ArrayList<MediaItem>()
    var listener: AlbumSelectListener? = null

    private var selectionLimit = 0
    /**
     * With loadedAlbumId 0, images is the same list as imageList. Otherwise it is a filtered list
     * holding the same MediaItem objects, so flag changes show in both lists.
     */
    constructor(imageList: ArrayList<MediaItem> = ArrayList(), loadedAlbumId: Int = 0, selectionLimit: Int = 0) : this() {
        this.imageList = imageList
        this.selectionLimit = selectionLimit
        if(loadedAlbumId == 0){
            this.images = imageList
        }else{
            imageList.filter {item -> item.bucketId() == loadedAlbumId}.forEach {item -> images.add(item)}
        }
    }

    /**
     * Counts over imageList, not images, so selections made in other albums count toward the
     * limit.
     */
    private fun countSelected(): Int{
        return imageList.count { item -> item.isSelected }
    }

    private fun onItemClick(holder: ImageViewHolder, view: View){
        // A selectionLimit of 0 means no limit: a click only toggles the item.
        if(selectionLimit == 0){
            if(images[holder.k0()].isSelected){
                images[holder.k0()].isSelected = false
                holder.checkbox.setImageResource(Placeholders.unchecked)

                //uncheck
                val position = holder.k0()
                K(position)

            }else{
                images[holder.k0()].isSelected = true
                holder.checkbox.setImageResource(Placeholders.checked)

                //check
                val position = holder.k0()
                K(position)

            }
        }else{

            if(countSelected() <= selectionLimit){
                if(images[holder.k0()].isSelected){
                    //uncheck
                    images[holder.k0()].isSelected = false
                    holder.checkbox.setImageResource(Placeholders.unchecked)



                    // Uncheck drops the count just below the limit, e.g. limit 3, three selected,
                    // one unchecked leaves 2, so every item becomes selectable again.
                    if(countSelected() == selectionLimit - 1 && !images[holder.k0()].isSelected){
                        images.forEach{it.isSelectable = true}

                        var i = 0
                        for(item in images){
                            if(item.isSelectable && !item.isSelected){
                                K(i)
                            }
                            i++
                        }
                    }
                }else{
                    //check
                    images[holder.k0()].isSelected = true
                    holder.checkbox.setImageResource(Placeholders.checked)

                    // Reaching the limit marks every unselected item as not selectable, so no
                    // further item can be checked.
                    if(countSelected() == selectionLimit && images[holder.k0()].isSelected){
                        images.filter {item -> !item.isSelected}.forEach {item -> item.isSelectable = false}

                        var i = 0
                        for(item in images){
                            if(!item.isSelectable){
                                K(i)
                            }
                            i++
                        }
                    }




                }
            }else{
                // Above the limit, selected items marked not selectable are cleared.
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

        // Reports the total across imageList, not just the shown album.
        listener?.onSelectionChanged(countSelected())
    }

    override fun getItemCount(): Int {
        return images.size
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        bindImage(holder, position)
    }

    override fun getSectionName(position: Int): String {
       // Timestamp is in seconds. toLong() comes before the multiplication because any value above
       // 2,147,483 would overflow Int once multiplied by 1000.
       return (DateFormatter().formatDate(images[position].timestamp().toLong() * 1000))
    }

    fun bindImage(holder: ImageViewHolder, position: Int){
        // Selectable flags are recomputed on every bind, so recycled rows match the current count.
        if(selectionLimit != 0){
            if(countSelected() >= selectionLimit){
                images.filter {item -> !item.isSelected}.forEach {item -> item.isSelectable = false}
            }else{
                images.forEach {item -> item.isSelectable = true}
            }
        }

        GlobalScope.launch(Dispatchers.Main) {
            BackgroundRunner(ctx).run {
                try {
                    Glide.u(ctx)
                        .m(images[holder.k0()].path())
                        .a(
                            h_2()
                            .m(Placeholders.placeholder)
                            .d()
                            .d0(500))
                        .V0(
                            k_2
                                .j())
                        .J0(object :
                            g_2<Drawable> {
                            override fun a(
                                e: GlideException?,
                                model: Any?,
                                target: j_2<Drawable>?,
                                isFirstResource: Boolean
                            ): Boolean {
                                Logger.log("error", "error")
                                // A failed load disables the thumbnail, so the item cannot be
                                // clicked.
                                holder.thumbnail.isEnabled = false
                                return false
                            }

                            override fun b(
                                resource: Drawable?,
                                model: Any?,
                                target: j_2<Drawable>?,
                                dataSource: a_2?,
                                isFirstResource: Boolean
                            ): Boolean {
                                holder.thumbnail.isEnabled = true
                                return false
                            }
                        })
                        .H0(holder.thumbnail)
                }catch(e: Exception){
                }
            }
        }

        // INVISIBLE keeps the checkbox's space, so the layout does not shift.
        if(images[holder.k0()].isSelectable){
            holder.thumbnail.isEnabled = true
            holder.checkbox.visibility = View.VISIBLE
        }else{
            holder.thumbnail.isEnabled = false
            holder.checkbox.visibility = View.INVISIBLE
        }

        if(images[holder.k0()].mediaType() == 3){
            holder.durationFrame.visibility = View.VISIBLE
            holder.durationLabel.text = DateFormatter().formatDuration(images[holder.k0()].duration())
        }else{
            holder.durationFrame.visibility = View.GONE
        }

        if(images[holder.k0()].isSelected){
            holder.checkbox.setImageResource(Placeholders.checked)
        }else{
            holder.checkbox.setImageResource(Placeholders.unchecked)
        }

        holder.thumbnail.setOnClickListener { view ->
            onItemClick(holder, view)
        }

        // One dialog per bind, shared so the touch listener can dismiss what the long press
        // opened.
        var dialog: Dialog? = null

        holder.thumbnail.setOnLongClickListener {
            dialog = Dialog(ctx)

            // The window feature must be requested before setContentView, or Android throws.
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog?.setContentView(Layouts.previewDialog)
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))



            GlobalScope.launch(Dispatchers.Main) {
                BackgroundRunner(ctx).run {
                    Glide.u(ctx)
                        .m(images[holder.k0()].path())
                        .H0(
                            detailedImageBinding.image
                        )
                }
            }


            dialog?.show()
            // Returning true consumes the long press, so the click listener does not also toggle
            // selection.
            true
        }

        holder.thumbnail.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                // close the preview once the press ends
                dialog?.dismiss()
            }
            // Returning false leaves click and long-click handling in effect.
            false
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        // ctx is assigned only here, so bindImage needs a holder to have been created first.
        ctx = parent.context
        detailedImageBinding = PlaceholderBinding.inflate(LayoutInflater.from(ctx))
        gridItemBinding = SquareItemBinding.inflate(LayoutInflater.from(ctx))
        return ImageViewHolder(gridItemBinding)
    }

    class ImageViewHolder(binding: SquareItemBinding) : RecyclerView.ViewHolder(binding.root){
        var thumbnail = binding.image
        var checkbox = binding.checkbox
        var frame = binding.frame
        val durationFrame = binding.durationFrame
        val durationLabel = binding.durationLabel
    }
}
