/*
 * Connects a Wikipedia tile holder to its row view. The parent tile binding runs first with the
 * same holder and view. Then the title and description TextViews are looked up by id in that view
 * and stored on the holder's fields.
 */
package com.prirara.chat.sms.presentation.chat.adapter;

import com.prirara.chat.sms.R;
import binding.ViewFinder;

import android.view.View;
import android.widget.TextView;

public class MagicCardRecyclerViewAdapter$WikipediaViewHolder_ViewBinding extends MagicCardRecyclerViewAdapter$TileViewHolder_ViewBinding {
  private MagicCardRecyclerViewAdapter.WikipediaViewHolder target;

  public MagicCardRecyclerViewAdapter$WikipediaViewHolder_ViewBinding(MagicCardRecyclerViewAdapter.WikipediaViewHolder target,
      View source) {
    super(target, source);

    this.target = target;

    target.wikipediaTileTitle = ViewFinder.findViewAsType(source, R.id.tile_title, "field 'wikipediaTileTitle'", TextView.class);
    target.wikipediaTileDescription = ViewFinder.findViewAsType(source, R.id.tile_description, "field 'wikipediaTileDescription'", TextView.class);
  }
}
