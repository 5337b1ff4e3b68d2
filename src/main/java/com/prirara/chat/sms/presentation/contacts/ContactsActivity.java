/*
 * Presents one list screen that serves several contact tasks, chosen once from the launching
 * intent and held in mode. initViews reads the mode, then builds either the contact list
 * (ContactsAdapter with the recipient field, the group MMS switch and the check button) or the
 * signature list (SignatureAdapter), and hands the adapter and mode flags to
 * ContactForwardPresenter.init. The presenter works the data and calls back through ForwardView;
 * the chips in mContactCompleteView hold the picked recipients and are copied into each presenter
 * call that needs them. Results go back through setResult then finish, and onDestroy drops pending
 * background work and releases the presenter.
 */
package com.prirara.chat.sms.presentation.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.LocationModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.PhoneNumber;
import com.prirara.chat.sms.domain.entities.models.TopContact;
import com.prirara.chat.sms.presentation.contacts.adapter.SignatureAdapter;
import com.prirara.chat.sms.view.ContactCompleteView;
import com.stfalcon.chatkit.messages.MessagesList;
import com.tokenautocomplete.TokenCompleteTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.ads.BaseSettingsActivity;
import app.ads.Presenter;
import app.chat.thread.AvatarCallback;
import app.chat.thread.ConversationType;
import app.chat.thread.MagicCardThreadPresenter;
import app.chat.thread.VoidCallback;
import app.contacts.ContactForwardPresenter;
import app.contacts.ForwardView;
import app.contacts.SelectionListener;
import app.di.ActivityInjector;
import app.di.providers.ActivityModule;
import app.utils.SimInfo;
import butterknife.ButterKnife;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import media.MediaActionHandler;
import messaging.model.MessageContent;

/**
 * The contact list screen that app.analytics.Navigator opens, in one of six modes chosen by an
 * extra: "block_contacts" (pick contacts and block them, for result 1010), "blocked_contacts"
 * (the blocked list: tick contacts and unblock them), "forward" (send the shared text or messages
 * to the picked contacts), "pick_contact" (+ "search": return the tapped contact's vCard for
 * result 1002, as "vcard_path"), "share_tile" (+ "scheduled_date": send the tile's text to the
 * picked contacts, at that date when given) and "signature_list" (the saved signatures: choose the
 * default one, add, edit, delete, and switch signatures on or off). ContactForwardPresenter drives
 * the list; picked recipients are the chips of the "To:" field.
 */
public class ContactsActivity extends BaseSettingsActivity implements ForwardView {

    /**
     * Intent extras read by readMode and setupContacts: most are boolean flags, while share_tile
     * carries the text to send, scheduled_date a Date and search a string to prefill.
     */
    static final String EXTRA_BLOCK_CONTACTS = "block_contacts";
    static final String EXTRA_BLOCKED_CONTACTS = "blocked_contacts";
    static final String EXTRA_FORWARD = "forward";
    static final String EXTRA_PICK_CONTACT = "pick_contact";
    static final String EXTRA_SEARCH = "search";
    static final String EXTRA_SHARE_TILE = "share_tile";
    static final String EXTRA_SCHEDULED_DATE = "scheduled_date";
    static final String EXTRA_SIGNATURE_LIST = "signature_list";

    /** What the screen is open for. */
    enum Mode { BLOCK, BLOCKED, FORWARD, PICK, SHARE_TILE, SIGNATURES }

    // Bound by ContactsActivity_ViewBinding.
    RecyclerView mContactsRecyclerView;
    /**
     * The "To:" chip field: its text drives the search and its chips are the picked recipients.
     */
    ContactCompleteView mContactCompleteView;
    /**
     * Row holding mMmsSwitch; in signature mode the same switch turns signatures on or off instead
     * of choosing group MMS.
     */
    RelativeLayout mMmsSwitchLyt;
    SwitchCompat mMmsSwitch;
    /**
     * Subtitle under the switch: the group MMS note, the scheduled date or the signature prompt,
     * depending on mode.
     */
    TextView mmsSubTitle;
    FloatingActionButton mFab;
    TextView mEmptyListTextView;
    /**
     * Spinner overlay shown while the presenter loads, blocks or sends.
     */
    RelativeLayout mSpinningLoader;

    // Set by ContactsActivityInjector.
    ContactForwardPresenter presenter;
    /**
     * Source of the saved signatures and of whether signatures are on; setupSignatures checks it
     * for null before each use.
     */
    MagicCardThreadPresenter chatPresenter;

    /**
     * readMode overwrites this; FORWARD is also what an intent with none of the mode extras gets.
     */
    private Mode mode = Mode.FORWARD;
    private String shareText;
    /**
     * Only set for SHARE_TILE; null means no date was passed.
     */
    private Date scheduledDate;
    /**
     * Number offered by setHint; null until then, which makes a tap on the empty text do nothing.
     */
    private String typedNumber;
    /**
     * Whichever adapter the mode set up; null until setupContacts or setupSignatures has run,
     * hence the checks before each refresh.
     */
    private SelectionListener listAdapter;
    /**
     * Holds the vCard copy's subscription; cleared in onDestroy.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public static Intent createIntent(Context context) {
        return new Intent(context, ContactsActivity.class);
    }

    @Override
    public ActivityInjector createPresenter() {
        // Builds a new injector on every call; initViews calls it once to inject this activity.
        return ActivityInjector.Factory.create(getAppComponent(), new ActivityModule(this));
    }

    @Override
    public Presenter getPresenter() {
        return presenter;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_contacts);
        ButterKnife.bind(this);
        // Injection must come before setup, which reads presenter and chatPresenter.
        createPresenter().injectContactsActivity(this);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            mToolbar.setNavigationOnClickListener(v -> onBackPressed());
        }
        // The mode is read before the list is built, since the setup path depends on it.
        readMode(getIntent());
        mContactsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        if (mode == Mode.SIGNATURES) {
            setupSignatures();
        } else {
            setupContacts();
        }
    }

    private void readMode(Intent intent) {
        // First match wins, in this order: an intent with both block_contacts and pick_contact
        // opens BLOCK.
        if (intent.getBooleanExtra(EXTRA_BLOCK_CONTACTS, false)) {
            mode = Mode.BLOCK;
        } else if (intent.getBooleanExtra(EXTRA_BLOCKED_CONTACTS, false)) {
            mode = Mode.BLOCKED;
        } else if (intent.getBooleanExtra(EXTRA_PICK_CONTACT, false)) {
            mode = Mode.PICK;
        } else if (intent.hasExtra(EXTRA_SHARE_TILE)) {
            mode = Mode.SHARE_TILE;
            shareText = intent.getStringExtra(EXTRA_SHARE_TILE);
            Object date = intent.getSerializableExtra(EXTRA_SCHEDULED_DATE);
            scheduledDate = date instanceof Date ? (Date) date : null;
        } else if (intent.getBooleanExtra(EXTRA_SIGNATURE_LIST, false)) {
            mode = Mode.SIGNATURES;
        } else {
            mode = Mode.FORWARD;
        }
    }

    // ---- contact modes -------------------------------------------------------------------------

    private void setupContacts() {
        ContactsAdapter adapter = new ContactsAdapter(presenter, Glide.with(this));
        listAdapter = adapter;
        mContactsRecyclerView.setAdapter(adapter);
        String search = getIntent().getStringExtra(EXTRA_SEARCH);
        // init receives the mode as flags: pick, blocked list, search given, share tile, and the
        // date, which is null when none was passed.
        presenter.init(this, adapter, mode == Mode.PICK, mode == Mode.BLOCKED, search != null,
                mode == Mode.SHARE_TILE, scheduledDate);

        // The chips of the "To:" field are the picked recipients (not used by the blocked list).
        boolean picksRecipients = mode == Mode.BLOCK || mode == Mode.FORWARD || mode == Mode.SHARE_TILE;
        mContactCompleteView.setVisibility(mode == Mode.BLOCKED ? View.GONE : View.VISIBLE);
        mContactCompleteView.setPrimaryColor(getThemeColor());
        mContactCompleteView.setTokenListener(new TokenCompleteTextView.TokenListener<ContactModel>() {
            @Override
            public void onCleared() {
                refreshSelectionCount();
            }

            @Override
            public void onTokenAdding(ContactModel token) {
            }

            @Override
            public void onSearchChanged() {
                // A null search term is sent as "" to both calls; the number check runs before the
                // list search.
                String term = mContactCompleteView.getSearchTerm();
                presenter.onPhoneEntered(term == null ? "" : term);
                presenter.onSearchChanged(term == null ? "" : term);
            }

            @Override
            public void onTokenRemoved(ContactModel token) {
                // Removing or adding a chip lets the presenter update its multi-select state
                // before the title and the check button follow the new count.
                presenter.updateMultiSelect();
                refreshSelectionCount();
            }

            @Override
            public void onDone() {
                // The keyboard's done action does what the check button does.
                onFabClicked(mFab);
            }

            @Override
            public void onTokenAdded(ContactModel token) {
                presenter.updateMultiSelect();
                refreshSelectionCount();
            }
        });
        if (!picksRecipients) {
            mContactCompleteView.setTokenLimit(0);
        }

        mMmsSwitch.setOnCheckedChangeListener((button, checked) -> presenter.onSendModeChanged(!checked));
        mEmptyListTextView.setOnClickListener(this::onEmptyTextClicked);
        mFab.setOnClickListener(this::onFabClicked);
        // Hidden until refreshSelectionCount sees a chip, or the presenter asks for it.
        mFab.hide();

        if (mode == Mode.SHARE_TILE && scheduledDate != null) {
            // Medium date with short time, in the device's default locale.
            mmsSubTitle.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(scheduledDate));
            mmsSubTitle.setVisibility(View.VISIBLE);
        }
        if (mode == Mode.FORWARD) {
            presenter.loadSharedMessages();
        }

        // Stays visible until the presenter reports a result, such as showContactList,
        // showEmptyState2 or hideProgress2.
        showSpinner(true);
        if (mode == Mode.BLOCKED) {
            presenter.loadBlockedContacts();
        } else if (search != null) {
            // A prefilled search is put in the field with the cursor at its end, and the search
            // runs at once instead of waiting for a text change.
            mContactCompleteView.setText(search);
            mContactCompleteView.setSelection(search.length());
            presenter.onSearchChanged(search);
        } else {
            presenter.onSearchChanged("");
        }
    }

    /** The check button: what it does depends on the mode. */
    private void onFabClicked(View view) {
        // Each branch copies the chips into a new list, so the presenter gets a list apart from
        // the field's own.
        List<ContactModel> picked = mContactCompleteView.getObjects();
        switch (mode) {
            case BLOCK:
                // An empty pick only shows a toast; the spinner stays off.
                if (picked.isEmpty()) {
                    showNoContactsMessage();
                    return;
                }
                showSpinner(true);
                presenter.blockContacts(new ArrayList<>(picked));
                break;
            case BLOCKED:
                // Asks before unblocking the ticked contacts.
                presenter.toggleSelectAll(false);
                break;
            case FORWARD:
                presenter.forwardContacts(new ArrayList<>(picked));
                break;
            case SHARE_TILE:
                showSpinner(true);
                presenter.scheduleSend(shareText, new ArrayList<>(picked));
                break;
            case SIGNATURES:
                // In signature mode the button adds a new signature.
                showSignatureEditor(null);
                break;
            // PICK has no action here; it ends through showVCard or pickPhoneNumber.
            default:
                break;
        }
    }

    /** With an empty list, the text offers the typed number: a tap picks it as a recipient. */
    private void onEmptyTextClicked(View view) {
        if (typedNumber == null || mode == Mode.BLOCKED || mode == Mode.SIGNATURES) {
            return;
        }
        // The typed number becomes an unsaved contact named by the number itself, so
        // isContactSaved reports it as unsaved.
        ContactModel contact = new ContactModel();
        contact.setPhoneNumber(typedNumber);
        contact.setDisplayName(typedNumber);
        contact.setUnsaved(true);
        // In pick mode the bare number goes back to the caller instead of becoming a chip.
        if (mode == Mode.PICK) {
            pickPhoneNumber(typedNumber);
        } else {
            // selectContact gets the current chips along with the new contact, so it can compare
            // them.
            presenter.selectContact(mContactCompleteView.getObjects(), contact);
        }
    }

    private void showSpinner(boolean visible) {
        mSpinningLoader.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // ---- signature mode ------------------------------------------------------------------------

    private void setupSignatures() {
        // The signature list reuses the presenter with every mode flag off and no date.
        SignatureAdapter adapter = new SignatureAdapter(this, presenter, getThemeColor());
        listAdapter = adapter;
        mContactsRecyclerView.setAdapter(adapter);
        presenter.init(this, adapter, false, false, false, false, null);

        mContactCompleteView.setVisibility(View.GONE);
        mMmsSwitchLyt.setVisibility(View.VISIBLE);
        mmsSubTitle.setText(R.string.choose_signature);
        mmsSubTitle.setVisibility(View.VISIBLE);
        // The switch shows whether signatures are on; its listener is set after setChecked, so
        // setting the start state does not call setRefreshing.
        mMmsSwitch.setChecked(chatPresenter != null && chatPresenter.isSignatureEnabled());
        mMmsSwitch.setOnCheckedChangeListener((button, checked) -> presenter.setRefreshing(checked));
        mEmptyListTextView.setText(R.string.signature_hint);
        mEmptyListTextView.setOnClickListener(v -> showSignatureEditor(null));
        mFab.setOnClickListener(this::onFabClicked);
        // The button always shows here, as the way to add a signature.
        mFab.show();

        // With no chatPresenter the list starts empty; the saved signatures go to the presenter as
        // its item list.
        String[] saved = chatPresenter != null ? chatPresenter.getSignatures() : new String[0];
        presenter.onContactsUpdated(new ArrayList<>(Arrays.asList(saved)));
    }

    /** Asks for a signature's text: a new one when original is null, else a replacement for it. */
    private void showSignatureEditor(String original) {
        final EditText input = new EditText(this);
        // Multi-line text that starts each sentence with a capital.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setHint(R.string.signature_hint);
        if (original != null) {
            input.setText(original);
            input.setSelection(original.length());
        }
        new AlertDialog.Builder(this)
                .setTitle(original == null ? R.string.signature_hint : R.string.action_edit_label)
                .setView(input)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    String text = input.getText().toString().trim();
                    // Blank or unchanged text closes the dialog with no change; the ends are
                    // trimmed first, so "  Hi " saved over "Hi" counts as unchanged.
                    if (text.isEmpty() || text.equals(original)) {
                        return;
                    }
                    // A new signature goes to verifyNumber, an edit to sendToNumber with the old
                    // text and the new; both are given onSignaturesChanged to call when done.
                    if (original == null) {
                        presenter.verifyNumber(text, this::onSignaturesChanged);
                    } else {
                        presenter.sendToNumber(original, text, this::onSignaturesChanged);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** A signature was added or changed: redraw the list (the store calls back off the UI thread). */
    private void onSignaturesChanged() {
        runOnUiThread(() -> {
            presenter.refreshState();
            showContactList();
        });
    }

    // ---- ForwardView ---------------------------------------------------------------------------

    @Override
    public void showDuplicateContact(ContactModel contact) {
        // Falls back to the number when the contact has no display name.
        String name = contact.getDisplayName() != null ? contact.getDisplayName() : contact.getPhoneNumber();
        Toast.makeText(this, getString(R.string.contact_already_added, name), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void addSelectedContact(ContactModel contact) {
        mContactCompleteView.addObjectSync(contact);
        // Clears the typed search text once the chip is in, so the next search starts empty.
        mContactCompleteView.clearCompletionText();
        refreshSelectionCount();
    }

    /** Group MMS only means something for two recipients or more: the switch shows then. */
    @Override
    public void setMultiSelect(boolean multiSelect) {
        if (mode == Mode.FORWARD || mode == Mode.SHARE_TILE) {
            mMmsSwitchLyt.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
        }
    }

    /** The signature list's "edit" menu: edit that signature. */
    @Override
    public void showPrefilledNumber(String number) {
        showSignatureEditor(number);
    }

    /** The shared content can go as one group MMS: offer the switch. */
    @Override
    public void showForwardHint() {
        mMmsSwitchLyt.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSendButton2() {
        // In signature mode the button stays, as the add action.
        if (mode != Mode.SIGNATURES) {
            mFab.hide();
        }
    }

    @Override
    public void showMmsMode() {
        mmsSubTitle.setText(R.string.mode_group_mms);
        mmsSubTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSmsMode() {
        mmsSubTitle.setVisibility(View.GONE);
    }

    /** Asks before unblocking the ticked contacts of the blocked list. */
    @Override
    public void showSelectionDialog() {
        // Nothing ticked means no dialog.
        if (!presenter.hasSelection()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.action_unblock)
                .setMessage(R.string.remove_selected_message)
                .setPositiveButton(R.string.action_unblock, (dialog, which) -> presenter.unblockSelected())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void showContactList() {
        showSpinner(false);
        mEmptyListTextView.setVisibility(View.GONE);
        mContactsRecyclerView.setVisibility(View.VISIBLE);
        if (listAdapter != null) {
            // Redraws the list from the presenter's current data.
            listAdapter.refresh();
        }
    }

    @Override
    public void showEmptyState2() {
        showSpinner(false);
        if (listAdapter != null) {
            listAdapter.refresh();
        }
        // The empty text shows whether it holds a typed number or a hint.
        mEmptyListTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNoContactsMessage() {
        Toast.makeText(this, R.string.no_contacts_to_show, Toast.LENGTH_SHORT).show();
    }

    /**
     * The vCard of a tapped contact: picked for the composer (its file goes back as "vcard_path"),
     * or, outside pick mode, shown by the contacts app.
     */
    @Override
    public void showVCard(String uri) {
        if (mode != Mode.PICK) {
            // Outside pick mode the vCard opens in another app, with read access granted for its
            // URI; with no app to open it, a toast appears instead.
            Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(uri), "text/x-vcard")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(view);
            } catch (Exception e) {
                showNoContactsMessage();
            }
            return;
        }
        showSpinner(true);
        // Pick mode copies the vCard on an I/O thread and returns on the main thread; an error
        // hides the spinner and shows the generic error. The subscription sits in disposables so
        // onDestroy can drop it.
        disposables.add(Single.fromCallable(() -> copyVCard(uri))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::returnVCard, error -> {
                    showSpinner(false);
                    onError();
                }));
    }

    /** Copies the contact's vCard into the cache; its file URI is what the composer attaches. */
    private String copyVCard(String uri) throws Exception {
        File dir = new File(getCacheDir(), "vcards");
        // The directory is made on first use; failing to make it ends the Single in its error
        // branch.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IllegalStateException("no cache dir");
        }
        // The millisecond name gives each copy its own file.
        File file = new File(dir, "contact_" + System.currentTimeMillis() + ".vcf");
        try (InputStream in = getContentResolver().openInputStream(Uri.parse(uri));
             OutputStream out = new FileOutputStream(file)) {
            // A null stream means the provider has nothing for that URI; the exception ends the
            // Single in its error branch.
            if (in == null) {
                throw new IllegalStateException("no vCard for " + uri);
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        // A file URI string of the cached copy.
        return Uri.fromFile(file).toString();
    }

    private void returnVCard(String path) {
        // The caller reads the copy's URI under "vcard_path".
        setResult(Activity.RESULT_OK, new Intent().putExtra("vcard_path", path));
        finish();
    }

    /** Pick mode with a draft: the tapped contact's number goes back as "phone_number". */
    @Override
    public void pickPhoneNumber(String phoneNumber) {
        setResult(Activity.RESULT_OK, new Intent().putExtra("phone_number", phoneNumber));
        finish();
    }

    /**
     * The title counts the picked recipients; the check button shows while some are picked (or,
     * in the blocked list, ticked).
     */
    @Override
    public void refreshSelectionCount() {
        // updateTitle resets the title first, so the count is appended only once: three chips show
        // "<title> (3)". PICK and SIGNATURES stop after the title and leave the button alone.
        updateTitle();
        if (mode == Mode.SIGNATURES || mode == Mode.PICK) {
            return;
        }
        boolean any;
        if (mode == Mode.BLOCKED) {
            // In the blocked list, ticks held by the presenter count instead of chips.
            any = presenter.hasSelection();
        } else {
            int count = mContactCompleteView.getObjects().size();
            any = count > 0;
            if (any) {
                setToolbarTitleText(getTitleText() + " (" + count + ")");
            }
        }
        if (any) {
            mFab.show();
        } else {
            mFab.hide();
        }
    }


    /** The scheduled send finished (true) or failed (false). */
    @Override
    public void setLoading2(boolean visible) {
        // false keeps the screen open with the spinner gone; true returns RESULT_OK and closes.
        showSpinner(false);
        if (visible) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void hideSelectAll() {
        // The subtitle stays only when a scheduled share has its date to show.
        mmsSubTitle.setVisibility(mode == Mode.SHARE_TILE && scheduledDate != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateTitle() {
        setToolbarTitleText(getTitleText());
    }

    private String getTitleText() {
        // Each mode has its own title; FORWARD and any unlisted mode share the forward title.
        switch (mode) {
            case BLOCK:
                return getString(R.string.action_block);
            case BLOCKED:
                return getString(R.string.settings_blocked_contacts);
            case PICK:
                return getString(R.string.pick_contact_title);
            case SHARE_TILE:
                return getString(R.string.share_message);
            case SIGNATURES:
                return getString(R.string.settings_signature);
            case FORWARD:
            default:
                return getString(R.string.action_forward);
        }
    }

    @Override
    public void hideProgress2() {
        showSpinner(false);
        // The signature list handles its own empty state.
        if (mode == Mode.SIGNATURES) {
            return;
        }
        boolean empty = presenter.getContactCount() == 0;
        mEmptyListTextView.setVisibility(empty ? View.VISIBLE : View.GONE);
        // With no typed number the empty text says there are no device contacts; otherwise it
        // keeps the number set by setHint.
        if (empty && typedNumber == null) {
            mEmptyListTextView.setText(R.string.no_device_contacts);
        }
    }

    /** A contact with one number: it becomes a recipient chip. */
    @Override
    public void openContact2(ContactModel contact) {
        presenter.selectContact(mContactCompleteView.getObjects(), contact);
    }

    /** A contact with several numbers: the user chooses one, then it becomes a recipient chip. */
    @Override
    public void openContact(ContactModel contact) {
        final List<PhoneNumber> numbers = contact.getAlternativePhoneNumbers();
        String[] labels = new String[numbers.size()];
        for (int i = 0; i < numbers.size(); i++) {
            PhoneNumber number = numbers.get(i);
            // A number without a type label shows alone; with one it reads "label: number".
            labels[i] = number.getTypeLabel() == null || number.getTypeLabel().isEmpty()
                    ? number.getPhoneNumber() : number.getTypeLabel() + ": " + number.getPhoneNumber();
        }
        new AlertDialog.Builder(this)
                .setTitle(contact.getDisplayName())
                .setItems(labels, (dialog, which) -> {
                    // The choice goes to a copy, along with the index of the number, so the
                    // original contact keeps its own number.
                    ContactModel chosen = contact.copy();
                    chosen.setPhoneNumber(numbers.get(which).getPhoneNumber(), which);
                    presenter.selectContact(mContactCompleteView.getObjects(), chosen);
                })
                .show();
    }

    @Override
    public void showSendButton() {
        mFab.show();
    }

    @Override
    public void onError() {
        showSpinner(false);
        Toast.makeText(this, R.string.generic_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean isContactSaved(ContactModel contact) {
        // A contact counts as saved only with a lookup key and no unsaved mark; null counts as not
        // saved.
        return contact != null && !contact.isUnsaved() && contact.getLookupKey() != null;
    }

    /** A forward went out (or failed): the screen is done. */
    @Override
    public void showEmptyState() {
        showSpinner(false);
        // The forward screen closes here whatever the outcome.
        finish();
    }

    /** The picked contacts are blocked. */
    @Override
    public void hideProgress() {
        showSpinner(false);
        // Only block mode closes here with RESULT_OK; other modes just hide the spinner.
        if (mode == Mode.BLOCK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /** The typed text looks like a phone number: offer it when no contact matches. */
    @Override
    public void setHint(String hint) {
        // Kept for onEmptyTextClicked, which turns it into a recipient.
        typedNumber = hint;
        mEmptyListTextView.setText(hint);
    }

    /** A forward started. */
    @Override
    public void dismissPanel() {
        showSpinner(true);
    }

    /** Shows a message given as a string resource (a send error). */
    @Override
    public void setUnreadCount(int i) {
        // i is a string resource id, so this uses Toast's resource-id overload.
        Toast.makeText(this, i, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showError(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showProgress() {
        showSpinner(true);
    }

    @Override
    public void hideKeyboard2() {
        hideKeyboard();
    }

    @Override
    public void onBackPressed2() {
        onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the transition animation for every close, including those that return a
        // result.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // Clearing drops a vCard copy still running, so returnVCard cannot fire after destruction;
        // presenter may be null if injection never ran.
        disposables.clear();
        if (presenter != null) {
            presenter.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sets the title for the mode after creation has completed.
        updateTitle();
    }

    // ---- ChatView members a contact list has no use for (it shows no conversation) -------------

    @Override
    public void addMessage(MessageModel messageModel) {
    }

    @Override
    public int getMessageCount() {
        return 0;
    }

    @Override
    public void showContactDetails(ContactModel contactModel) {
    }

    @Override
    public void scrollToBottom() {
    }

    @Override
    public void clearInput() {
    }

    @Override
    public void updateMessage(MessageModel messageModel) {
    }

    @Override
    public void hideEmojiPanel() {
    }

    @Override
    public void showAttachments() {
    }

    @Override
    public int getSelectedPosition() {
        return 0;
    }

    @Override
    public boolean isKeyboardVisible() {
        return false;
    }

    @Override
    public void showEmojiWarning(String str, String str2) {
    }

    @Override
    public void updateCounter(int i, int i2) {
    }

    @Override
    public void setTitle2(String str) {
        // Puts the text straight into the toolbar, bypassing the mode title; the next updateTitle
        // replaces it again.
        setToolbarTitleText(str);
    }

    @Override
    public void setTyping(boolean z) {
    }

    @Override
    public void dismissDialog2() {
    }

    @Override
    public void showDate(Date date) {
    }

    @Override
    public void showNoNetwork() {
    }

    @Override
    public boolean hasUnreadMessages() {
        return false;
    }

    @Override
    public void showTitleText(String str) {
        setToolbarTitleText(str);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void showMedia(JsonObject json, String str) {
    }

    @Override
    public void setInputText(String str) {
    }

    @Override
    public void showContact(ContactModel contactModel) {
    }

    @Override
    public void showSnack(String str) {
        showToast(str);
    }

    @Override
    public void showShareDialog(String str, String str2, String str3) {
    }

    @Override
    public void hideAttachments() {
    }

    @Override
    public void showErrorDetail(Throwable th, boolean z) {
        // Any error detail ends in the generic error toast.
        onError();
    }

    @Override
    public void showEmptyList() {
        // Same empty state as showEmptyState2.
        showEmptyState2();
    }

    @Override
    public void setSuggestions(ArrayList arrayList) {
    }

    @Override
    public void restoreScroll() {
    }

    @Override
    public boolean isContactBlocked(ContactModel contactModel) {
        // Null counts as not blocked.
        return contactModel != null && contactModel.getBlocked();
    }

    @Override
    public void enableSend() {
        showSendButton();
    }

    @Override
    public void setListener(MediaActionHandler.ActionCallback actionCallback) {
    }

    @Override
    public void showHint(String str) {
        setHint(str);
    }

    @Override
    public void setScrollRange(int i, int i2) {
    }

    @Override
    public void setMessageLimit(int i) {
    }

    @Override
    public void setEmojiEnabled(boolean z) {
    }

    @Override
    public void setSubtitle(String str) {
    }

    @Override
    public String getDraftText() {
        return null;
    }

    @Override
    public void setLastSeen(long j) {
    }

    @Override
    public LocationModel getLocation() {
        return location;
    }

    @Override
    public void showLocation(String str) {
    }

    @Override
    public void showLink(String str) {
    }

    @Override
    public MessagesList getMessageList(int i) {
        return null;
    }

    @Override
    public void setLoading(boolean z) {
        showSpinner(z);
    }

    @Override
    public void setAttachmentHandler(MessageContent messageContent) {
    }

    @Override
    public void setEmojiPanelVisible(boolean z) {
    }

    @Override
    public void setAlpha(float f) {
        if (mContentView != null) {
            // mContentView may be null, so alpha and animations are only applied when it exists.
            mContentView.setAlpha(f);
        }
    }

    @Override
    public void showTyping() {
    }

    @Override
    public void hideTyping() {
    }

    @Override
    public void setAttachments(MessageContent[] messageContentArr) {
    }

    @Override
    public void clearSuggestions() {
    }

    @Override
    public void showTopContact(TopContact topContact) {
    }

    @Override
    public void refreshList() {
        // Before setup there is no adapter, so nothing is redrawn.
        if (listAdapter != null) {
            listAdapter.refresh();
        }
    }

    @Override
    public void appendDivider(String str, Date date) {
    }

    @Override
    public void showWarning(String str) {
        showToast(str);
    }

    @Override
    public void setDuration(long j) {
    }

    @Override
    public int indexOfMessage(String str) {
        // -1 means no such message, since this screen lists none.
        return -1;
    }

    @Override
    public void showConfirm(String str, String str2) {
    }

    @Override
    public void setSelection3(int i, int i2) {
    }

    @Override
    public void addContact(ContactModel contactModel) {
        addSelectedContact(contactModel);
    }

    @Override
    public void showPhoto(String str) {
    }

    @Override
    public void removeMessage(MessageModel messageModel) {
    }

    @Override
    public void loadMore() {
    }

    @Override
    public ArrayList getSelectedItems() {
        // A copy of the chips, apart from the field's own list.
        return new ArrayList<>(mContactCompleteView.getObjects());
    }

    @Override
    public void setRefreshing2(boolean z) {
        showSpinner(z);
    }

    @Override
    public void resetView() {
    }

    @Override
    public void setAvatar(int i, String str) {
    }

    @Override
    public void removeAt(int i) {
    }

    @Override
    public void setEnabled2(boolean z) {
    }

    @Override
    public MessagesList getMessagesView() {
        return null;
    }

    @Override
    public int getScrollPosition() {
        return 0;
    }

    @Override
    public void notifyDataSetChanged() {
        // Redraws the current adapter, as refreshList does.
        refreshList();
    }

    @Override
    public void showDefaultLayout() {
    }

    @Override
    public void clearSelection() {
    }

    @Override
    public void setMessages(ArrayList arrayList) {
    }

    @Override
    public String getStatusText() {
        return null;
    }

    @Override
    public void onScrollEnd() {
    }

    @Override
    public void showBanner(String str) {
    }

    @Override
    public void showTitle(String str, boolean z) {
        setToolbarTitleText(str);
    }

    @Override
    public void hideTitle() {
    }

    @Override
    public void setScrollEnabled(boolean z) {
    }

    @Override
    public void setNameAt(int i, String str) {
    }

    @Override
    public void setEmojiSuggestions(String str, String str2, String str3, String str4, String str5, String str6) {
    }

    @Override
    public void showLoadingMore() {
    }

    @Override
    public void setContacts(ArrayList arrayList) {
    }

    @Override
    public void hideDialog() {
    }

    @Override
    public void showMessage(MessageModel messageModel) {
    }

    @Override
    public void startAnimation(Animation animation) {
        if (mContentView != null) {
            mContentView.startAnimation(animation);
        }
    }

    @Override
    public void clearAnimation() {
        if (mContentView != null) {
            mContentView.clearAnimation();
        }
    }

    @Override
    public void showPreview(VoidCallback voidCallback) {
    }

    @Override
    public void updateContact(ContactModel contactModel) {
        refreshList();
    }

    @Override
    public void setVisible2(boolean z) {
    }

    @Override
    public void hideEmojiSuggestions() {
    }

    @Override
    public void hideSendButton() {
        hideSendButton2();
    }

    @Override
    public void setItems(AvatarCallback avatarCallback, ArrayList arrayList) {
    }

    @Override
    public void showSend() {
        showSendButton();
    }

    @Override
    public void setFooter(ConversationType conversationType) {
    }

    @Override
    public void setRecipients(ArrayList arrayList) {
    }

    @Override
    public void showNotice(String str) {
        showToast(str);
    }

    @Override
    public void showSummary(String str, String str2, String str3, String str4, String str5, int i) {
    }

    // ---- ItemView / FlaggedView ----------------------------------------------------------------

    @Override
    public void setControlsEnabled(boolean value) {
        // Only the check button is affected.
        mFab.setEnabled(value);
    }

    @Override
    public void showItems(boolean withMultiMode, SimInfo[] simInfos) {
    }

    @Override
    public void setSelection2(int position) {
    }

    @Override
    public void updateItem(int index, boolean value) {
        if (listAdapter != null) {
            // Toggles the tick of the row at index in the current adapter.
            listAdapter.onItemToggled(index);
        }
    }
}
