/*
 * Item view that adds to FlaggedView a list of SIM entries, an optional multi mode and a
 * selectable position.
 */
package app.ads;

import app.utils.SimInfo;

public interface ItemView extends FlaggedView {
    @Override
    void setControlsEnabled(boolean value);

    void showItems(boolean withMultiMode, SimInfo[] simInfos);

    void setSelection2(int position);
}
