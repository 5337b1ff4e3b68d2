/*
 * Sectioned RecyclerView adapter for the contact picker, with subheaders, contact rows and a
 * footer that holds a nested grid of fast contacts. Counts, state and content come from the
 * presenter: getContactsCount gives the number of sections, isTileSelected gives the expansion
 * state, and bindContactTile and showPicker fill the holders, which act as the listeners the
 * presenter calls back. A FastContactsAdapter built in the constructor is shared by every footer
 * holder. It is notified alongside this adapter in refresh, and flag changes are forwarded to it.
 */
package com.prirara.chat.sms.presentation.chat.mainactivity;

import app.chat.thread.ChatPresenterContract;
import app.chat.thread.ContactAvatarView;
import app.chat.thread.ContactSelectionListener;
import app.chat.thread.FlagListener;
import app.chat.thread.StringSelectionListener;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.TopContact;
import com.prirara.chat.sms.view.WrapGridLayoutManager;

import app.core.StringUtils;

import sections.SectionedAdapter;

public class ContactsAdapter extends SectionedAdapter implements FlagListener {

    /**
     * Used to convert dp to pixels for the small header and to build the footer grid's layout
     * manager.
     */
    private Context context;

    private RequestManager requestManager;
    private ChatPresenterContract presenter;
    /**
     * One nested adapter serves all footers: each FastContactsViewHolder attaches this same
     * instance, so notifyFastItemChanged and refresh reach whichever grid is on screen.
     */
    private FastContactsAdapter fastContactsAdapter;
    private boolean fastContactsEnabled;

    public ContactsAdapter(Context context, ChatPresenterContract presenter, RequestManager requestManager, boolean fastContactsEnabled) {
        this.context = context;
        this.presenter = presenter;
        this.requestManager = requestManager;
        // The nested adapter receives the flag directly, so it does not depend on the field set on
        // the next line.
        this.fastContactsAdapter = new FastContactsAdapter(context, presenter, requestManager, fastContactsEnabled);
        this.fastContactsEnabled = fastContactsEnabled;
    }

    @Override
    public int getSectionCount() {
        // The section count is the presenter's contact count, read anew on each call.
        return presenter.getContactsCount();
    }

    @Override
    public FastContactsViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, because RecyclerView adds the holder's view
        // itself.
        return new FastContactsViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(2131558643, parent, false));
    }

    @Override
    public PopupContactViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new PopupContactViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(2131558476, parent, false), requestManager);
    }

    private void onPopupItemClick(int position, View rootView) {
        presenter.setSelectedItem(position, false);
    }

    public void bindPopupContact(PopupContactViewHolder holder, int position) {
        presenter.bindContactTile(holder, position, false);
        // The listener captures the position of this bind. Each rebind replaces it, so a recycled
        // holder reports only its latest position.
        holder.itemView.setOnClickListener(view -> onPopupItemClick(position, view));
    }

    @Override
    public SubheaderViewHolder createSubheaderViewHolder(ViewGroup parent, int viewType) {
        return new SubheaderViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(2131558645, parent, false));
    }

    @Override
    public boolean isSectionExpanded(int position) {
        // The expansion state comes from the presenter's tile selection at the given position.
        return presenter.isTileSelected(position);
    }

    public void bindSubheader(SubheaderViewHolder holder, int position) {
        // A negative position marks the small leading header.
        if (position < 0) {
            // setTextSize with a bare number is in scaled pixels, while padding is in pixels, so 4
            // dp becomes 8 px top and bottom on a display with density 2.
            holder.mSubHeaderView.setTextSize(10);
            int px = (int) StringUtils.dpToPx(context, 4);
            holder.mSubHeaderView.setPadding(0, px, 0, px);
            holder.mSubHeaderView.setText(2131888665);
        } else {
            // Size and padding are reset here because a recycled holder may have been the small
            // header before.
            holder.mSubHeaderView.setTextSize(16);
            holder.mSubHeaderView.setPadding(0, 0, 0, 0);
            // The holder is passed as a StringSelectionListener, so the presenter can set its text
            // through onSelected.
            presenter.showPicker(holder, position);
        }
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on createItemViewHolder returning a PopupContactViewHolder for every
        // item.
        bindPopupContact((PopupContactViewHolder) holder, position);
    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder) {
        bindFastContacts((FastContactsViewHolder) holder);
    }

    // The footer is set up when its holder is created.
    public void bindFastContacts(FastContactsViewHolder holder) {
    }

    @Override
    public void bindSubheaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSubheader((SubheaderViewHolder) holder, position);
    }


    /**
     * idx is a position in the nested fast contacts grid, not in this sectioned list, and any
     * exception from the notification is dropped.
     */
    public void notifyFastItemChanged(int idx) {
        try {
            if (fastContactsAdapter != null) {
                fastContactsAdapter.notifyItemChanged(idx);
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void refresh() {
        try {
            // Pending section changes are applied first, then the nested grid is redrawn. Each
            // step has its own try, so a failure in the first does not skip the second.
            applyPendingChanges();
        } catch (Exception ignored) {}

        try {
            if (fastContactsAdapter != null) {
                fastContactsAdapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {}
    }

    /**
     * An inner class, so it can reach the adapter's fields. As a ContactSelectionListener, it
     * receives contact data when the presenter binds the tile.
     */
    class PopupContactViewHolder extends RecyclerView.ViewHolder implements ContactSelectionListener {

        @BindView(2131362276)
        TextView mNameTextView;

        @BindView(2131362972)
        TextView mPhoneTextView;

        @BindView(2131362725)
        TextView mLabelTextView;

        /**
         * May be null, because its binding is optional, so hideContacts guards the call.
         */
        @BindView(2131361869)
        public ImageButton mActionButton;

        @BindView(2131362015)
        ImageView mAvatarImageView;

        @BindView(2131362017)
        TextView mAvatarTextView;

        private final ContactAvatarView avatarView;

        public PopupContactViewHolder(View view, RequestManager requestManager) {
            super(view);
            ButterKnife.bind(this, view);
            // Built after ButterKnife.bind so the avatar helper receives the bound views rather
            // than nulls; the last two arguments are null.
            avatarView = new ContactAvatarView(mAvatarTextView, mAvatarImageView, requestManager, mActionButton, null, null);
        }

        @Override
        public void showContact(ContactModel contact) {
            mPhoneTextView.setText(contact.getSelectedAlternativePhoneNumber());
            mPhoneTextView.setVisibility(View.VISIBLE);
            mLabelTextView.setText(contact.getMultiplePhoneNumbersLabel());
            mLabelTextView.setVisibility(View.VISIBLE);
        }

        @Override
        public void showTopContactsHeader(TopContact contact) {
            // A null value clears the text, since on a recycled holder the previous text may
            // belong to another contact.
            if (contact.getSelectedAlternativePhoneNumber() != null) {
                mPhoneTextView.setText(contact.getSelectedAlternativePhoneNumber());
            } else {
                mPhoneTextView.setText("");
            }
            mPhoneTextView.setVisibility(View.VISIBLE);
            if (contact.getMultiplePhoneNumbersLabel() != null) {
                mLabelTextView.setText(contact.getMultiplePhoneNumbersLabel());
            } else {
                mLabelTextView.setText("");
            }
            mLabelTextView.setVisibility(View.VISIBLE);
        }

        @Override
        public void showTopContacts(TopContact contact) {
            avatarView.bindContacts(contact);
        }

        @Override
        public void clearAvatar() {
            avatarView.showBlankAvatar();
        }

        @Override
        public void setTitle(String title) {
            mNameTextView.setText(title);
        }

        @Override
        public void setAvatar(String name, String photoUri, int contactColor) {
            avatarView.bindAvatar(name, photoUri, contactColor);
        }

        @Override
        public void showPossibleContacts() {
            avatarView.showActionButton();
        }

        @Override
        public void hideContacts() {
            if (mActionButton != null) {
                mActionButton.setVisibility(View.GONE);
            }
        }
    }

    class SubheaderViewHolder extends RecyclerView.ViewHolder implements StringSelectionListener {
        @BindView(2131363225)
        TextView mSubHeaderView;

        public SubheaderViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void onSelected(String header) {
            mSubHeaderView.setText(header);
        }
    }

    /**
     * Holds the footer grid and reaches fastContactsAdapter, context and presenter through the
     * enclosing adapter.
     */
    class FastContactsViewHolder extends RecyclerView.ViewHolder {
        @BindView(2131362356)
        RecyclerView mRecyclerView;

        public FastContactsViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // The fast contacts grid shows three columns per row.
            WrapGridLayoutManager layoutManager = new WrapGridLayoutManager(context, 3);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(fastContactsAdapter);

            // Each time a footer holder is created, it reports the stored flag to the presenter.
            presenter.setAttachmentsVisible(fastContactsEnabled);
        }
    }

    @Override
    public void onFlagChanged(boolean isEnabled) {
        // The flag switches this adapter's header and is forwarded to the nested adapter, so both
        // change together.
        setHeaderEnabled(isEnabled);
        if (fastContactsAdapter != null) {
            fastContactsAdapter.onFlagChanged(isEnabled);
        }
    }
}
