/*
 * Binds a list of albums into a RecyclerView, showing each album's name with its media count, a
 * thumbnail and a badge counting its selected items. The host fragment given at construction is
 * read on every bind and click. Clicking an album installs a new grid adapter, built for that
 * album's id, on the fragment's fastScrollList and then asks the fragment to refresh. The context
 * and bindings are captured in onCreateViewHolder, so they exist only after the first holder is
 * created.
 */
package app.gallery.album

import com.bumptech.glide.request.RequestOptions
import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.gallery.AlbumSelectListener
import app.gallery.GalleryFragment as PhotosFragment
import app.gallery.AlbumPickerFragment as VideosFragment
import app.gallery.databinding.GalleryItemBinding
import app.gallery.databinding.GalleryScreenBinding
import app.gallery.R
import app.gallery.model.AlbumItem
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The no-argument constructor leaves currentFragment unset, so it must be assigned before any row
 * is bound or clicked.
 */
class AlbumAdapter() : RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder>() {
    /**
     * The list passed to the secondary constructor is stored by reference, so later changes to it
     * show up in getItemCount and binding.
     */
    var malbumList = ArrayList<AlbumItem>()
        private set
    lateinit var ctx: Context
    lateinit var currentFragment: Fragment
    lateinit var albumItemBinding: GalleryItemBinding
    lateinit var headerBinding: GalleryScreenBinding

    constructor(albumList: ArrayList<AlbumItem>, currentFragment: Fragment) : this() {
        this.malbumList = albumList
        this.currentFragment = currentFragment
    }

    override fun getItemCount(): Int {
        return malbumList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
        // Each call overwrites ctx and both bindings, so these fields refer only to the most
        // recently created holder's views.
        this.ctx = parent.context
        headerBinding = GalleryScreenBinding.inflate(LayoutInflater.from(ctx))
        albumItemBinding = GalleryItemBinding.inflate(LayoutInflater.from(ctx))
        return AlbumViewHolder(albumItemBinding)
    }

    @SuppressLint("SetTextI18n", "UnsafeOptInUsageError")
    override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
        // Every media item of the album is scanned for this count; with 3 of 10 selected, the
        // badge shows 3.
        val selectedMedia = malbumList[holder.bindingAdapterPosition].mediaItems.count {
            it.isSelected()
        }
        // The badge appears only when at least one item is selected and the album is a bucket,
        // not the "all" album with id 0.
        if (selectedMedia > 0 && malbumList[holder.bindingAdapterPosition].id != 0) {
            holder.selectedCount.visibility = View.VISIBLE
            holder.selectedCount.text = selectedMedia.toString()
        } else holder.selectedCount.visibility = View.GONE
        holder.title.text =
            malbumList[holder.bindingAdapterPosition].name + " (" + malbumList[holder.bindingAdapterPosition].mediaItems.size + ")"
        /** Load Thumbnail */
        GlobalScope.launch(Dispatchers.Default) {
            launch(Dispatchers.Main) {
                try {
                    // Row 0 uses its first media item's uri when it has one; an empty row 0 and
                    // every other row use thumbnailPath.
                    val mediaPath = if (holder.bindingAdapterPosition == 0 &&
                        malbumList[0].mediaItems.size > 0
                    ) malbumList[0].mediaItems[0].uri
                    else malbumList[holder.bindingAdapterPosition].thumbnailPath
                    // The load is skipped once the fragment has no view, because
                    // Glide.with(fragment) ties the request to that fragment's lifecycle.
                    if (currentFragment.view != null) {
                        Glide.with(currentFragment)
                            .load(mediaPath)
                            .apply(RequestOptions().centerCrop().placeholder(R.drawable.gallery_placeholder))
                            .into(holder.thumbnail)
                    }
                } catch (_: Exception) {
                }
            }
        }
        // Each click replaces the fragment's list adapter with a new one, limited to the clicked
        // album's bucket (id 0 shows every item).
        holder.frame.setOnClickListener {
            // Only these two fragment types are handled; with any other fragment the click does
            // nothing.
            when (val fragment = currentFragment) {
                is PhotosFragment -> {
                    fragment.showAlbumTitle(malbumList[holder.bindingAdapterPosition])
                    val albumSelectedItems = fragment.mediaItems
                    ImageGridAdapter(
                        albumSelectedItems,
                        malbumList[holder.bindingAdapterPosition].id
                    ).also {
                        // The safe cast passes null when the fragment does not implement
                        // AlbumSelectListener.
                        it.setListener(currentFragment as? AlbumSelectListener)
                        fragment.binding.fastScrollList.adapter = it
                    }
                    fragment.updateAlbumView()
                }

                is VideosFragment -> {
                    fragment.showAlbumName(malbumList[holder.bindingAdapterPosition])
                    val mediaList = fragment.mediaList
                    ImageAdapter(
                        mediaList, malbumList[holder.bindingAdapterPosition].id
                    ).also {
                        it.listener = currentFragment as? AlbumSelectListener
                        fragment.binding.fastScrollList.adapter = it
                    }
                    fragment.updateAlbumSelection()
                }
            }
        }
    }

    /**
     * The item views are looked up once per holder, so binding only sets their content.
     */
    class AlbumViewHolder(binding: GalleryItemBinding) : RecyclerView.ViewHolder(binding.root) {
        val thumbnail: ImageView = binding.thumbnail
        val title: TextView = binding.title
        val selectedCount: TextView = binding.label
        val frame: FrameLayout = binding.container
    }
}
