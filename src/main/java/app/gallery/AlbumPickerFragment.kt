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
import app.gallery.album.AlbumAdapter
import app.gallery.album.ImageAdapter
import app.gallery.databinding.GalleryScreenBinding
import app.gallery.R
import app.gallery.ui.ActivityConfigurator
import app.gallery.model.AlbumItem
import model.MediaItem
import app.gallery.pages.VideosPageHolder
import app.gallery.util.UiRunner
import app.utils.Logger
import com.picker.gallery.view.PickerActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AlbumPickerFragment : Fragment(), AlbumSelectListener {

    lateinit var listener: AlbumsLoadListener
    lateinit var appContext: Context
    lateinit var binding: GalleryScreenBinding
    var mediaList = ArrayList<MediaItem>()
    var albumList = ArrayList<AlbumItem>()
    var selectedIds: ArrayList<Int>? = ArrayList()
    lateinit var gridLayoutManager: GridLayoutManager
    private val presenter = VideosPageHolder(this)
    /**
     * Matched in onRequestPermissionsResult to pick out this fragment's request.
     */
    private val permissionRequestCode = 123

    /***
     * Checking permission from the user to access the storage
     * If the user allowed to access the storage it returns True value else False.
     *
     * @return boolean
     */
    private fun hasStoragePermission(): Boolean {
        // From Q on only read access is checked; below Q both read and write must be granted. A
        // detached fragment has a null context, which compares unequal and yields false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return context?.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        }

        return context?.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                context?.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Creating view by infalting the gallery screen layout
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        appContext = inflater.context
        binding = GalleryScreenBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    /***
     * Toggling between the off and On of the album section
     * if the album list is empty the albums are shown and the done button is hidden,
     * else the album list is cleared and the done button is shown again.
     */
    fun updateAlbumSelection() {
        val icon = binding.icon
        icon.animate().rotationBy(0F).setDuration(300).setInterpolator(LinearInterpolator())
            .start()
        // An empty adapter list means the album section is collapsed. Expanding shows every album
        // and hides the done button; collapsing swaps in an empty adapter and shows it again. The
        // cast relies on setupAlbumList having installed an AlbumAdapter.
        if (((binding.recyclerView.adapter) as AlbumAdapter).malbumList.size == 0) {
            binding.recyclerView.adapter = AlbumAdapter(albumList, this)
            binding.icon.setImageResource(R.drawable.ic_collapse)
            try {
                binding.countText.isEnabled = false
                binding.countText.startAnimation(
                    AnimationUtils.loadAnimation(
                        appContext,
                        R.anim.done_hide
                    )
                )
            } catch (ignored: Exception) {

            }
            binding.countText.visibility = View.GONE
        } else {
            binding.recyclerView.adapter = AlbumAdapter(ArrayList(), this)
            binding.icon.setImageResource(R.drawable.ic_expand)
            binding.countText.isEnabled = true
            binding.countText.visibility = View.VISIBLE
        }


    }

    fun setupAlbumList() {
        binding.recyclerView.layoutManager = LinearLayoutManager(appContext)
        binding.recyclerView.adapter = AlbumAdapter(ArrayList(), this)

        val imageAdapter = ImageAdapter(
            this.mediaList,
            selectionLimit = (appContext as PickerActivity).getMaxSelection()
        )
        imageAdapter.listener = this
        binding.fastScrollList.adapter = imageAdapter
    }


    /**
     *  Shows the name of the given album.
     */
    fun showAlbumName(galleryAlbums: AlbumItem) {
        binding.emptyText.text = galleryAlbums.name
    }

    /**
     * Loads the gallery when the storage permission was granted, otherwise shows the layout that invites the user.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == permissionRequestCode) {
            // The permissions are checked again rather than the first result, which is the write
            // permission and stays denied from API 29 on even when read is granted.
            if (!hasStoragePermission()) { // Permission is denied
                binding.topBar.visibility = View.VISIBLE
            } else { // Permission is granted
                initViews()
            }
        }
    }

    /**
     * @see AlbumSelectListener.updateDoneButton
     */
    override fun updateDoneButton(i: Int) {
        var text = binding.countText.context.getString(R.string.done_text)
        if (i > 0) {
            // A count of 3 gives "(3) " in front of the done text; zero or less shows the plain
            // text.
            text = "($i) $text"
        }
        binding.countText.text = text
    }

    /**
     * @see Fragment.onViewCreated
     * Loads the gallery when the storage permission is granted, otherwise shows the layout that invites the user.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.emptyText.text = getString(R.string.all_videos_text)
        if (hasStoragePermission()) {
            initViews()
        } else {
            binding.topBar.visibility = View.VISIBLE
        }

        binding.dateLabel.setOnClickListener {
            if (hasStoragePermission()) {
                initViews()
            } else {
                requestStoragePermissions()
            }
        }
        if (activity != null) {
            val configurator = ActivityConfigurator()
            configurator.configure(requireActivity())
        }

        binding.bottomBar.setOnClickListener {
            activity?.onBackPressed()
        }
    }

    /**
     * Requests the storage permissions from the user.
     */
    fun requestStoragePermissions(): Boolean {

        requestPermissions(
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ), permissionRequestCode
        )

        return true
    }

    /**
     * Resets the albums and starts the presenter with a new load listener.
     */
    fun loadAlbums() {
        GlobalScope.launch(Dispatchers.Main) {
            // The album list is replaced before each load, because initViews can run again from
            // the date label or the permission result and would otherwise add the albums twice.
            albumList = ArrayList()

            listener = AlbumsLoadCallback()

            GlobalScope.launch(Dispatchers.Main) {
                startPresenter(appContext, listener)
            }
        }
    }

    /**
     * gets the result whether the media is selected or not and adds it to the arraylist.
     */
    private inner class AlbumsLoadCallback : AlbumsLoadListener {

        override fun onAlbumsLoaded(albums: ArrayList<AlbumItem>, hasFavorites: Boolean) {

            albums.sortWith(AlbumNameComparator())
            for (a in albums) {
                albumList.add(a)
            }

            // The "All videos" entry goes in at index 0 after the name sort, so it always stays
            // first; it shares mediaList rather than holding its own items.
            albumList.add(0, AlbumItem(0, getString(R.string.all_videos_text), mediaList))


            // Media is sorted newest first only when there are no favorites; otherwise the loaded
            // order is kept.
            if (!hasFavorites) {
                mediaList.sortWith(MediaDateComparator())
            }

            // Restores selection for ids passed in through "photoids"; ids with no matching item
            // are ignored.
            selectedIds!!.forEach {
                mediaList.forEach { image ->
                    if (it == image.id) image.setSelected(true)
                }
            }

            val uiRunner = UiRunner(appContext)
            uiRunner.post {
                // gridLayoutManager is set in initViews before loadAlbums runs, so it is
                // initialized here.
                binding.fastScrollList.layoutManager = gridLayoutManager
                setupAlbumList()
                binding.countText.setOnClickListener {
                    val selectedItems =
                        mediaList.filter { item -> item.isSelected && item.isChecked }
                    val intent = Intent()
                    intent.putParcelableArrayListExtra(
                        "MEDIA",
                        selectedItems.toCollection(ArrayList())
                    )
                    (appContext as PickerActivity).setResult(Activity.RESULT_OK, intent)
                    (appContext as PickerActivity).onBackPressed()
                }
                binding.emptyText.setOnClickListener {
                    updateAlbumSelection()
                }
                binding.selectionBar.setOnClickListener {
                    updateAlbumSelection()
                }
            }

        }

        override fun onError() {
            Logger.logError("CURSOR", "FAILED")
        }
    }

    fun startPresenter(appContext: Context, listener: AlbumsLoadListener) {
        presenter.release()
    }
    private class AlbumNameComparator : Comparator<AlbumItem> {
        override fun compare(a1: AlbumItem, a2: AlbumItem): Int {
            return compareValues(a1.name, a2.name)
        }
    }

    private class MediaDateComparator : Comparator<MediaItem> {
        override fun compare(i1: MediaItem, i2: MediaItem): Int {
            // Arguments are swapped so the most recently modified file comes first. A path that
            // doesn't exist reports 0 from lastModified, so such items sort last.
            return compareValues(File(i2.path).lastModified(), File(i1.path).lastModified())
        }
    }

    fun initViews() {
        binding.topBar.visibility = View.GONE
        // Media grid uses three columns.
        gridLayoutManager = GridLayoutManager(appContext, 3)
        binding.fastScrollList.itemAnimator = null
        // Without arguments the previous selection is kept; with arguments but no "photoids" key
        // it is reset to empty.
        arguments?.let {
            selectedIds =
                if (it.containsKey("photoids")) it.getIntegerArrayList("photoids") else ArrayList()
        }

        loadAlbums()
    }
}
