/*
 * Lists the presenter's selected entries as single-choice radio rows, each with an overflow menu.
 * The presenter supplies the count and fills each row through ForwardItemView, which stores the
 * row's number in the holder. A radio or row tap sends to that number and checks only the tapped
 * row. The overflow menu offers edit, which prefills the number, and search, which searches
 * contacts. The adapter tracks the holders bound since the last refresh so it can uncheck them.
 */
package com.prirara.chat.sms.presentation.contacts.adapter;

import com.prirara.chat.sms.R;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import app.contacts.ContactForwardPresenter;
import app.contacts.ForwardItemView;
import app.contacts.SelectionListener;

public class SignatureAdapter extends RecyclerView.Adapter implements SelectionListener {
    private final Activity activity;
    /**
     * Holds every holder bound since the last refresh, possibly more than once, because rebinding
     * adds it again. Duplicates only cause repeat unchecking, which is harmless.
     */
    private final List selectedHolders;
    private ContactForwardPresenter presenter;
    private int tintColor;

    public SignatureAdapter(Activity activity, ContactForwardPresenter presenter, int tintColor) {
        this.activity = activity;
        this.presenter = presenter;
        this.selectedHolders = new ArrayList();
        this.tintColor = tintColor;
    }

    private int getTintColor() {
        return this.tintColor;
    }

    /**
     * Edit leads to prefillNumber and search leads to searchContacts, both with the row's stored
     * number. Any other item returns false so the menu treats it as unhandled.
     */
    private boolean onMenuItemSelected(ViewHolder viewHolder, MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId != R.id.action_edit) {
            if (itemId != R.id.action_search) {
                return false;
            }
            this.presenter.searchContacts(ViewHolder.getSelectedValue(viewHolder));
            return true;
        }
        this.presenter.prefillNumber(ViewHolder.getSelectedValue(viewHolder));
        return true;
    }

    /**
     * Sends first, then unchecks every tracked holder and checks the tapped one, so at most one
     * radio stays checked among the bound rows.
     */
    private void onRadioClicked(ViewHolder viewHolder, View view) {
        this.presenter.sendNow(ViewHolder.getSelectedValue(viewHolder));
        for (ViewHolder otherHolder : (List<ViewHolder>) this.selectedHolders) {
            otherHolder.mRadioButton.setChecked(false);
        }
        viewHolder.mRadioButton.setChecked(true);
    }

    private void onMenuMoreClicked(ViewHolder viewHolder, View view) {
        PopupMenu popupMenu = new PopupMenu(this.activity, viewHolder.mMenuMore);
        popupMenu.inflate(R.menu.menu_signature);
        popupMenu.setOnMenuItemClickListener(menuItem -> onMenuItemSelected(viewHolder, menuItem));
        popupMenu.show();
    }

    @Override
    public void onItemToggled(int position) {
        notifyItemChanged(position);
    }


    @Override
    public int getItemCount() {
        // The row count comes from the presenter's selected-item count, not from a list kept here.
        return this.presenter.getSelectedCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }

    @Override
    public void refresh() {
        // Cleared before notifyDataSetChanged so that the rebinding which follows refills the list
        // with only the current holders.
        this.selectedHolders.clear();
        notifyDataSetChanged();
    }

    public void bindViewHolder(ViewHolder viewHolder, int position) {
        this.selectedHolders.add(viewHolder);
        this.presenter.bindItemRow(viewHolder, position);
        // The same listener goes on the whole row and on the radio button, so a tap on either
        // sends and checks that row.
        View.OnClickListener radioListener = view -> this.onRadioClicked(viewHolder, view);
        viewHolder.itemView.setOnClickListener(radioListener);
        viewHolder.mRadioButton.setOnClickListener(radioListener);
        viewHolder.mMenuMore.setOnClickListener(view -> this.onMenuMoreClicked(viewHolder, view));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_signature, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        // The tint is applied once per holder at creation; rebinding does not reset it.
        viewHolder.mRadioButton.setCompoundDrawableTintList(ColorStateList.valueOf(getTintColor()));
        return viewHolder;
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder implements ForwardItemView {
        @BindView(R.id.menu_more)
        public ImageButton mMenuMore;
        @BindView(R.id.radio_button)
        RadioButton mRadioButton;
        /**
         * Set only by setNumber during bindItemRow and read by the click and menu handlers. It
         * stays null if the presenter never calls setNumber for this row.
         */
        private String selectedValue;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        static String getSelectedValue(ViewHolder viewHolder) {
            return viewHolder.selectedValue;
        }

        @Override // app.contacts.ForwardItemView
        public void setName(String name) {
            this.mRadioButton.setText(name);
        }

        @Override // app.contacts.ForwardItemView
        public void setNumber(String number) {
            this.selectedValue = number;
        }

        @Override // app.contacts.ForwardItemView
        public void setChecked(boolean checked) {
            this.mRadioButton.setChecked(checked);
        }
    }
}
