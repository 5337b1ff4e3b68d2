/*
 * Binds the flight-tickets tile holder to its item view. It goes first through the base binding
 * for the shared card views, then makes four typed lookups for the title, cities label, price
 * label and description.
 */
package com.prirara.chat.sms.presentation.chat.adapter;

import com.prirara.chat.sms.R;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.TextView;

public class MagicCardRecyclerViewAdapter$FlightTicketsViewHolder_ViewBinding extends MagicCardRecyclerViewAdapter$TileViewHolder_ViewBinding {
  private MagicCardRecyclerViewAdapter.FlightTicketsViewHolder target;

  public MagicCardRecyclerViewAdapter$FlightTicketsViewHolder_ViewBinding(
      MagicCardRecyclerViewAdapter.FlightTicketsViewHolder target, View source) {
    super(target, source);
    this.target = target;

    target.flightTicketsTitle = Utils.findRequiredViewAsType(source, R.id.tile_title, "field 'flightTicketsTitle'", TextView.class);
    // The cities and price labels use their own flight_tickets IDs instead of the shared tile_
    // IDs, so the price here is not read from tile_price.
    target.flightTicketsCitiesLabel = Utils.findRequiredViewAsType(source, R.id.flight_tickets_cities_label, "field 'flightTicketsCitiesLabel'", TextView.class);
    target.flightTicketsPriceLabel = Utils.findRequiredViewAsType(source, R.id.flight_tickets_price_label, "field 'flightTicketsPriceLabel'", TextView.class);
    target.flightTicketsDescription = Utils.findRequiredViewAsType(source, R.id.tile_description, "field 'flightTicketsDescription'", TextView.class);
  }
}
