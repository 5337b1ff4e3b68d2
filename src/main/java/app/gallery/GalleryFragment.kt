/*
 * Shows a photo picker screen: a collapsible album list above a three-column grid of media items,
 * with a done control that returns the selected items to the hosting PickerActivity. onViewCreated
 * calls resetAndLoad, which checks storage permission and either shows topBar or runs loadAlbums;
 * loadAlbums reads preselected ids and calls loadMedia, which stores an AlbumsLoadCallback in
 * listener and then calls initPresenter on the main dispatcher. When onAlbumsLoaded runs, it fills
 * the shared albums, mediaItems and selectedIds lists and then wires up the views. ctx and binding
 * are set in onCreateView, so every other method needs the view to have been created first.
 */
package app.gallery

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.gallery.databinding.GalleryScreenBinding
import app.gallery.model.AlbumItem
import model.MediaItem
import app.gallery.pages.PhotosPageHolder
import app.gallery.ui.ActivityConfigurator
import app.utils.Logger
import app.gallery.util.UiRunner
import com.picker.gallery.view.PickerActivity
import app.gallery.album.AlbumAdapter
import app.gallery.album.ImageGridAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File

class GalleryFragment : Fragment(),AlbumSelectListener {
    /**
     * The setter is private, but AlbumsLoadCallback still changes the contents of this list by
     * sorting it and marking items selected.
     */
    var mediaItems: ArrayList<MediaItem>
        private set
    /**
     * loadMedia swaps in a new list, so the list that setupRecycler hands to the album adapter
     * belongs to the latest load.
     */
    var albums: ArrayList<AlbumItem>
    var selectedIds: ArrayList<Int>
        private set
    private val presenter: PhotosPageHolder
    /**
     * onRequestPermissionsResult acts only on results that carry this code.
     */
    private val permissionRequestCode = 123

    /**
     * Set in onCreateView; the casts of ctx to PickerActivity assume the fragment is hosted by
     * that activity.
     */
    lateinit var ctx: Context

    lateinit var binding: GalleryScreenBinding

    lateinit var listener: AlbumsLoadListener

    /**
     * Created in loadAlbums and applied when onAlbumsLoaded runs, so that callback must not run
     * before loadAlbums.
     */
    lateinit var glm: GridLayoutManager

    init {
        mediaItems = ArrayList()
        albums = ArrayList()
        selectedIds = ArrayList()
        presenter = PhotosPageHolder(this)
    }

    private fun hasStoragePermission(): Boolean {
        // From API 29 only read access is needed; below that both write and read must be granted.
        // With no attached context each comparison is false, so the result is false.
        return if (Build.VERSION.SDK_INT >= 29) {
            context?.checkCallingOrSelfPermission( Manifest.permission.READ_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED
        } else context ?.checkCallingOrSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED && context ?.checkCallingOrSelfPermission( Manifest.permission.READ_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED
    }

    private fun onPermissionButtonClick(view: View?) {
        if (hasStoragePermission()) {
            loadAlbums()
        } else {
            requestStoragePermission()
        }
    }

    private fun onBackButtonClick(view: View?) {
        activity?.onBackPressed()
    }

    /**
     * The lists are cleared before reloading, so a second load does not add the same albums or
     * selections again.
     */
    fun resetAndLoad() {
        mediaItems.clear()
        albums.clear()
        selectedIds.clear()
        if (hasStoragePermission()) {
            loadAlbums()
        } else {
            binding.topBar.visibility = View.VISIBLE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        ctx = inflater.context
        binding = GalleryScreenBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    fun updateAlbumView()
    {
        binding.icon.animate().rotationBy(0.0F).setDuration(300L).setInterpolator(LinearInterpolator()).start()
        // setupRecycler leaves an AlbumAdapter here, so this cast holds once loading has finished.
        val adapter = binding.recyclerView.adapter as AlbumAdapter

        // An empty adapter means the list is collapsed, so this branch expands it. If albums is
        // itself empty, the list stays empty and every tap lands here again.
        if (adapter.malbumList.size == 0)
        {
            binding.recyclerView.adapter = AlbumAdapter(albums, this)
            binding.icon.setImageResource(R.drawable.ic_up)

            try {
                binding.countText.isEnabled = false
                val animation = AnimationUtils.loadAnimation(ctx, R.anim.slide_out_left)
                binding.countText.startAnimation(animation)
            }catch (e: Exception){ }

            binding.countText.visibility = View.GONE
        }
        else
        {
            val selectAlbumsAdapterList : ArrayList<AlbumItem> = ArrayList<AlbumItem>()
            // Collapsing swaps in an adapter over a new empty list rather than clearing albums.
            binding.recyclerView.adapter = AlbumAdapter(selectAlbumsAdapterList, this)
            binding.icon.setImageResource(R.drawable.ic_down)

            binding.countText.isEnabled = true

            // getType() is also passed to the grid as maxSelection, so type 1 allows a single pick
            // and needs no separate done control.
            if ((ctx as PickerActivity).getType() == 1)
            {
                binding.countText.visibility = View.GONE
            }
            else
            {
                binding.countText.visibility = View.VISIBLE
            }
        }
    }

    fun setupRecycler(){
        binding.recyclerView.layoutManager = LinearLayoutManager(ctx)
        // The album list starts collapsed, and the grid adapter gets mediaItems itself, so sorting
        // and selection done on that list reach the grid.
        binding.recyclerView.adapter = AlbumAdapter(ArrayList<AlbumItem>(), this)
        val adapter = ImageGridAdapter(mediaItems, maxSelection = (ctx as PickerActivity).getType())
        if ((ctx as PickerActivity).getType() == 1)
        {
            binding.countText.visibility = View.GONE
        }
        adapter.setListener(this@GalleryFragment)
        binding.fastScrollList.adapter = adapter
    }

    fun showAlbumTitle(galleryAlbums: AlbumItem) {
        binding.emptyText.text = galleryAlbums.name
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == permissionRequestCode) {
            // The permissions are checked again rather than the first result, which is
            // WRITE_EXTERNAL_STORAGE and stays denied from API 29 on even when read is granted.
            if (hasStoragePermission()) {
                loadAlbums()
            } else {
                binding.topBar.visibility = View.VISIBLE
            }
        }
    }

    override fun updateDoneButton(count: Int)
    {
        // With type 1 a selection is final: the selected and selectable items go back at once as
        // the "MEDIA" extra and the screen closes.
        if ((ctx as PickerActivity).getType() == 1) {
            val temp = arrayListOf<MediaItem>()
            mediaItems.forEach {
                if (it.isSelected && it.isSelectable) {
                    temp.add(it)
                }
            }

            val intent = Intent()
            intent.putParcelableArrayListExtra("MEDIA", temp)
            (ctx as PickerActivity).setResult(Activity.RESULT_OK, intent)
            (ctx as PickerActivity).onBackPressed()

        } else {
            val doneText = binding.countText.context.getString(R.string.done_text)
            // A count of 3 gives "(3) " followed by the done_text string; 0 gives done_text alone.
            binding.countText.text = if (count > 0) "($count) $doneText" else doneText
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        resetAndLoad()

        // Tapping dateLabel retries: it loads if permission is granted by now, otherwise it asks
        // again.
        binding.dateLabel.setOnClickListener {
            onPermissionButtonClick(it)
        }

        if (activity != null) {
            val configurator = ActivityConfigurator()
            configurator.configure(requireActivity())
        }

        binding.bottomBar.setOnClickListener {
            onBackButtonClick(it)
        }
    }

    fun requestStoragePermission(): Boolean {
        requestPermissions(
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
            permissionRequestCode
        )
        // Returns true whether or not access is granted; the answer arrives later in
        // onRequestPermissionsResult.
        return true
    }
    
    fun loadMedia() {
        GlobalScope.launch(Dispatchers.Main) {
            albums = ArrayList()
            listener = AlbumsLoadCallback(this@GalleryFragment)
            // The nested launch queues initPresenter to run after the outer coroutine has stored
            // listener.
            GlobalScope.launch(Dispatchers.Main) {
                initPresenter(ctx, listener)
            }
        }
    }

    fun initPresenter(context: Context, listener: AlbumsLoadListener) {
        presenter.release()
    }

    fun loadAlbums()
    {
        binding.topBar.visibility = View.GONE
        glm = GridLayoutManager(ctx, 3)
        binding.fastScrollList.itemAnimator = null
        val bundle = arguments
        if (bundle != null) {
           // When the "photoids" key is present, its list must not be null or !! throws; with no
           // arguments, selectedIds keeps the list cleared in resetAndLoad.
           selectedIds = if (bundle.containsKey("photoids")){
                bundle.getIntegerArrayList("photoids")!!
            }else {
               ArrayList()
           }
        }
        loadMedia()
    }

    private class AlbumsLoadCallback(private val fragment: GalleryFragment) : AlbumsLoadListener {
        override fun onAlbumsLoaded(albums: ArrayList<AlbumItem>, shouldSort: Boolean) {
            // Albums are sorted by name before the "all photos" entry goes in at index 0, so names
            // B, A come out as all photos, A, B.
            albums.sortBy { it.name }

            for(album in albums)
            {
                fragment.albums.add(album)
            }

            // This entry is backed by mediaItems itself, not a copy, so later changes to that list
            // show up in it.
            fragment.albums.add(0, AlbumItem(0, fragment.getString(R.string.all_photos_text), fragment.mediaItems))

            if (!shouldSort) {
                // Items are sorted newest first by file modification time only when shouldSort is
                // false.
                fragment.mediaItems.sortByDescending { File(it.path).lastModified() }
            }

            // Each item whose id matches any preselected id is marked selected; every id is
            // checked against every item.
            for (photoId in fragment.selectedIds)
            {
                for (i in fragment.mediaItems)
                {
                    if (photoId == i.id)
                    {
                        i.isSelected = true
                    }
                }
            }

            UiRunner(fragment.ctx).post {
                fragment.binding.fastScrollList.layoutManager = fragment.glm
                fragment.setupRecycler()

                // Takes the same selected and selectable items as updateDoneButton does for type 1
                // and returns them as the activity result.
                fragment.binding.countText.setOnClickListener {
                    val temp = arrayListOf<MediaItem>()
                    fragment.mediaItems.forEach {
                        if (it.isSelected && it.isSelectable) {
                            temp.add(it)
                        }
                    }
                    val intent = Intent()
                    intent.putParcelableArrayListExtra("MEDIA", temp)
                    (fragment.ctx as PickerActivity).setResult(Activity.RESULT_OK, intent)
                    (fragment.ctx as PickerActivity).onBackPressed()
                }

                // Tapping the album title or the selection bar toggles the album list open or
                // closed.
                fragment.binding.emptyText.setOnClickListener(View.OnClickListener {
                    fragment.updateAlbumView()
                })

                fragment.binding.selectionBar.setOnClickListener(View.OnClickListener {
                    fragment.updateAlbumView()
                })
            }
        }

        override fun onError() {
            // On failure the error is only logged, and the screen keeps whatever it showed before.
            Logger.logError("CURSOR", "FAILED")
        }
    }
}
