/*
 * Adapts the presenter's contact list to a RecyclerView of tiles, without holding any contact data
 * itself. The item count comes from the presenter, and each bind hands the holder to
 * presenter.bindContactTile. The holder implements ContactSelectionListener, so the presenter can
 * fill the name, phone and avatar through its methods, which drive a ContactAvatarView. A tap
 * reports the bound position back to the presenter as selected. FlagListener changes redraw every
 * tile.
 */
package com.prirara.chat.sms.presentation.chat.mainactivity;

import app.chat.thread.ChatPresenterContract;
import app.chat.thread.ContactAvatarView;
import app.chat.thread.ContactSelectionListener;
import app.chat.thread.FlagListener;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.TopContact;
import com.belmelin.bulent.smartimageview.SmartImageViewLayout;

public class FastContactsAdapter extends RecyclerView.Adapter implements FlagListener {

    Context             context;
    ChatPresenterContract presenter;
    RequestManager      requestManager;
    boolean                 showActionButton;

    public FastContactsAdapter(Context context, ChatPresenterContract presenter, RequestManager requestManager, boolean showActionButton){
        this.context = context;
        this.presenter = presenter;
        this.requestManager = requestManager;
        this.showActionButton = showActionButton;
    }

    /**
     * The clicked view is not used; only the position reaches the presenter, always with true.
     */
    private void selectItem(int position, View v) {
        presenter.setSelectedItem(position, true);
    }

    @Override
    public int getItemCount() {
        return presenter.getContactsCount();
    }

    /**
     * Returning the position makes every row its own view type, and RecyclerView reuses a holder
     * only for the same type. A holder made for row 3 is therefore never rebound to row 5,
     * although onCreateViewHolder inflates the same layout for all of them.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        bindContact(viewHolder, position);
    }

    @Override
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * The listener captures the position at bind time, so it stays correct only until the next
     * rebind; refresh rebinds all rows through notifyDataSetChanged.
     */
    public void bindContact(final ViewHolder holder, final int position) {
        presenter.bindContactTile(holder, position, true);
        holder.itemView.setOnClickListener((v) -> {
            selectItem(position, v);
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fc_contact_list_item_top_avatar, parent, false);
        return new ViewHolder(view, requestManager);
    }

    /**
     * The flag value is ignored: any change simply redraws the whole list.
     */
    @Override
    public void onFlagChanged(boolean data) {
        this.refresh();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements ContactSelectionListener {

        private final ContactAvatarView   avatarView;
        @BindView(R.id.name)                TextView                      mNameTextView;
        @BindView(R.id.phone)               TextView                      mPhoneTextView;
        @BindView(R.id.text_contact_avatar) TextView                      mAvatarTextView;
        @BindView(R.id.image_contact_avatar)ImageView                     mAvatarImageView;
        @BindView(R.id.smart_image_view_layout_holder)CardView mSmartImageViewLayoutHolder;
        @BindView(R.id.group_avatar)SmartImageViewLayout mGroupAvatarSmartImageView;
        @BindView(R.id.avatar_action)public ImageButton  mActionButton;

        public ViewHolder(View view, RequestManager requestManager) {
            super(view);

            // Binding has to happen before the ContactAvatarView is built, otherwise it would
            // receive null views.
            ButterKnife.bind(this, view);
            avatarView = new ContactAvatarView(mAvatarTextView, mAvatarImageView, requestManager, mActionButton, mSmartImageViewLayoutHolder, mGroupAvatarSmartImageView);
        }

        @Override
        public void showTopContacts(TopContact topContact) {
            avatarView.bindContacts(topContact);
        }

        @Override
        public void showContact(final ContactModel contact) {
            mPhoneTextView.setText(contact.getPhoneNumber());
            mPhoneTextView.setVisibility(View.VISIBLE);
        }

        @Override
        public void showTopContactsHeader(TopContact topContact) {
            mPhoneTextView.setText(topContact.getPhoneNumberDisplay());
            mPhoneTextView.setVisibility(View.VISIBLE);
        }

        @Override
        public void clearAvatar() {
            avatarView.showBlankAvatar();
        }

        /**
         * Hides the phone line, so a tile shows it only if showContact or showTopContactsHeader
         * runs after this call.
         */
        @Override
        public void setTitle(String name) {
            mNameTextView.setText(name);
            mPhoneTextView.setVisibility(View.GONE);
        }

        @Override
        public void setAvatar(String fallbackText, String uri, int avatarTint) {
            avatarView.bindAvatar(fallbackText, uri, avatarTint);
        }

        @Override
        public void showPossibleContacts() {
            avatarView.showActionButton();
        }

        @Override
        public void hideContacts() {
            // mActionButton comes from an optional lookup and may be null in this layout.
            if (mActionButton != null){
                View actionButton = mActionButton;
                actionButton.setVisibility(View.GONE);
            }
        }
    }
}
