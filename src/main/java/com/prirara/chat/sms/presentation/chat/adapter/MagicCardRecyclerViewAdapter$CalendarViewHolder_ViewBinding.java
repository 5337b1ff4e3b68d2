/*
 * Binds a calendar tile holder to its item layout by handing the shared card views to the base
 * binding, then looking up six views by ID. Each view must exist and match the requested widget
 * type, or the lookup throws.
 */
package com.prirara.chat.sms.presentation.chat.adapter;

import com.prirara.chat.sms.R;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MagicCardRecyclerViewAdapter$CalendarViewHolder_ViewBinding extends MagicCardRecyclerViewAdapter$TileViewHolder_ViewBinding {
  private MagicCardRecyclerViewAdapter.CalendarViewHolder target;

  public MagicCardRecyclerViewAdapter$CalendarViewHolder_ViewBinding(
      MagicCardRecyclerViewAdapter.CalendarViewHolder target, View source) {
    super(target, source);
    this.target = target;

    target.calendarTileTitle = Utils.findRequiredViewAsType(source, R.id.tile_title, "field 'calendarTileTitle'", TextView.class);
    target.calendarSubTileTitle = Utils.findRequiredViewAsType(source, R.id.calendar_tile_sub_title, "field 'calendarSubTileTitle'", TextView.class);
    // The generic tile_detail and tile_description IDs carry the time and location here, so the
    // layout's shared slots are reused under calendar-specific field names.
    target.calendarTileTime = Utils.findRequiredViewAsType(source, R.id.tile_detail, "field 'calendarTileTime'", TextView.class);
    target.calendarTileLocation = Utils.findRequiredViewAsType(source, R.id.tile_description, "field 'calendarTileLocation'", TextView.class);
    target.calendarTimeLayout = Utils.findRequiredViewAsType(source, R.id.calendar_layout_time, "field 'calendarTimeLayout'", RelativeLayout.class);
    target.calendarLocationLayout = Utils.findRequiredViewAsType(source, R.id.calendar_tile_location_layout, "field 'calendarLocationLayout'", RelativeLayout.class);
  }
}
