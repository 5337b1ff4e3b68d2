/*
 * Shows a conversation thread's media attachments as a grid in a bottom-sheet dialog. The user can
 * select items, act on them from an action bar, and open a full-screen swipe viewer. newInstance
 * stores the activity, callback and thread id. onCreateView builds the grid, adapter and selection
 * tracker and wires the presenter. onViewCreated asks the presenter to load the thread's
 * attachments. The presenter answers through the AttachmentsView callbacks, which feed the adapter
 * and rebuild the image list shared with any open viewer. Bar actions work on the current
 * selection and then clear it.
 */
package app.attachments;

import app.chat.thread.ChatImageLoader;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.MmsModel;
import com.prirara.chat.sms.presentation.chat.composer.BaseComposerActivity;
import com.prirara.chat.sms.presentation.chat.view.ActionBottomBar;
import com.prirara.chat.sms.presentation.core.BaseActivityBase;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import attachment.grid.AttachmentAdapter;
import attachment.grid.AttachmentSelection;
import attachment.grid.AttachmentViewHolder;
import attachment.grid.ListItem;

import java.util.stream.Collector;
import java.util.stream.Collectors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.analytics.GlideAccess;
import app.analytics.Navigator;

import app.core.Utils;

import app.swipe.MediaPagerAdapter;
import app.swipe.MediaViewerFragment;

import app.utils.Logger;
import app.utils.ColorUtils;

import app.imagecompress.MediaItemInfo;

import app.ads.BaseSettingsActivity;

import previewsheet.PreviewBottomSheet;

import messaging.model.MagicCard;
import messaging.model.MessageContent;
import messaging.model.ImageMedia;

import media.MediaActionHandler;

import share.ShareIntents;

import ui.binding.RecyclerListBinding;

import androidx.recyclerview.selection.ItemKeyProvider;
import timber.log.Timber;

public class AttachmentPreviewDialog extends com.google.android.material.bottomsheet.BottomSheetDialogFragment implements AttachmentsView, AttachmentSelection.SelectionObserver, MediaPagerAdapter.AdapterListener, ActionBottomBar.Listener, AttachmentViewHolder.MediaViewHolder.OnMediaClickListener {

	private static final String TAG = "ef.o";
	/**
	 * Image entries for the swipe viewer, rebuilt from the adapter list by updateItemsAndPreview
	 * and handed to open viewers; positions here are what onMediaClicked passes to the viewer.
	 */
	private final List items = new ArrayList();
	protected AttachmentsPresenter presenter;
	protected Navigator router;
	/**
	 * -1 marks "no thread"; onCreateView dismisses and skips presenter wiring while it stays -1.
	 */
	public long threadId = -1;
	protected TextView emptyView;
	protected RecyclerView recyclerView;
	protected ProgressBar progressBar;
	protected AttachmentSelection selectionTracker;
	private RequestManager glideRequests;
	private AttachmentAdapter gridAdapter;
	private BaseComposerActivity activity;
	private PreviewCallback callback;
	private MediaViewerFragment.MediaViewerCallback fragmentListener;
	/**
	 * Pixel gap added above text rows; stays 0 until onViewCreated reads it.
	 */
	private int thumbnailSpacing;

	/**
	 * Used when the framework recreates the fragment; activity and callback then stay null, so
	 * onCreateView dismisses.
	 */
	public AttachmentPreviewDialog() {
	}

	private AttachmentPreviewDialog(BaseComposerActivity activity, PreviewCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void onSelectionActivated() {
		getBottomSheet().getBottomBar().setVisibleButtons(2);
	}

	@Override
	public void onEmojiClick() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		readThreadIdArgument();
		// dismiss() does not return early, so a view is still inflated below; the second check at
		// the presenter block keeps the rest from running.
		if (activity == null || threadId == -1) {
			dismiss();
		}

		RecyclerListBinding binding = RecyclerListBinding.inflate(inflater, container, false);
		recyclerView = binding.recyclerView;
		emptyView = binding.emptyText;
		progressBar = binding.progressBar;
		setUpViews();
		if (activity != null && threadId != -1) {
			// The next lines dereference presenter, so it must already be assigned here, for
			// example through AttachmentPreviewInjector.setPresenter.
			activity.createPresenter().injectOptionsView(this);
			glideRequests = GlideAccess.withFragment(this);
			presenter.setView(this);

			// Routes viewer gestures back to that viewer: a tap on media autoplays it, a long
			// press opens it, and a page tap toggles its controls.
			fragmentListener = new MediaViewerFragment.MediaViewerCallback() {

				@Override
				public void onMediaClick(MediaViewerFragment fragment, String mediaId) {
					if (fragment != null) {
						fragment.openMediaAutoPlay(mediaId);
					}
				}

				@Override
				public void onMediaLongClick(MediaViewerFragment fragment, String mediaId) {
					if (fragment != null) {
						fragment.openMedia(mediaId);
					}
				}

				@Override
				public void onPageTap(MediaViewerFragment fragment) {
					if (fragment != null) {
						fragment.toggleControls();
					}
				}
			};
		}
		return binding.getRoot();
	}

	@Override
	public void onLoadFailed(Throwable throwable) {

		showEmptyView();
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (presenter != null) {
			// presenter is null when the activity or thread id was missing, hence the check.
			presenter.dispose();
		}
	}

	@Override
	public void onBottomBarHidden() {

	}

	@Override
	public void onMediaClicked(MessageModel model) {
		if (!items.isEmpty()) {
			// Maps each viewer item whose label equals the clicked message's media URL to its
			// index; indexOf returns the first equal element. With labels [a, b, c] and URL b,
			// positions is [1] and the viewer opens at 1.
			List positions = (List) ((List<MagicCard>) items).stream().filter(item -> matchesMedia(model, item)).map(items::indexOf).collect(Collectors.toList());
			if (!positions.isEmpty()) {
				int position = (int) positions.get(0);
				// Shown under the tag "ImageViewer", which updateItemsAndPreview uses to find the
				// viewer and push new items into it.
				new MediaViewerFragment.MediaViewerBuilder(getActivity(), createImageViewerCallbacks())
						.setPosition(position)
						.setItems(items)
						.setTransformerType(1011)
						.setDismissStyle(2012)
						.setCallback(fragmentListener)
						.setAdapterListener(this)
						.build()
						.show(getParentFragmentManager(), "ImageViewer");
			}
		}

	}

	@Override
	public void onSelectionCleared() {
		getBottomSheet().getBottomBar().collapse();
	}

	@Override
	public void onLoadStarted() {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLocationClick() {
		// Shares the selected attachments, refusing when their estimated size is too large.
		ArrayList galleryAttachments = buildImageAttachments();
		long size = 0L;

		// rough estimate of the size the attachments take in the share intent
		MessageContent attachment;
		// Each attachment adds (content + id + mime lengths, nulls as 0) × 2 bytes per char + 108.
		// With lengths 60, 20 and 10 that is 90 × 2 + 108 = 288 bytes.
		for (Iterator iterator = galleryAttachments.iterator(); iterator.hasNext(); size += (long) ((attachment.getContent() != null ? attachment.getContent().length() : 0) + (attachment.getContentId() != null ? attachment.getContentId().length() : 0) + (attachment.getMimeType() != null ? attachment.getMimeType().length() : 0)) * 2L + 108L) {
			attachment = (MessageContent) iterator.next();
		}

		float sizeInMb = (float) size / 1024.0F / 1024.0F;
		// 0.75 MB is 786432 bytes; at 288 bytes each, 2730 attachments pass (786240) and 2731 are
		// refused (786528).
		if (sizeInMb > 0.75F) {
			Utils.showMessage(getContext(), R.string.message_image_size_error);
		} else if (activity != null) {
			Intent sharedIntent = ShareIntents.buildShareIntent(activity, galleryAttachments, "");
			router.openShareChooser(activity, sharedIntent);
			this.hideSelectionBar();
		}
	}

	@Override
	public void onRetryFailed(List uris, Throwable e) {

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Theming only applies when hosted by a BaseSettingsActivity. If either getter throws, the
		// defaults -1 and false are kept. The getCount value feeds both the adapter's selected
		// position and the background color.
		if (getActivity() instanceof BaseSettingsActivity) {
			int bgColor = -1;
			boolean selectionEnabled = false;
			try {
				bgColor = ((BaseSettingsActivity) getActivity()).getCount();
				selectionEnabled = ((BaseSettingsActivity) getActivity()).isEnabled();
			} catch (Exception e) {
				// keep the defaults
			}

			if (gridAdapter != null) {
				gridAdapter.setSelectedPosition(bgColor);
				gridAdapter.setSelectionActive(selectionEnabled);
			}
			if (getDialog() != null) {
				BaseActivityBase.applySystemBarTheme(getDialog().getWindow(), BaseActivityBase.isDarkTheme(getContext()), ((BaseSettingsActivity) getActivity()).getSystemBarColor(), true);
				view.setBackgroundColor(bgColor);
				getBottomSheet().getBottomBar().setBackgroundColor(bgColor);
			}
		}
		// Read before loading so the text-row decoration has its spacing when the first list
		// arrives.
		thumbnailSpacing = (int) getContext().getResources().getDimension(R.dimen.margin_8);

		// load attachment when open preview
		if (presenter != null) {
			presenter.loadAttachmentForThreadId(threadId);
		}
	}

	public void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onGalleryClick() {
		hideSelectionBar();
	}

	@Override
	public void onAttachmentsUpdated(List attachments) {
		// An empty list only shows the empty view; the adapter and items keep their previous
		// content.
		hideProgress();
		if (gridAdapter != null) {
			if (attachments.isEmpty()) {
				showEmptyView();
			} else {
				hideEmptyView();
				updateItemsAndPreview(attachments);
			}
		} else {
			Logger.logError(TAG, "[showLoadingAttachmentCompleted] adapter is null");
		}
	}

	@Override
	public void onItemSelected(Object item) {
		// The item must be a MessageModel; only its first MMS part is sent.
		sendMmsAttachment((MessageModel) item);
	}

	@Override
	public void onMicClick() {
		// Sends the selected message ids as Uris; the list is null only when no adapter was
		// created.
		ArrayList uris = buildUriList();
		if (uris != null)
			submitAttachments(uris);

		this.hideSelectionBar();
	}

	private void updateItemsAndPreview(List attachments) {
		Timber.i("[changeDataListAndUpdatePreviewFragment] - START");
		if (gridAdapter != null) {
			Timber.i("[changeDataListAndUpdatePreviewFragment] - new list size = %d", attachments.size());
			gridAdapter.submitList(attachments);
		}

		items.clear();
		items.addAll(toImageItems(attachments));
		FragmentManager fm = getParentFragmentManager();
		// Runs pending transactions so a viewer whose show() is still queued is found by its tag.
		fm.executePendingTransactions();
		Fragment f = fm.findFragmentByTag("ImageViewer");
		if (f instanceof MediaViewerFragment) {
			((MediaViewerFragment) f).updateItems(items);
		}
	}

	@Override
	public void onAttachmentsCleared() {
		// Opens the forward screen once the presenter reports the attachments cleared.
		router.openForward(activity);
	}

	@Override
	public void onBottomBarShown() {}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Spans are recomputed on rotation: 4 in portrait, 8 otherwise.
		if (recyclerView != null && gridAdapter != null) {
			int spanCount = calculateSpanCount();
			GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
			layoutManager.setSpanCount(spanCount);
		}
	}

	@Override
	public void onCameraClick() {}

	@Override
	public int getTheme() {
		return R.style.AppTheme_BottomSheet_AttachmentPreview;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// getBottomSheet depends on the dialog being this type and throws otherwise.
		return new PreviewBottomSheet(getContext(), getTheme());
	}

	public void sendMmsAttachment(MessageModel message) {
		// Throws if the message has no MMS parts; any parts after the first are ignored.
		MmsModel part = (MmsModel) message.getMmsParts().get(0);
		Uri uri = Uri.parse(part.getContentUri());
		List aux = Collections.singletonList(uri);
		submitAttachments(aux);
	}

	@Override
	public void onFileClick() {
		// Deletes the selected attachments through the presenter, then clears the selection.
		if (gridAdapter != null) {
			ArrayList galleryAttachments = this.buildImageAttachments();
			presenter.deleteAttachments(galleryAttachments);
		}

		this.hideSelectionBar();
	}

	@Override
	public void onAttachmentsRefreshed(List attachments) {
		// Unlike onAttachmentsUpdated, an empty list is still pushed to the adapter and viewer
		// items.
		if (attachments.isEmpty()) {
			showEmptyView();
		} else {
			hideEmptyView();
		}
		if (gridAdapter != null) {
			updateItemsAndPreview(attachments);
		}
		// activity and callback are used without checks, so this path needs a dialog built by
		// newInstance. Every viewer in the activity drops its current item.
		List<Fragment> frags = activity.getSupportFragmentManager().getFragments();
		for (Fragment frag : frags) {
			if (frag instanceof MediaViewerFragment) {
				((MediaViewerFragment) frag).removeCurrentItem();
			}
		}
		callback.onPreviewChanged();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needs the dialog to exist; getBottomSheet throws IllegalStateException otherwise.
		getBottomSheet().setListener(this);
	}

	private int calculateSpanCount() {
		// 1 is Configuration.ORIENTATION_PORTRAIT.
		return getResources().getConfiguration().orientation == 1 ? 4 : 8;
	}

	private void hideEmptyView() {
		if (emptyView != null)
			emptyView.setVisibility(View.GONE);
	}

	private void readThreadIdArgument() {
		// If arguments exist but lack the key, getLong returns 0, not -1.
		if (getArguments() != null)
			threadId = getArguments().getLong("THREAD_ID_KEY");
	}

	/**
	 * Only threadId goes into the arguments; activity and callback live in fields and are lost on
	 * recreation.
	 */
	public static AttachmentPreviewDialog newInstance(BaseComposerActivity activity, PreviewCallback callback, long threadId) {
		AttachmentPreviewDialog dialog = new AttachmentPreviewDialog(activity, callback);
		dialog.setCancelable(true);
		Bundle args = new Bundle();
		args.putLong("THREAD_ID_KEY", threadId);
		dialog.setArguments(args);
		return dialog;
	}

	private static MediaItemInfo toImageItem(ListItem item) {
		// Callers must pass media items; toImageItems filters first.
		MessageModel.Image image = ((ListItem.MediaItem) item).getMessage().toImage();
		return new MediaItemInfo(image);
	}

	private static void addFirstItem(ArrayList items, MediaItemInfo item) {
		// Inserting each item at index 0 reverses stream order: media [m1, m2, m3] become [i3, i2,
		// i1].
		items.add(0, item);
	}

	private static ArrayList mergeItemLists(ArrayList itemsA, ArrayList itemsB) {
		// Combiner for parallel streams only; appends the second partial list to the first.
		itemsA.addAll(itemsB);
		return itemsA;
	}

	private boolean isSelected(ListItem item) {
		// Selection is keyed by message id, so non-media rows are never selected.
		return item.isMediaItem() && selectionTracker.isSelected(((ListItem.MediaItem) item).getMessage().getId());
	}

	private static MessageModel toMessage(ListItem item) {
		return ((ListItem.MediaItem) item).getMessage();
	}

	private static boolean matchesMedia(MessageModel model, MagicCard item) {
		String mediaLabel = model.toMedia().getMediaUrl();
		return TextUtils.equals(item.getLabel(), mediaLabel);
	}

	private void submitAttachments(List uris) {
		presenter.loadAttachmentsForMessages(uris, threadId);
	}

	/**
	 * Returns an empty list when nothing is selected or there is no adapter.
	 */
	private ArrayList buildImageAttachments() {
		ArrayList imageAttachments = new ArrayList();
		List messages;
		if (gridAdapter != null) {
			messages = getAttachmentMessages();
		} else {
			messages = null;
		}

		if (messages != null) {
			Iterator iterator = messages.iterator();

			while (iterator.hasNext()) {
				MessageModel message = (MessageModel) iterator.next();
				MessageModel.Image image = message.toImage();
				// Values are computed on each getter call from the captured image rather than
				// stored.
				MessageContent attachment = new MessageContent() {
					@Override
					public String getContent() {
						return ColorUtils.resolveUrl(image.getMediaUrl(), "ts");
					}

					@Override
					public String getContentId() {
						return image.getMediaId();
					}

					@Override
					public String getMimeType() {
						return image.getMimeType();
					}
				};
				imageAttachments.add(attachment);
			}
		}

		return imageAttachments;
	}

	private ArrayList buildUriList() {
		ArrayList uris;
		if (gridAdapter != null) {
			List messages = this.getAttachmentMessages();
			uris = new ArrayList<>(messages.size());
			for (MessageModel message : (List<MessageModel>) messages) {
				// Message ids, not media paths, are parsed into the Uris.
				uris.add(Uri.parse(message.getId()));
			}
		} else {
			uris = null;
		}

		return uris;
	}

	private PreviewBottomSheet getBottomSheet() {
		Dialog d = requireDialog();
		if (d instanceof PreviewBottomSheet) {
			return (PreviewBottomSheet) d;
		} else {
			String message = String.format("%s must have a %s child", getClass().getCanonicalName(), PreviewBottomSheet.class.getCanonicalName());
			throw new IllegalStateException(message);
		}
	}

	private void setUpViews() {
		if (recyclerView != null && activity != null) {
			// The span lookup and decorations read gridAdapter lazily, so creating the adapter
			// after them works.
			final GridLayoutManager layoutManager = new GridLayoutManager(activity, calculateSpanCount());

			layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// Text rows span the full row; media rows take one cell.
					return gridAdapter != null && ((ListItem) gridAdapter.getCurrentList().get(position)).isTextItem() ? calculateSpanCount() : 1;
				}
			});
			recyclerView.setLayoutManager(layoutManager);
			// add space above text items
			recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
				@Override
				public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
					int position = parent.getChildAdapterPosition(view);
					// Views being removed can report NO_POSITION.
					if (position == RecyclerView.NO_POSITION) {
						return;
					}
					if (gridAdapter != null && position < gridAdapter.getCurrentList().size()) {
						if (gridAdapter.getCurrentList().get(position) instanceof ListItem.TextItem) {
							outRect.set(0, thumbnailSpacing, 0, 0);
						}
					}
				}
			});

			gridAdapter = new AttachmentAdapter(activity, this);
			recyclerView.setAdapter(gridAdapter);

			// Created after setAdapter because GridSelectionHelper reads gridAdapter's current
			// list.
			selectionTracker = AttachmentSelection.create(recyclerView, new GridSelectionHelper());
			selectionTracker.addSelectionObserver(this);
			gridAdapter.setSelectionTracker(selectionTracker.getTracker());

			recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
				@Override
				public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
					super.getItemOffsets(outRect, view, parent, state);
					// RecyclerView adds up the offsets from all decorations, so text rows get this
					// 16dp margin plus thumbnailSpacing on top.
					int offset = (int) getResources().getDimension(R.dimen.margin_clickable_16);
					outRect.set(offset, offset, offset, offset);
				}
			});
		} else {
			Logger.logError(TAG, "[setUpViews] adapter is null");
		}
	}

	private void showEmptyView() {
		if (emptyView != null)
			emptyView.setVisibility(View.VISIBLE);
	}

	private MediaActionHandler createImageViewerCallbacks() {
		return new MediaActionHandler() {
			// Intentionally a no-op; the viewer gets images through loadImage.
			@Override
			public void loadMedia(ImageView imageView, ImageMedia image, MediaActionHandler.ImageLoadType type) {

			}

			@Override
			public void loadImage(ImageView imageView, String id, String path, MediaActionHandler.ImageLoadType type) {
				ChatImageLoader.displayImage(AttachmentPreviewDialog.this.getContext(),
						glideRequests, imageView, null,
						id, path, type, false, null);
			}

			@Override
			public void deleteAttachments(List attachments) {
				presenter.deleteAttachments(attachments);
			}

			@Override
			public void requestPermission(MediaActionHandler.ActionCallback callback) {
				if (callback != null && activity != null) {
					// From Android Q on, the callback is granted at once without asking for
					// WRITE_EXTERNAL_STORAGE. Below Q the first emitted boolean picks onGranted or
					// onDenied; an error calls neither.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						callback.onGranted();
					} else {
						activity.getPermissionHelper().request(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
								.subscribe(new Observer() {
									@Override
									public void onSubscribe(Disposable disposable) {

									}

									@Override
									public void onNext(Object granted) {
										onPermissionResult((Boolean) granted);
									}

									@Override
									public void onError(Throwable throwable) {

									}

									@Override
									public void onComplete() {

									}

									private void onPermissionResult(Boolean granted) {
										if (granted) {
											callback.onGranted();
										} else {
											callback.onDenied();
										}
									}
								});
					}
				}
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {

			}
		};
	}

	private List getAttachmentMessages() {
		// Selected media messages in adapter order.
		return (List) ((List<ListItem>) gridAdapter.getCurrentList()).stream().filter(item -> isSelected(item)).map(item -> toMessage(item)).collect(Collectors.toList());
	}

	private void hideSelectionBar() {
		ActionBottomBar bottomBar = getBottomSheet().getBottomBar();
		// The bar is collapsed and the selection cleared only when both the bar and the adapter
		// exist.
		if (bottomBar != null && gridAdapter != null) {
			bottomBar.collapse();
			selectionTracker.clearSelection();
		}
	}

	private List toImageItems(List<ListItem> item) {
		return (List) item.stream().filter(ListItem::isMediaItem).map(attach -> toImageItem(attach)).collect(Collector.of(ArrayList::new, (list, itemInfo) -> addFirstItem(list, itemInfo), (list1, list2) -> {
			return mergeItemLists(list1, list2);
		}));
	}

	/**
	 * Notified after each refresh from the presenter.
	 */
	public interface PreviewCallback {
		void onPreviewChanged();
	}

	/**
	 * Maps grid rows to selection keys: media rows use their message id, and other rows use a
	 * sentinel that maps back to -1. SCOPE_CACHED needs keys only for bound or cached rows.
	 */
	public final class GridSelectionHelper extends ItemKeyProvider<String> {
		public GridSelectionHelper() {
			super(SCOPE_CACHED);
		}

		@Override
		public int getPosition(String key) {
			return positionOf(key);
		}

		@Override
		public String getKey(int position) {
			ListItem item = (ListItem) gridAdapter.getCurrentList().get(position);
			return item.isMediaItem() ? ((ListItem.MediaItem) item).getMessage().getId() : "GRID_SELECTION_NO_ID";
		}

		public int positionOf(String key) {
			// The sentinel never matches a row, so text rows cannot be selected.
			if (TextUtils.equals("GRID_SELECTION_NO_ID", key)) {
				return -1;
			} else {
				if (gridAdapter != null) {
					List items = gridAdapter.getCurrentList();

					// Linear search; returns the first row whose message id matches, or -1.
					for (int i = 0; i < items.size(); ++i) {
						ListItem item = (ListItem) items.get(i);
						if (item.isMediaItem() && TextUtils.equals(((ListItem.MediaItem) item).getMessage().getId(), key)) {
							return i;
						}
					}
				}

				return -1;
			}
		}

	}

}
