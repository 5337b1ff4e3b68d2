package com.prirara.chat.sms.presentation.chat.adapter;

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

    target.calendarTileTitle = Utils.findRequiredViewAsType(source, 2131363334, "field 'calendarTileTitle'", TextView.class);
    target.calendarSubTileTitle = Utils.findRequiredViewAsType(source, 2131363329, "field 'calendarSubTileTitle'", TextView.class);
    // The time field shares key 2131363333 with the LinkedIn and phone subtitles, not the
    // 2131363332 subtitle key.
    target.calendarTileTime = Utils.findRequiredViewAsType(source, 2131363333, "field 'calendarTileTime'", TextView.class);
    // The location field takes key 2131363328, which every other tile binds as its description.
    target.calendarTileLocation = Utils.findRequiredViewAsType(source, 2131363328, "field 'calendarTileLocation'", TextView.class);
    target.calendarTimeLayout = Utils.findRequiredViewAsType(source, 2131363349, "field 'calendarTimeLayout'", RelativeLayout.class);
    target.calendarLocationLayout = Utils.findRequiredViewAsType(source, 2131362760, "field 'calendarLocationLayout'", RelativeLayout.class);
  }
}
