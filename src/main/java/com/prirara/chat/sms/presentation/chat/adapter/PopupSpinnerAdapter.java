/*
 * Shows SpinnerData items as popup rows. getView inflates item_popup_spinner only for a new row
 * and keeps its ViewHolder as the view tag, so recycled rows reuse that holder. bind sets the
 * title and icon and hands clicks to the item itself.
 */
package com.prirara.chat.sms.presentation.chat.adapter;

import com.prirara.chat.sms.R;
import app.chat.thread.MagicCardThreadPresenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prirara.chat.sms.domain.entities.SpinnerData;

public class PopupSpinnerAdapter extends ArrayAdapter {

  private Context context;
  private MagicCardThreadPresenter listener;

  public PopupSpinnerAdapter(Context context, MagicCardThreadPresenter listener, SpinnerData[] spinnerDataList) {
    super(context, R.layout.item_contact, spinnerDataList);
    this.context = context;
    this.listener = listener;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View contactView = convertView;
    ViewHolder viewHolder;
    LayoutInflater inflater = LayoutInflater.from(context);
    if (contactView == null) {
      contactView = inflater.inflate(R.layout.item_popup_spinner, parent, false);
      viewHolder = new ViewHolder(contactView);
      contactView.setTag(viewHolder);
    } else {
      // Every view this method inflates gets its holder as the tag before it is returned, so a
      // recycled view carries one.
      viewHolder = (ViewHolder) convertView.getTag();
    }

    SpinnerData data = (SpinnerData) getItem(position);
    viewHolder.bind(data);
    return contactView;
  }

  class ViewHolder {
    View itemView;
    @BindView(R.id.main_text)
    TextView mMainText;

    @BindView(R.id.right_icon_view)
    ImageView mRightIcon;

    public ViewHolder(View itemView) {
      this.itemView = itemView;
      ButterKnife.bind(this, itemView);
    }

    public void bind(SpinnerData item) {
      // The presenter is used only for this null check. When it is null, the row keeps its
      // previous content.
      if (listener == null) {
        return;
      }
      bindTitle(item);
      bindIcon(item);
      // Each click goes to the SpinnerData bound to this row, so the action follows the item, not
      // the position.
      itemView.setOnClickListener(item::onClick);
    }

    public void bindTitle(SpinnerData item) {
      mMainText.setText(item.getTitle());
    }

    public void bindIcon(SpinnerData item) {
      mRightIcon.setImageDrawable(item.getIconDrawable());
    }
  }
}
