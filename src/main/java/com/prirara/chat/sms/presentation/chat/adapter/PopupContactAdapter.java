/*
 * Shows contacts in a popup and narrows them as the user types. The Filter searches a private copy
 * of the full list by name, by digits in the phone number, and by the number parsed under each
 * known country code. When the typed text looks like a phone number, it is also offered as an
 * unsaved contact. Non-empty results replace the adapter's rows. Each row's ViewHolder lets the
 * presenter fill it and routes clicks back to the presenter.
 */
package com.prirara.chat.sms.presentation.chat.adapter;

import app.chat.thread.ContactAvatarView;
import app.chat.thread.ContactSelectionListener;
import app.chat.thread.MagicCardThreadPresenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.TopContact;

import java.util.ArrayList;

import app.ads.Refreshable;

import app.core.StringUtils;

import app.utils.Logger;

public class PopupContactAdapter extends ArrayAdapter implements Refreshable {

  /**
   * Fixed at construction. It selects the row layout in getView, and whether a row click opens the
   * contact or shows the contact chooser.
   */
  private final boolean multiSelect;
  private MagicCardThreadPresenter listener;
  private Context context;
  private ArrayList allContacts;
  private ArrayList filteredContacts;
  private RequestManager requestManager;

  /** Redraws the rows (the presenter's contact data changed). */
  @Override
  public void refresh() {
    notifyDataSetChanged();
  }


  public PopupContactAdapter(Context context, MagicCardThreadPresenter listener, RequestManager requestManager, ArrayList contactModelList, boolean multiSelect) {
    super(context, 2131558476, contactModelList);
    // ArrayAdapter keeps the passed list itself as its backing store, so clear() and add() in
    // publishResults change that list. The copy taken here is what keeps a later, wider query able
    // to search every contact, not just the rows left by the previous one.
    this.allContacts = (ArrayList) contactModelList.clone();
    this.filteredContacts = new ArrayList();
    this.requestManager = requestManager;
    this.listener = listener;
    this.context = context;
    this.multiSelect = multiSelect;
  }

  @Override
  public Filter getFilter() {
    return new Filter() {
      @Override
      protected FilterResults performFiltering(CharSequence constraint) {
        // A null or whitespace-only query returns empty FilterResults with count zero.
        // publishResults ignores those, so the rows shown before stay as they were.
        if (constraint != null && constraint.toString().trim().length() > 0) {
          String query = constraint.toString().trim();
          Logger.logInfo("PopupContactAdapter", "getFilter query : " + query);
          filteredContacts.clear();
          // An optional plus followed by 4 to 13 digits, such as "+4915", is offered first as an
          // unsaved contact. It is skipped when the full list already contains an equal entry.
          if (constraint.toString().matches("^[+]?[0-9]{4,13}$")) {
            ContactModel contactModel = new ContactModel();
            contactModel.setPhoneNumber(constraint.toString());
            contactModel.setDisplayName(context.getString(2131886178));
            contactModel.setUnsaved(true);

            if (!allContacts.contains(contactModel)) {
              filteredContacts.add(contactModel);
            }
          }

          // Skip up to two leading zeros of the query
          int n = 0;
          // For "007123", i=0 and i=1 are zeros and i=2 is '7', so n=2 and the digit input is
          // taken from "7123". For "12", the first character is not a zero, so n stays 0.
          for (int i = 0; i < query.length(); i++) {
            if (query.charAt(i) != '0') {
              n = i;
              break;
            }
            if (i == 2) {
              break;
            }
          }

          ArrayList countryCodes = StringUtils.getCountryCodes();
          String input = StringUtils.stripToDigits(query.length() > 0 ? query.substring(n) : query);
          for (ContactModel contact : (ArrayList<ContactModel>) allContacts) {
            // Names match as a case-insensitive substring of the trimmed query. A contact with a
            // null display name falls through to the phone checks. An empty digit input skips
            // those checks entirely.
            if (contact.getDisplayName() != null && contact.getDisplayName().toLowerCase().contains(query.toLowerCase())) {
              filteredContacts.add(contact);
            } else if (!input.isEmpty()) {
              if (StringUtils.stripToDigits(contact.getPhoneNumber()).contains(input)) {
                filteredContacts.add(contact);
              } else if (countryCodes != null) {
                // The loop breaks after the first match, so a contact is added at most once.
                for (String countryCode : (ArrayList<String>) countryCodes) {
                  String phoneString = StringUtils.parsePhoneNumber(countryCode, contact.getPhoneNumber());
                  if (phoneString != null && phoneString.contains(input)) {
                    filteredContacts.add(contact);
                    break;
                  }
                }
              }
            }
          }
          Logger.logInfo("PopupContactAdapter", "getFilter results : " + filteredContacts.toString());
          FilterResults filterResults = new FilterResults();
          // values is a copy of the filteredContacts field, so the next filtering pass, which
          // clears and refills that field, does not change the list being published.
          filterResults.values = new ArrayList(filteredContacts);
          filterResults.count = filteredContacts.size();
          return filterResults;
        } else {
          return new FilterResults();
        }
      }

      @Override
      protected void publishResults(CharSequence constraint, FilterResults results) {
        ArrayList<ContactModel> filteredList = (ArrayList<ContactModel>) results.values;
        // Only a non-empty result replaces the rows, so a query with no matches leaves the
        // previous rows on screen.
        if (results.count > 0) {
          clear();
          for (ContactModel c : filteredList) {
            add(c);
          }
          notifyDataSetChanged();
        }
      }
    };
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View contactView = convertView;
    if (contactView == null) {
      LayoutInflater inflater = LayoutInflater.from(context);
      contactView = inflater.inflate((multiSelect ? 2131558479 : 2131558476), parent, false);
    }
    // A new holder is built on every call, so the row's views are looked up again and its click
    // listeners are replaced each time the row is shown.
    ViewHolder viewHolder = new ViewHolder(contactView);
    contactView.setTag(viewHolder);

    ContactModel contactMatch = (ContactModel) getItem(position);
    viewHolder.bind(contactMatch);
    return contactView;
  }

  /**
   * Passed to the presenter in bind as a ContactSelectionListener, so the presenter can set the
   * row's title, phone line and avatar through these methods.
   */
  class ViewHolder implements ContactSelectionListener {
    View itemView;
    @BindView(2131362276)
    TextView mNameTextView;

    @BindView(2131362972)
    TextView mPhoneTextView;

    @BindView(2131362017)
    TextView mAvatarTextView;

    @BindView(2131362015)
    ImageView mAvatarImageView;

    @BindView(2131361869)
    ImageButton mActionButton;

    private final ContactAvatarView avatarHelper;

    public ViewHolder(View itemView) {
      this.itemView = itemView;
      ButterKnife.bind(this, itemView);

      // The avatar helper takes the holder's avatar views and action button, so it must be created
      // after ButterKnife.bind has set those fields.
      avatarHelper = new ContactAvatarView(mAvatarTextView, mAvatarImageView, requestManager, mActionButton, null, null);
    }

    @Override
    public void setTitle(String title) {
      mNameTextView.setText(title);
      // setTitle hides the phone line while showContact and showTopContactsHeader show it, so the
      // last of these calls decides whether the number is visible.
      mPhoneTextView.setVisibility(View.GONE);
    }

    @Override
    public void clearAvatar() {
      avatarHelper.showBlankAvatar();
    }

    @Override
    public void showContact(final ContactModel contactModel) {
      mPhoneTextView.setVisibility(View.VISIBLE);
      mPhoneTextView.setText(contactModel.getPhoneNumber());
    }

    public void bind(final ContactModel contactModel) {
      // Without a presenter the row keeps whatever it showed before, and no click listeners are
      // set.
      if (listener == null) {
        return;
      }
      listener.bindContactRow(this, -1, contactModel, multiSelect);
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (multiSelect) {
            listener.openContact(contactModel);
          } else {
            listener.showContactChooser(contactModel);
          }
        }
      });
      // Guarded so a holder without an action button still binds. When the button is present, it
      // dials the contact's number.
      if (mActionButton != null) {
        mActionButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            listener.openDialer(contactModel.getPhoneNumber());
          }
        });
      }
    }

    @Override
    public void setAvatar(String color, String text, int imageRes) {
      avatarHelper.bindAvatar(color, text, imageRes);
    }

    @Override
    public void showTopContacts(TopContact topContact) {
      avatarHelper.bindContacts(topContact);
    }

    @Override
    public void showPossibleContacts() {

    }

    @Override
    public void showTopContactsHeader(TopContact topContact) {
      mPhoneTextView.setText(topContact.getPhoneNumberDisplay());
      mPhoneTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideContacts() {

    }
  }
}
