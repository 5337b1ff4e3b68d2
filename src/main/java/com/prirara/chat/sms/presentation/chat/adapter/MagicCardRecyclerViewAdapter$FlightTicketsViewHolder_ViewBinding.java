package com.prirara.chat.sms.presentation.chat.adapter;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.TextView;

/**
 * The only tile binding with no image field beyond those the base binding sets.
 */
public class MagicCardRecyclerViewAdapter$FlightTicketsViewHolder_ViewBinding extends MagicCardRecyclerViewAdapter$TileViewHolder_ViewBinding {
  private MagicCardRecyclerViewAdapter.FlightTicketsViewHolder target;

  public MagicCardRecyclerViewAdapter$FlightTicketsViewHolder_ViewBinding(
      MagicCardRecyclerViewAdapter.FlightTicketsViewHolder target, View source) {
    super(target, source);
    this.target = target;

    target.flightTicketsTitle = Utils.findRequiredViewAsType(source, 2131363334, "field 'flightTicketsTitle'", TextView.class);
    // The cities key 2131361942 and price key 2131362392 appear in no other binding, unlike the
    // shared 2131363003 price key.
    target.flightTicketsCitiesLabel = Utils.findRequiredViewAsType(source, 2131361942, "field 'flightTicketsCitiesLabel'", TextView.class);
    target.flightTicketsPriceLabel = Utils.findRequiredViewAsType(source, 2131362392, "field 'flightTicketsPriceLabel'", TextView.class);
    target.flightTicketsDescription = Utils.findRequiredViewAsType(source, 2131363328, "field 'flightTicketsDescription'", TextView.class);
  }
}
