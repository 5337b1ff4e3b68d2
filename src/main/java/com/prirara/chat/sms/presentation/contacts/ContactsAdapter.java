/*
 * Shows the contact list in a RecyclerView while a ContactForwardPresenter owns the data and
 * decides how each row looks. The adapter asks the presenter for the count and hands it each row
 * as a ContactRowView; the presenter then calls back into the ViewHolder to set the name, numbers,
 * avatar and selection state. Row taps and action-button taps are turned into presenter calls by
 * position. When selection changes, the presenter calls onItemToggled or refresh through
 * SelectionListener, and the adapter redraws one row or all rows.
 */
package com.prirara.chat.sms.presentation.contacts;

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

import app.chat.thread.ContactAvatarView;
import app.contacts.ContactForwardPresenter;
import app.contacts.ContactRowView;
import app.contacts.SelectionListener;

public class ContactsAdapter extends RecyclerView.Adapter implements SelectionListener {
    private ContactForwardPresenter presenter;

    private RequestManager imageManager;

    public ContactsAdapter(ContactForwardPresenter presenter, RequestManager imageManager) {
        this.presenter = presenter;
        this.imageManager = imageManager;
    }

    private void onContactClick(int position, View view) {
        presenter.onContactClicked(position);
    }

    private void onActionClick(int position, View view) {
        presenter.openContactCard(position);
    }

    @Override
    public int getItemCount() {
        // The count is read live from the presenter, so whenever the presenter's list changes it
        // must call refresh; otherwise RecyclerView's cached count goes stale.
        return presenter.getContactCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }

    @Override
    public void onItemToggled(int position) {
        // Triggers a rebind of just this row, which runs bindViewHolder and lets the presenter
        // redraw its selected state.
        notifyItemChanged(position);
    }


    @Override
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * The click listeners capture the position passed in at bind time. They stay correct only as
     * long as rows are rebound after any change, which onItemToggled and refresh do. mActionButton
     * is used without a null check, so the inflated row layout must contain the avatar_action
     * view.
     */
    public void bindViewHolder(ViewHolder holder, int position) {
        presenter.bindContactRow(holder, position);
        holder.itemView.setOnClickListener(view -> onContactClick(position, view));
        holder.mActionButton.setOnClickListener(view -> onActionClick(position, view));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself; passing
        // the parent still lets the layout params resolve.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(2131558476, parent, false);
        return new ViewHolder(itemView, imageManager);
    }

    /**
     * Implements ContactRowView, which is the only surface the presenter uses to paint a row. All
     * avatar and selection drawing goes through the wrapped ContactAvatarView.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements ContactRowView {
        private final ContactAvatarView avatarView;
        @BindView(2131361869)
        public ImageButton mActionButton;
        @BindView(2131362015)
        ImageView mAvatarImageView;
        @BindView(2131362017)
        TextView mAvatarTextView;
        @BindView(2131362276)
        TextView mDisplayNameText;
        @BindView(2131362725)
        TextView mLabelText;
        @BindView(2131362972)
        TextView mPhoneText;

        public ViewHolder(View itemView, RequestManager requestManager) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Created after ButterKnife.bind because it needs the bound avatar views and action
            // button; the last two constructor arguments are passed as null.
            avatarView = new ContactAvatarView(mAvatarTextView, mAvatarImageView, requestManager, mActionButton, null, null);
        }

        @Override // app.contacts.ContactRowView
        public void setDraftVisible(boolean isVisible) {
            // The draft flag and the selection state below both drive the same action button
            // through avatarView.
            avatarView.setActionButtonVisible(isVisible);
        }

        @Override // app.contacts.ContactRowView
        public void hideSubtitle() {
            // Holders are recycled, so hiding here must be undone later; setContactInfo makes both
            // texts visible again.
            mPhoneText.setVisibility(View.GONE);
            mLabelText.setVisibility(View.GONE);
        }

        @Override // app.contacts.ContactRowView
        public void setContactInfo(ContactModel contact) {
            mPhoneText.setText(contact.getPhoneNumber());
            mPhoneText.setVisibility(View.VISIBLE);
            // The label text comes from the contact's multiple-numbers label and is shown next to
            // the phone number.
            mLabelText.setText(contact.getMultiplePhoneNumbersLabel());
            mLabelText.setVisibility(View.VISIBLE);
        }

        @Override // app.contacts.ContactRowView
        public void hideAvatar() {
            avatarView.showBlankAvatar();
        }

        @Override // app.contacts.ContactRowView
        public void setDisplayName(String displayName) {
            mDisplayNameText.setText(displayName);
        }

        @Override // app.contacts.ContactRowView
        public void setAvatar(String imageUri, String displayName, int color) {
            avatarView.bindAvatar(imageUri, displayName, color);
        }

        @Override // app.contacts.ContactRowView
        public void showSelected() {
            // A selected row is marked only by showing the action button; hideSelected hides it
            // again.
            avatarView.showActionButton();
        }

        @Override // app.contacts.ContactRowView
        public void hideSelected() {
            avatarView.hideActionButton();
        }
    }
}
