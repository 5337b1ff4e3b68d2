package com.prirara.chat.sms.presentation.chat.mainactivity;

import services.AppServices;
import app.chat.thread.ChatScreenView;
import app.chat.adapter.EmojiAdapter;
import app.chat.adapter.StickerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.henninghall.date_picker.PickerView;
import com.prirara.chat.sms.domain.entities.SpinnerData;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.TopContact;
import com.prirara.chat.sms.presentation.chat.adapter.PopupSpinnerAdapter;
import com.prirara.chat.sms.presentation.chat.composer.BaseComposerActivity;
import com.prirara.chat.sms.presentation.chat.view.ActionBottomBar;
import com.prirara.chat.sms.view.ContactCompleteView;
import com.stfalcon.chatkit.messages.MessagesList;
import com.tokenautocomplete.TokenCompleteTextView;

import app.attachments.AttachmentPreviewDialog;

import app.giphy.GiphyGridView;
import io.alterac.blurkit.BlurLayout;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import app.core.StyledDialog;
import app.core.Utils;
import app.utils.ColorUtils;
import app.utils.Logger;
import messaging.model.Message2;
import messaging.model.VideoMedia;

/**
 * Chat screen that doubles as a composer. Until the presenter reports an active thread, it shows a
 * recipient token field with contact suggestions in place of the message list.
 */
@SuppressLint("NonConstantResourceId")
public class ChatActivity extends BaseComposerActivity
        implements ChatScreenView,
        ActionBottomBar.Listener,
        AttachmentPreviewDialog.PreviewCallback {

    @BindView
    ContactCompleteView mContactCompleteView;
    @BindView
    BlurLayout mBlurView;
    @BindView
    BlurLayout mTopBlurView;
    @BindView
    View mBottomShadow;
    @BindView
    TextView mNoReplyText;
    @BindView
    RecyclerView mContactsList;
    @BindView
    LinearLayout mNotifierLayout;

    @BindView
    RelativeLayout mNoNetworkLayout;
    @BindView
    View mNoNetworkShadow;

    @BindView
    EditText mEmojiSearchEditText;

    private StickerAdapter messageAdapter2;
    private BottomSheetDialog bottomSheetDialog;
    private EmojiAdapter attachmentAdapter;
    private androidx.appcompat.app.a_2 alertDialog;
    private Date startDate;
    private Date endDate;
    private int currentTab;
    private ImageView actionImage;
    private int filterMode = 0;
    private ArrayList contactItems;
    private ArrayList selectedContacts;

    private int inboxFilter;
    private boolean exitingScreen;
    private GiphyGridView contactSuggestions;
    private boolean contactSearchActive;
    /**
     * This is true while broadcastReceiver is expected to be registered. Only
     * unregisterNetworkReceiver clears it.
     */
    private boolean isLoading;
    private BroadcastReceiver broadcastReceiver;
    private AppServices chatViewController;
    boolean contactPickerOpen = false;

    private void scheduleMessage(PickerView view, View anchor) {
        // The receiver is unregistered first, whether or not the selected time is accepted.
        unregisterNetworkReceiver();
        Date selectedDate = view.getDate();
        // Validate time
        Calendar now = Calendar.getInstance();
        // Seconds and milliseconds are dropped from now, so a selected time at the start of the
        // current minute compares equal instead of earlier and is still accepted below.
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);

        int cmp = selectedDate.compareTo(now.getTime());
        // Only a strictly later time updates the shown scheduled date. A time equal to now is
        // scheduled without that display.
        if (cmp > 0) {
            showScheduledDate(selectedDate);
        }

        if (cmp >= 0) {
            // This reads the picker again rather than reusing selectedDate.
            chatPresenter.scheduleAt(view.getDate());
            if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                StyledDialog.dismissSafely(this, bottomSheetDialog);
            }
        } else {
            // The toast is skipped while the activity is finishing. A failure in show is only
            // logged.
            if (isFinishing()) {
                return; // Check if activity is finishing before showing toast
            }
            Toast toast = Toast.makeText(this, 2131888496, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            try {
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showPopupMenu(View anchor) {
        Context wrapper = getApplicationContext();
        PopupMenu popup = new PopupMenu(wrapper, null);
        Menu menu = popup.getMenu();
        getMenuInflater().inflate(2131623944, menu);

        MenuItem clearItem = menu.findItem(2131361871);
        MenuItem deleteItem = menu.findItem(2131361907);
        MenuItem addContactItem = menu.findItem(2131361878);

        MenuItem archiveItem = menu.findItem(2131361858);
        MenuItem unarchiveItem = menu.findItem(2131361914);
        MenuItem blockItem = menu.findItem(2131361888);
        MenuItem unblockItem = menu.findItem(2131361917);
        MenuItem blockContactItem = menu.findItem(2131361868);
        MenuItem addBlockItem = menu.findItem(2131361916);

        boolean isBatching = batchingMessages;


        clearItem.setVisible(!isBatching);
        addContactItem.setVisible(!isBatching);

        if (chatPresenter != null) {
            // Inbox type 2 selects unarchive over archive and type 1 selects unblock over block.
            // When not batching, exactly one item of each pair is visible.
            archiveItem.setVisible(!isBatching && chatPresenter.getInboxType() != 2);
            unarchiveItem.setVisible(!isBatching && chatPresenter.getInboxType() == 2);
            blockItem.setVisible(!isBatching && chatPresenter.getInboxType() != 1);
            unblockItem.setVisible(!isBatching && chatPresenter.getInboxType() == 1);
            // Outside this branch the two banner items keep the visibility they were inflated
            // with.
            if (chatPresenter.shouldShowBanner() && !isBatching) {
                boolean justBlocked = chatPresenter.isJustBlocked();

                blockContactItem.setVisible(!justBlocked);
                addBlockItem.setVisible(justBlocked);
            }
        }
        // Delete is hidden when there is no current thread or its id is -200.
        deleteItem.setVisible(chatPresenter.getCurrentThread() != null
                && chatPresenter.getCurrentThread().getThreadId() != -200L);

        showOptionsMenu(anchor, menu);

    }

    /**
     * Static accessors take the activity explicitly. This one returns filterMode.
     */
    static int getScrollPosition(ChatActivity activity) {
        return activity.filterMode;
    }

    private com.stfalcon.chatkit.messages.j_2 getAdapterForType(int position) {
        if (chatPresenter == null) {
            return groupMessageAdapter;
        }
        // The split only happens for group threads with mixed messages outside batching. Position
        // 0 gets groupMessageAdapter and every other position gets messageAdapter. In every other
        // case, including no presenter, groupMessageAdapter is returned.
        if (chatPresenter.isGroupThread() && chatPresenter.hasMixedMessages() && !batchingMessages) {
            return position == 0 ? groupMessageAdapter : messageAdapter;
        }

        return groupMessageAdapter;
    }

    private void showSpinnerPopup(boolean active, View anchor) {
        // The popup is offered only in portrait. Any previous popup is dismissed, so at most one
        // is showing.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            return;
        }

        if (contactPopup != null && contactPopup.isShowing()) {
            contactPopup.dismiss();
        }

        SpinnerData[] data;
        // An active thread offers rename and archive. Otherwise only rename is offered, through a
        // different handler.
        if (active) {
            data = new SpinnerData[]{
                    new
                            SpinnerData(this, 2131887197, this::onRenameMenuClicked),
                    new
                            SpinnerData(this, 2131888446, this::onArchiveClicked),
            };
        } else {
            data = new SpinnerData[]{
                    new
                            SpinnerData(this, 2131887197, this::onRenameActionClicked),
            };
        }
        View view = LayoutInflater.from(this).inflate(2131558772, null);
        // Init ListView
        ListView listView = (ListView) view.findViewById(2131362749);
        listView.setAdapter(new PopupSpinnerAdapter(this, chatPresenter, data));
        listView.setBackgroundColor(getThemeBackgroundColor());
        contactPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contactPopup.setFocusable(true);
        contactPopup.setOutsideTouchable(true);
        contactPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        // A non-null background drawable is set so the outside-touch and focus settings can
        // dismiss the popup.
        contactPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        contactPopup.showAsDropDown(anchor);
    }

    private static void initDatePicker(PickerView view, View anchor) {
        view.setDate(new Date());
    }

    private void scheduleMessageRetry(MessageModel message, int retryCount, int attemptNumber) {
        // The task runs on the main looper. attemptNumber is both the delay in milliseconds and an
        // argument to updateMessageAt, so attempt 3 waits 3 ms.
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> updateMessageAt(retryCount, message, attemptNumber), attemptNumber);
    }

    static ArrayList getSelectedContacts(ChatActivity activity) {
        return activity.selectedContacts;
    }

    /**
     * This returns two entries: [0] is the label, and [1] is the attachment or null. A null or
     * empty attachment takes the mime type path.
     */
    private String[] buildAttachmentLabel(String text, String attachment, String mimeType) {
        String[] items = new String[2];
        if (attachment != null && !attachment.isEmpty()) {
            // An attachment matching this link pattern gets its own label and no second entry. Any
            // other attachment is passed through in [1].
            if (attachment.matches(
                    "^(https?://)?links\\.example/[^\\s]+$")) {
                items[0] = String.format(getString(2131886366), text);
                items[1] = null;
            } else {
                items[0] = String.format(getString(2131886361), text, "");
                items[1] = attachment;
            }
        } else {
            // This default suffix stays only when the mime type is null or matches none of the
            // checks below.
            items[0] = text + " " + getString(2131888532);
            if (mimeType != null) {
                // The substring checks run in order and the first hit wins, so any type containing
                // "image" is labelled as an image. The vCard check ignores case.
                if (mimeType.contains("image")) {
                    items[0] = String.format(getString(2131886363), text);
                } else if (mimeType.contains("video")) {
                    items[0] = String.format(getString(2131886364), text);
                } else if (mimeType.contains("audio")) {
                    items[0] = String.format(getString(2131886362), text);
                } else if (mimeType.equalsIgnoreCase("text/x-vCard")) {
                    items[0] = String.format(getString(2131886365), text);
                }
            }
            items[1] = null;
        }
        return items;
    }

    private void doConfirmDelete(DialogInterface dialogInterface, int i) {
        chatPresenter.confirmPendingAction();
    }

    private void onDismissPopup(DialogInterface dialogInterface) {
        unregisterNetworkReceiver();
    }

    /**
     * The message list shows exactly when the presenter has an active thread. Otherwise the
     * contact list and recipient field show.
     */
    private void resetThread() {
        if (chatPresenter != null) {
            setContactsVisible(!chatPresenter.hasActiveThread());
            mMessagesList.setVisibility(chatPresenter.hasActiveThread() ? View.VISIBLE : View.GONE);
        }
        if (chatPresenter.hasActiveThread()) {
            mTopBlurView.Y();
            mBlurView.Y();
        } else {
            refreshBackground();
            mTopBlurView.L();
            mBlurView.L();
        }
        if (groupMessageAdapter != null) {
            mMessagesList.T1().a2();
        }

        mInput.getInputEditText().setFocusable(true);
        mInput.getInputEditText().setFocusableInTouchMode(true);
        mContactCompleteView.setFocusable(true);
        mContactCompleteView.setFocusableInTouchMode(true);
        // The keyboard is posted 100 ms later, after the focusable flags above are set, rather
        // than shown directly.
        mInput.getInputEditText().postDelayed(this::showKeyboard, 100);
        hideStickyHeaders();
        updateComposerState();
        mContactCompleteView.setVisibility(View.VISIBLE);
        setTitle("");
        setToolbarTitle("");
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT
        ) {
            mToolbar.setSubtitle(2131887778);
        }
        // The recipient field caps tokens at ColorUtils.getMaxRecipients.
        mContactCompleteView.setTokenLimit(ColorUtils.getMaxRecipients(this));


        chatPresenter.loadTopContacts();
        mContactCompleteView.setTokenClickListener((model, rect) -> showContactPopup(model, rect));
        TokenCompleteTextView.l_2 listener = new TokenCompleteTextView.l_2() {
            @Override
            public void a() {

            }

            @Override
            public void b(Object item) {
                handleTokenAddedHook((ContactModel) item);
            }

            @Override
            public void c() {
                // A search uses the field's current search term and runs only when both presenter
                // and field exist.
                if (chatPresenter != null && mContactCompleteView != null) {
                    String filter = getString(2131888529);
                    chatPresenter.searchContacts(mContactCompleteView.getSearchTerm(), filter);
                }

            }

            @Override
            public void d(Object o) {
                ContactModel model = (ContactModel) o;
                handleTokenRemoved(model);
            }

            public void handleTokenAddedHook(ContactModel contact) {
            }

            @Override
            public void e() {
                mInput.getInputEditText().setFocusable(true);
                mInput.getInputEditText().setFocusableInTouchMode(true);
                mInput.getInputEditText().requestFocus();
            }

            @Override
            public void f(Object o) {
                handleContactAdded((ContactModel) o);
            }

            public void handleContactAdded(ContactModel token) {
                // The lists are created lazily through the static setters, so the remove and add
                // calls below have a list to work on.
                if (selectedContacts == null) {
                    ChatActivity.setSelectedContacts(ChatActivity.this, new ArrayList<>());
                }
                if (contactItems == null) {
                    ChatActivity.setTopContacts(ChatActivity.this, new ArrayList<>());
                }
                pendingMessages.clear();
                ChatActivity.getContactsAdapter(ChatActivity.this).notifyDataSetChanged();
                if (chatPresenter == null) {
                    return;
                }
                chatPresenter.loadThreadForTags(mContactCompleteView.getObjects());
                // While the recipient field has focus or holds no tokens, the contact list stays
                // up and the message list is hidden. The blur views switch to match.
                ChatActivity.setNoNetworkVisible(ChatActivity.this, mContactCompleteView.hasFocus() ||
                        mContactCompleteView.getObjects().size() == 0);
                mMessagesList.setVisibility(!mContactCompleteView.hasFocus() &&
                        mContactCompleteView.getObjects().size() != 0 ? View.VISIBLE : View
                        .GONE);
                if (!mContactCompleteView.hasFocus() &&
                        mContactCompleteView.getObjects().size() != 0) {
                    mBlurView.Y();
                    mTopBlurView.Y();

                } else {
                    refreshBackground();
                    mBlurView.L();
                    mTopBlurView.L();
                }
                if (batchingMessages) {
                    mInput.m0(
                            mContactCompleteView.getObjects() != null
                                    && mContactCompleteView.getObjects().size() > 0);
                }
                // Remove the token from the selected contacts list
                selectedContacts.remove(token);
                chatPresenter.setChatTypeLocked(ChatActivity.hasSelection(ChatActivity.this));
                chatPresenter.updateView();
                ChatActivity.getContactsAdapter(ChatActivity.this).refreshSuggestions();

                // Top contacts that hold the removed number
                ArrayList<TopContact> itemsToRemove = new ArrayList<>();
                // A top contact matches if any of its numbers equals the token's number, either
                // exactly or after Utils.normalizeNumber. Null or empty numbers never match. The
                // break means each top contact is collected at most once.
                for (TopContact topContact : (ArrayList<TopContact>) contactItems) {
                    for (TopContact.LightContact lightContact : topContact.getContacts()) {
                        if (lightContact.getPhoneNumber() != null
                                && !lightContact.getPhoneNumber().isEmpty()
                                && (lightContact.getPhoneNumber().equals(token.getPhoneNumber())
                                || Utils.normalizeNumber(getContext(), lightContact.getPhoneNumber())
                                .equals(Utils.normalizeNumber(getContext(), token.getPhoneNumber())))) {
                            itemsToRemove.add(topContact);
                            break;
                        }
                    }
                }
                if (itemsToRemove.isEmpty()) {
                    return;
                }
                // Removal runs over the separate itemsToRemove list because removing from
                // contactItems inside the loop above, which iterates contactItems, would throw
                // ConcurrentModificationException.
                for (TopContact topContact : itemsToRemove) {
                    contactItems.remove(topContact);

                    // This iterates over copies of the contact lists, so the loops do not walk the
                    // live lists returned by getContacts.
                    ArrayList<TopContact.LightContact> contactsToProcess = new ArrayList<>(topContact.getContacts());
                    for (TopContact.LightContact lightContact : contactsToProcess) {
                        boolean hasDuplicate = false;

                        // hasDuplicate compares the token's own number, not lightContact's,
                        // against every remaining top contact. If any other entry still holds the
                        // token's number, none of this group's members are added.
                        for (TopContact duplicateContact : (ArrayList<TopContact>) contactItems) {
                            ArrayList<TopContact.LightContact> duplicates = new ArrayList<>(duplicateContact.getContacts());
                            for (TopContact.LightContact duplicate : duplicates) {
                                if (!Utils.isSameNumber(getContext(),
                                        token.getPhoneNumber(),
                                        duplicate.getPhoneNumber())) continue;
                                hasDuplicate = true;
                                break;
                            }
                            if (hasDuplicate) {
                                break;
                            }
                        }
                        if (!Utils.isSameNumber(getContext(), token.getPhoneNumber(),
                                lightContact.getPhoneNumber()) && !hasDuplicate) {
                            // For example, if the token has number A and the only matching top
                            // contact holds {A, B, C} with no other entry holding A, then B and C
                            // are added to selectedContacts and A is skipped.
                            selectedContacts.add(new ContactModel(lightContact));
                        }
                    }
                }
                ChatActivity.getContactsAdapter(ChatActivity.this).refreshSuggestions();
            }

            // This mirrors the visibility and presenter updates in handleContactAdded, with a null
            // check before each view and presenter use.
            public void handleTokenRemoved(ContactModel item) {
                if (pendingMessages != null) {
                    pendingMessages.clear();
                }
                if (ChatActivity.getContactsAdapter(ChatActivity.this) != null) {
                    ChatActivity.getContactsAdapter(ChatActivity.this).notifyDataSetChanged();
                }
                // Removing an unsaved contact's token clears its display name and unsaved flag.
                if (item != null && item.isUnsaved()) {
                    item.setDisplayName(null);
                    item.setUnsaved(false);
                }
                if (mContactCompleteView != null) {
                    if (chatPresenter != null) {
                        chatPresenter.loadThreadForTags(mContactCompleteView.getObjects());
                    }
                    if (mContactsList != null) {
                        ChatActivity.setNoNetworkVisible(ChatActivity.this, mContactCompleteView.hasFocus()
                                || mContactCompleteView.getObjects().size() == 0
                        );
                    }
                    if (mMessagesList != null) {
                        mMessagesList.setVisibility(mContactCompleteView.hasFocus()
                                || mContactCompleteView.getObjects().size() == 0
                                ? View.GONE : View.VISIBLE);
                    }
                }
                if (mContactCompleteView != null) {
                    if (!mContactCompleteView.hasFocus()
                            && mContactCompleteView.getObjects().size() != 0) {
                        if (mBlurView != null) {
                            mBlurView.Y();
                        }
                        if (mTopBlurView != null) {
                            mTopBlurView.Y();
                        }
                    } else {
                        refreshBackground();
                        if (mBlurView != null) {
                            mBlurView.L();
                        }
                        if (mTopBlurView != null) {
                            mTopBlurView.L();
                        }
                    }
                }
                if (batchingMessages) {
                    if (mInput != null && mContactCompleteView != null) {
                        mInput.m0(mContactCompleteView.getObjects() != null
                                && mContactCompleteView.getObjects().size() > 0);
                    }
                }
                if (chatPresenter != null) {
                    chatPresenter.setChatTypeLocked(ChatActivity.hasSelection(ChatActivity.this));
                    chatPresenter.updateView();
                }
                if (ChatActivity.getContactsAdapter(ChatActivity.this) != null) {
                    ChatActivity.getContactsAdapter(ChatActivity.this).refreshSuggestions();
                }
            }
        };
        // Listen to Completion View events
        mContactCompleteView.setTokenListener(listener);
    }

    static ArrayList getTopContacts(ChatActivity activity) {
        return activity.contactItems;
    }

    private void setSearchModeEnabled(boolean value) {
        // Enabling calls onInputChanged and disabling calls resetInputState. Both also set
        // autoScroll.
        autoScroll = value;
        if (value) {
            onInputChanged();
        } else {
            resetInputState();
        }
    }

    private void showNotifier(boolean visible) {
        if (chatPresenter == null) {
            return;
        }
        // The notifier becomes visible even when visible is false. The fade and the scroll to
        // bottom happen only when it is true.
        mNotifierLayout.setVisibility(View.VISIBLE);
        if (visible) {
            Animation fade = AnimationUtils.loadAnimation(this, 2130772049);

            mNotifierLayout.startAnimation(fade);
            if (chatPresenter == null) {
                return;
            }
            scrollListToBottom(mMessagesList);
        }
    }

    private void openNotifications() {
        chatPresenter.unarchiveThread();
    }

    static AppServices getContactSearcher(ChatActivity activity) {
        return activity.chatViewController;
    }

    private void goBack() {
        Logger.logInfo("ChatActivity", "Go back to previous screen");

        // Short-circuit order means restorePendingThread is only called when the picker is open,
        // search is active and a presenter exists. When it returns true, back closes the picker
        // instead of leaving.
        boolean selectedContactsExist = contactPickerOpen && contactSearchActive && chatPresenter != null && chatPresenter.restorePendingThread();
        if (selectedContactsExist) {
            hideContactPicker();
            getMessagesList().setVisibility(View.VISIBLE);
            setContactsVisible(false);

        } else if (getActiveAdapter() != null && getActiveAdapter().R0().size() > 0) {
            getActiveAdapter().C1();
        } else {
            // This is the only place exitingScreen is set, right before the default back handling.
            exitingScreen = true;
            super.onBackPressed();
        }
    }

    private void doConfirmDeleteMessage(VideoMedia vcard, DialogInterface dialogInterface, int which) {
        saveVcardContact(vcard);
    }

    private void onActionClick(View v) {
        chatPresenter.toggleHeader();
    }

    private void openSchedule() {
        // Any showing dialog is dismissed first, so alertDialog refers to at most one dialog.
        // Exceptions from building or showing are ignored.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        try {
            alertDialog = new StyledDialog.Builder(this)
                    .setPendingLevel(getThemeBackgroundColor())
                    .setTitle(2131886169)
                    .setMessage(2131888675)
                    .setPositiveButton(2131886169, this::onDiscardClicked)
                    .setNegativeButton(2131886278, null)
                    .show();
        } catch (Exception e) {
        }
    }

    static void setPageIndex(ChatActivity activity, int i) {
        activity.currentTab = i;
    }

    private void showConfirmDialog(Message2 message) {
        // Only VideoMedia messages get this dialog. The positive button saves it as a contact
        // through saveVcardContact.
        if (!(message instanceof VideoMedia)) {
            return;
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        VideoMedia vcard = (VideoMedia) message;
        try {
            alertDialog = new StyledDialog.Builder(this)
                    .setPendingLevel(getThemeBackgroundColor())
                    .setTitle(2131888472)
                    .setMessage(2131888471)
                    .setPositiveButton(2131888740, (dialogInterface, which) ->
                            doConfirmDeleteMessage(vcard, dialogInterface, which))
                    .setNegativeButton(2131887791, null)
                    .show();
        } catch (Exception e) {
        }
    }

    private void onNoReplyClick(View v) {
        chatPresenter.toggleHeader();
    }

    private void doNothing() {
    }

    static void setScheduledDate(ChatActivity activity, Date date) {
        activity.startDate = date;
    }

    private void exitSearch() {
        // This does nothing unless emojiClosing is set. Otherwise it clears the searches, resets
        // the flag and returns focus to the message input.
        if (emojiClosing) {
            if (contactSuggestions != null) {
                contactSuggestions.clearSearch();
            }
            if (messageAdapter2 != null) {
                messageAdapter2.clear();
            }
            if (attachmentAdapter != null) {
                attachmentAdapter.clear();
            }
            emojiClosing = false;
            mEmojiSearchEditText.clearFocus();
            mInput.getInputEditText().requestFocus();
            animateSearchTab(mSearchTab, 0, false);
        }
    }

    private String formatToken(Object token) {
        return chatPresenter.formatTokenText(token);
    }

    private void onNotNowClick(View v) {
        mNotifierLayout.setVisibility(View.GONE);
        mNoReplyText.setVisibility(View.VISIBLE);
        // The HTML u tag underlines the text so it reads as a link. The click toggles the header.
        mNoReplyText.setText(Html.fromHtml("<" +
                "u>" + getString(2131886174) + "</u>"));
        mNoReplyText.setTextColor(ContextCompat.getColor(this, 2131099880));
        mNoReplyText.setOnClickListener(this::onNoReplyClick);
    }

    private void unregisterNetworkReceiver() {
        try {
            // isLoading marks the receiver as registered, so unregistering is attempted only then.
            // Exceptions, such as unregistering twice, are swallowed. The flag is always cleared.
            if (isLoading && broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
        }
        isLoading = false;
    }

    static void setScheduledEndDate(ChatActivity activity, Date date) {
        activity.endDate = date;
    }

    private void hideNoNetworkLayout() {
        ViewGroup.LayoutParams params = mNoNetworkLayout.getLayoutParams();
        // A layout already at zero height is left alone. Otherwise the shadow hides at once and
        // the height animates to 0 over 250 ms.
        if (params.height == 0) {
            return;
        }
        mNoNetworkShadow.setVisibility(View.GONE);
        ValueAnimator animator = ValueAnimator.ofInt(params.height, 0);
        animator.addUpdateListener(animation -> onAnimationUpdateListener(params, animation));
        animator.setDuration(250);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    private void attemptResend(int i, MessageModel messageModel, boolean attachment, Long threadId) {
        // A thread id of -1 or no presenter finishes the activity instead of loading a thread.
        if (chatPresenter != null && threadId != -1) {
            chatPresenter.loadThread(threadId, i, messageModel, attachment, false);
            return;
        }
        finish();
    }

    private void onRefreshRequested() {
        refreshView();
    }

    private void updateBottomShadow(RecyclerView view) {
        if (view instanceof MessagesList) {
            // && binds tighter than ||, so isEditTextFocusable() alone is enough to show the
            // shadow, whatever the list's scroll state. For plain RecyclerViews,
            // canScrollVertically(1) means more content lies below.
            if (view != null && ((MessagesList) view).S1(1, 10) || isEditTextFocusable()) {
                mBottomShadow.setVisibility(View.VISIBLE);
            } else {
                mBottomShadow.setVisibility(View.GONE);
            }
        } else if (view != null && view.canScrollVertically(1) || isEditTextFocusable()) {
            mBottomShadow.setVisibility(View.VISIBLE);
        } else {
            mBottomShadow.setVisibility(View.GONE);
        }
    }

    /**
     * This sets inboxFilter, not currentTab.
     */
    static void setTabIndex(ChatActivity activity, int index) {
        activity.inboxFilter = index;
    }
}
