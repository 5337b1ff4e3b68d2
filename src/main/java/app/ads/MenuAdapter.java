/*
 * Adapts the visible items of an Android Menu into a bottom menu list with four row kinds: plain
 * rows, a header holding night-mode switches and sun times, switch rows and dividers. The
 * constructor and populateMenu pick which MenuItems enter the list, showing one of the two get-pro
 * items by purchase status and a feature flag. getView inflates a layout per row type and a
 * ViewHolder binds each item, sending clicks and toggles to the NightModeSettingPresenter, which
 * also supplies badge counts, the theme position, the text-size level and the night mode.
 * Selection colors are applied in a posted call, after layout has measured the row. The time row
 * sits at a fixed slot and animates in or out by moving its container's top margin, using the
 * showTimeRow, timeRowAnimating and collapsedHeight fields that the adapter and every holder
 * share.
 */
package app.ads;

import app.chat.thread.MagicCardThreadPresenter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import app.core.SunTimes;
import app.core.Utils;
import app.time.DateFormatter;
import app.utils.ColorUtils;
import app.utils.Logger;

import com.github.angads25.toggle.widget.LabeledSwitch;
import com.github.angads25.toggle.widget.ToggleableView;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.models.InAppSubModel;

import java.util.Date;

public class MenuAdapter extends ArrayAdapter {

    /**
     * Row type ids returned by getItemViewType and used by getView to pick a layout; each must
     * stay below the 4 returned by getViewTypeCount.
     */
    private static int TYPE_DEFAULT = 0, TYPE_HEADER = 1, TYPE_SWITCH = 2, TYPE_DIVIDER = 3;

    // Index of the R.id.bottom_time menu item in the adapter list.
    private static int timeItemIndex = 4;
    /**
     * showTimeRow marks that the time row still has an animation to run on its next bind;
     * timeRowAnimating picks which one, collapse when true and expand when false.
     */
    private boolean showTimeRow, timeRowAnimating;
    /**
     * Measured height of the last bound non-time row, stored in applyItemStyle; expandIn starts
     * the time row this far above its place. It stays -1 until some row has been styled, and then
     * expandIn would animate from 1 to 0.
     */
    private int collapsedHeight = -1;

    /**
     * Stored under the narrower interface so every holder can call night-mode, status and theme
     * methods without casting.
     */
    private NightModeSettingPresenter presenter;
    private Menu menu;
    private LayoutInflater inflater;
    private Context context;
    private InAppSubModel.PurchaseStatus purchaseStatus;
    /**
     * Id of the highlighted row; applySelectionColor compares against it, and it starts on the
     * search item.
     */
    private int itemWidth, selectedItemId = R.id.bottom_search;

    /**
     * The presenter is accepted as a general Presenter but must also implement
     * NightModeSettingPresenter, or construction fails at once.
     */
    public MenuAdapter(Context context, Presenter presenter, Menu menu, int itemWidth){
        super(context, R.layout.row_bottom);
        this.context = context;
        this.menu = menu;

        if (!(presenter instanceof NightModeSettingPresenter)){
            throw new UnsupportedOperationException("Presenter did not implement BaseContract.NightModeSettingPresenter");
        }

        this.presenter = (NightModeSettingPresenter) presenter;

        inflater = LayoutInflater.from(context);

        // Takes only visible items and leaves out the stole-phone item while the feature flag is
        // off.
        for(int i = 0; i < menu.size(); i++) {
            MenuItem mItem = menu.getItem(i);
            if (mItem.isVisible()) {
                if (mItem.getItemId() == R.id.bottom_stole_phone && !Utils.isFlagEnabled())
                    continue;
                this.add(mItem);
            }
        }

        // populateMenu clears the list and rebuilds it, so the items left after construction are
        // the ones populateMenu chooses.
        populateMenu();

        Logger.logDebug("MenuAdapter", "populateMenu 2");

        // Assigned before any row is created, since getView reads it when it first inflates a
        // default row.
        this.itemWidth = itemWidth;
    }

    /**
     * Returns the default icon tint color for a given menu item ID, or
     * Color.TRANSPARENT if no specific color is defined.
     */
    private int resolveIconColor(Context ctx, int itemId){
        // Color.TRANSPARENT serves as a "no color" marker that applyIconTint tests for, so no item
        // may map to a real transparent color here.
        switch (itemId){
            case R.id.bottom_settings:
            case R.id.menu_settings:       return ContextCompat.getColor(ctx, R.color.material_blue_grey_700);
            case R.id.bottom_status:       return ContextCompat.getColor(ctx, R.color.material_blue_500);
            case R.id.bottom_qr_share:     return ContextCompat.getColor(ctx, R.color.material_teal_a700);
            case R.id.bottom_search:
            case R.id.menu_search:         return ContextCompat.getColor(ctx, R.color.material_red_100);
            case R.id.bottom_premium:      return ContextCompat.getColor(ctx, R.color.material_amber_100);
            case R.id.menu_import_export:  return ContextCompat.getColor(ctx, R.color.church_bells_white);
            case R.id.menu_urgent:
            case R.id.bottom_urgent:       return ContextCompat.getColor(ctx, R.color.error_color);
            case R.id.bottom_time:         return ContextCompat.getColor(ctx, R.color.material_purple_800);
            case R.id.bottom_premium_full: return ContextCompat.getColor(ctx, R.color.card_foreground_light);
            case R.id.menu_help:           return ContextCompat.getColor(ctx, R.color.white);
            case R.id.menu_archive:        return ContextCompat.getColor(ctx, R.color.material_cyan_500);
            case R.id.menu_blocked:        return ContextCompat.getColor(ctx, R.color.material_green_500);
            case R.id.menu_backup:         return ContextCompat.getColor(ctx, R.color.material_orange_500);
            case R.id.bottom_records:      return ContextCompat.getColor(ctx, R.color.red_700);
            default:                       return Color.TRANSPARENT;
        }
    }

    /**
     * Applies the selected theme color as tint to the menu item icon.
     * If a base color is defined for the item, tints it toward the selected
     * theme color, otherwise removes the tint.
     */
    private void applyIconTint(Context ctx, ImageView icon, int itemId){
        int baseColor;

        // These items swap their drawable instead of being tinted.
        if (itemId == R.id.bottom_notifications){
            applyToggleIcon(ctx, icon,
                    R.color.material_tv_100,
                    R.color.material_orange_100,
                    R.drawable.ic_baseline_notifications_none_24,
                    R.drawable.ic_baseline_notifications_active_24);
            return;
        }
        if (itemId == R.id.bottom_lock){
            applyToggleIcon(ctx, icon,
                    R.color.material_navy_blue_500,
                    R.color.dark_time_icon,
                    R.drawable.ic_baseline_loop_24,
                    R.drawable.ic_round_lock_24);
            return;
        }
        if (itemId == R.id.bottom_security){
            applyToggleIcon(ctx, icon,
                    R.color.material_navy_blue_500,
                    R.color.material_grey_100,
                    R.drawable.ic_baseline_security_24,
                    R.drawable.ic_round_lock_outline_24);
            return;
        }

        // Only items without their own drawable swap reach this point.
        baseColor = resolveIconColor(ctx, itemId);

        // A position of -1 means no theme is chosen, so the base color is used unchanged;
        // otherwise ColorUtils shifts it toward the theme. Items without a base color lose any
        // tint a recycled view still carried.
        if (baseColor != Color.TRANSPARENT){
            int position = presenter.getPosition2();
            int finalColor = (position != -1) ? ColorUtils.adjustToTheme(baseColor, position) : baseColor;
            ImageViewCompat
                    .setImageTintList(icon, ColorStateList.valueOf(finalColor));
        }else{
            ImageViewCompat.setImageTintList(icon, null);
        }
    }

    /**
     * Shows the idle drawable when the current theme leaves both colors unchanged
     * (or no theme is set), otherwise the active drawable. The tint is always cleared.
     */
    private void applyToggleIcon(Context ctx, ImageView icon,
                                  int toOffRes, int toOnRes,
                                  int idleIcon, int activeIcon){
        int toOff = ContextCompat.getColor(ctx, toOffRes);
        int toOn  = ContextCompat.getColor(ctx, toOnRes);
        // The two colors act only as a probe: the item looks idle when the theme maps both to
        // themselves. For example, if the theme changes only the off color, the active drawable is
        // shown.
        int position = presenter.getPosition2();
        if (position != -1){
            int toOffC = ColorUtils.adjustToTheme(toOff, position);
            int toOnC  = ColorUtils.adjustToTheme(toOn, position);
            if (toOffC == toOff && toOnC == toOn) {
                icon.setImageResource(idleIcon);
            } else {
                icon.setImageResource(activeIcon);
            }
        }else{
            icon.setImageResource(idleIcon);
        }
        // The swapped drawables carry their own colors, so any tint left on a recycled icon is
        // removed.
        ImageViewCompat.setImageTintList(icon, null);
    }

    @Override
    public int getItemViewType(int position) {
        // Two ids map to switch rows, the premium item becomes the header, the divider id becomes
        // a divider, and every other item is a plain row.
        switch (((MenuItem)getItem(position)).getItemId()){
            case R.id.bottom_premium_full:
            case R.id.bottom_notifications: return TYPE_SWITCH;
            case R.id.bottom_premium:       return TYPE_HEADER;
            case R.id.bottom_divider:       return TYPE_DIVIDER;
        }
        return TYPE_DEFAULT;
    }

    @Override
    public View getView(final int position, final View view2, final ViewGroup viewGroup) {
        final ViewHolder holder;
        View view = view2;

        // Divider rows hold no holder and bind nothing, so a recycled divider view is returned
        // unchanged.
        if (getItemViewType(position) == TYPE_DIVIDER){
            if (view == null) {
                view = inflater.inflate(R.layout.row_bottom_divider, viewGroup, false);
            }
            return view;
        }

        // ListView recycles views only within one view type, so a non-null view here already
        // carries a holder built for this row's type.
        if (view == null) {

            if (getItemViewType(position) == TYPE_DEFAULT){
                view = inflater.inflate(R.layout.row_bottom, viewGroup, false);
                // Plain rows take the fixed itemWidth passed to the constructor, while header and
                // switch rows fill their parent.
                view.setLayoutParams(new AbsListView.LayoutParams(itemWidth, AbsListView.LayoutParams.MATCH_PARENT));
                view.requestLayout();
            }
            else if (getItemViewType(position) == TYPE_HEADER){
                view = inflater.inflate(R.layout.row_bottom_header, viewGroup, false);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            }
            else if (getItemViewType(position) == TYPE_SWITCH) {
                view = inflater.inflate(R.layout.row_bottom_switch, viewGroup, false);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            }

            holder = new ViewHolder(view, getItemViewType(position));

            // Storing the holder as the view's tag lets the view find it again when ListView hands
            // the view back for reuse.
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Binding runs on every call, because a reused holder still shows whatever item it was
        // last bound to.
        holder.bind((MenuItem) getItem(position));

        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, here types 0 to 3.
        return 4;
    }

    /**
     * Puts the time item back at its fixed slot unless it is already there. visible is stored in
     * showTimeRow, and timeRowAnimating is cleared, so the next bind of that row expands it with
     * expandIn instead of collapsing it. ArrayAdapter.insert notifies the list by default, which
     * triggers that bind.
     */
    public void insertTimeItem(boolean visible){
        if (getCount() == 0) return;
        timeRowAnimating = false;
        MenuItem timeItem = menu.findItem(R.id.bottom_time);
        if (((MenuItem) getItem(timeItemIndex)).getItemId() != R.id.bottom_time) {
            showTimeRow = visible;
            insert(timeItem, timeItemIndex);
        }
    }

    /**
     * Rebuilds the list from the Menu, first setting the get-pro items' visibility on the
     * MenuItems themselves, so the change stays on the Menu after this call.
     */
    public void populateMenu() {
        this.clear();

        Logger.logDebug("MenuAdapter", "populateMenu size = "+menu.size());

        for(int i = 0; i < menu.size(); i++) {
            MenuItem mItem = menu.getItem(i);

            // Example: with the flag on and status NOT_PURCHASED, bottom_get_pro is shown and
            // bottom_get_pro_red hidden. Any other known status reverses the two. A null or
            // UNKNOWN status, or the flag being off, hides both.
            if (purchaseStatus != InAppSubModel.PurchaseStatus.UNKNOWN && purchaseStatus != null && Utils.isFlagEnabled()){
                if (purchaseStatus == InAppSubModel.PurchaseStatus.NOT_PURCHASED){
                    if (mItem.getItemId() == R.id.bottom_get_pro)
                        mItem.setVisible(true);
                    if (mItem.getItemId() == R.id.bottom_get_pro_red)
                        mItem.setVisible(false);
                }
                else{
                    if (mItem.getItemId() == R.id.bottom_get_pro)
                        mItem.setVisible(false);
                    if (mItem.getItemId() == R.id.bottom_get_pro_red)
                        mItem.setVisible(true);
                }
            }else{
                if (mItem.getItemId() == R.id.bottom_get_pro || mItem.getItemId() == R.id.bottom_get_pro_red)
                    mItem.setVisible(false);
            }

            if (mItem.isVisible()) {
                // With the flag off these items are dropped even if the Menu still marks them
                // visible.
                if ((mItem.getItemId() == R.id.bottom_get_pro || mItem.getItemId() == R.id.bottom_get_pro_red || mItem.getItemId() == R.id.bottom_stole_phone)
                        && !Utils.isFlagEnabled())
                    continue;

                this.add(mItem);
            }
        }
    }

    /**
     * With true, both flags are set and the list is refreshed, so the bind of the time row runs
     * collapseAndRemove, which animates the row out and then removes it. With false, the time item
     * is removed at once if it sits at its fixed slot.
     */
    public void setTimeRowVisible(boolean visible) {
        if (getCount() == 0) return;
        if (visible) {
            showTimeRow = true;
            timeRowAnimating = true;
            notifyDataSetChanged();
        }else{
            timeRowAnimating = false;
            MenuItem timeItem = (MenuItem) getItem(timeItemIndex);
            if (timeItem.getItemId() == R.id.bottom_time)
                remove(timeItem);
        }
    }

    /**
     * Only stores the status; the menu changes on the next populateMenu call.
     */
    public void setPurchaseStatus(InAppSubModel.PurchaseStatus purchaseStatus) {
        this.purchaseStatus = purchaseStatus;
    }

    /**
     * The refresh rebinds every row, and applyItemStyle then highlights the new selection and
     * restores the colors of the old one.
     */
    public void setSelectedItemId(int itemId) {
        selectedItemId = itemId;
        notifyDataSetChanged();
    }

    /**
     * Caches the child views of one row. findViewById returns null for ids that the row's layout
     * does not contain, which is why several of these fields are null-checked before use.
     */
    class ViewHolder{
        TextView titleView;
        TextView subtitleView;
        TextView badgeView;
        ImageView iconView;
        LinearLayout container;
        RelativeLayout timeRow, switchRow;

        LabeledSwitch switchOn;
        LabeledSwitch secondSwitch;

        ImageView moreButton;
        View itemView;
        /**
         * Row type fixed when the holder is created; bind uses it to choose which listeners and
         * controls to set up.
         */
        int type;

        ViewHolder(View itemView, int type){

            this.itemView = itemView;

            this.type = type;

            this.titleView = itemView.findViewById(R.id.text);
            this.subtitleView = itemView.findViewById(R.id.subtitle);
            this.switchOn = itemView.findViewById(R.id.switch_on);
            this.moreButton = itemView.findViewById(R.id.button_more);
            this.secondSwitch = itemView.findViewById(R.id.switch_2);
            this.timeRow = itemView.findViewById(R.id.rl_night_time);
            this.switchRow = itemView.findViewById(R.id.switch_row);
            this.iconView = itemView.findViewById(R.id.icon);
            this.badgeView = itemView.findViewById(R.id.badge);
            this.container = itemView.findViewById(R.id.row_container);
        }

        /**
         * Steps run in this order: badge and posted styling first, then margin reset and time-row
         * animation, then text, icon, listeners, and finally sizes from the presenter's text-size
         * level.
         */
        void bind(final MenuItem item) {
            bindBadge(item);

            // A recycled container may keep a negative top margin from an earlier animation, so it
            // is reset to 0 before any new animation starts.
            if (container != null) {
                ((LinearLayout.LayoutParams) container.getLayoutParams()).topMargin = 0;
                container.requestLayout();
            }

            // Animates only while showTimeRow is set. Both animations clear that flag when they
            // end, so later binds of the same row show it without moving it.
            if (showTimeRow && item.getItemId() == R.id.bottom_time) {
                if (timeRowAnimating) {
                    collapseAndRemove(container, item);
                } else {
                    expandIn(container);
                }
            }

            titleView.setText(item.getTitle());

            iconView.setImageDrawable(item.getIcon());
            // Selectable items get their tint when their style is applied
            if (item.getItemId() != R.id.bottom_search && item.getItemId() != R.id.bottom_status && item.getItemId() != R.id.bottom_urgent){
                applyIconTint(itemView.getContext(), iconView, item.getItemId());
            }
            // Marks the MenuItem hidden as well, so it stays out of later rebuilds while the flag
            // is off.
            if (item.getItemId() == R.id.bottom_stole_phone){
                if (!Utils.isFlagEnabled())
                    item.setVisible(false);
            }
            // Clears any listener a recycled view still holds, because header rows attach theirs
            // to their own controls or depending on the night mode.
            itemView.setOnClickListener(null);
            if (type == TYPE_DEFAULT){
                itemView.setOnClickListener((view) -> {
                    onItemClick(item, view);
                });
            }else if (type == TYPE_SWITCH){
                // A tap anywhere on a switch row clicks the switch. The switch state is then read
                // back from the presenter for this item.
                itemView.setOnClickListener(this::tapMainSwitchFromRow);
                switchOn.setOnToggledListener((toggleableView, isOn) -> {
                    onSwitchToggled(item, toggleableView, isOn);
                });
                switchOn.setOn(presenter.isItemEnabled(item.getItemId()));
            }else if (type == TYPE_HEADER){
                moreButton.setOnClickListener((view) -> {
                    onIconAction(item, view);
                });
                // Gives the subtitle a click handler that does nothing.
                subtitleView.setOnClickListener(MenuAdapter.ViewHolder::onNoopClick);
                switchOn.setScaleFactor(0.9f);
                secondSwitch.setScaleFactor(0.9f);
                switchOn.setLabelOn(itemView.getContext().getString(R.string.text_set));
                switchOn.setLabelOff(itemView.getContext().getString(R.string.text_pref));
                secondSwitch.setLabelOn(itemView.getContext().getString(R.string.text_set));
                secondSwitch.setLabelOff(itemView.getContext().getString(R.string.text_pref));
                int smartColor;
                // The accent color comes from the activity when the context is a
                // BaseSettingsActivity, otherwise from a fixed resource; it colors both switches
                // and the sun-time spans.
                if (MenuAdapter.this.context instanceof BaseSettingsActivity) {
                    smartColor = ((BaseSettingsActivity) context).getAccentColor();
                } else {
                    smartColor = ContextCompat.getColor(context, R.color.light_time_icon);
                }
                switchOn.setColorOn(smartColor);
                secondSwitch.setColorOn(smartColor);

                // Night mode 1 and 2 show only the main switch, set off or on. Modes 0 and 3 show
                // the sun times with the second switch. Any other value changes neither
                // visibility.
                if (presenter.getNightMode() == 1) {
                    // OFF mode: show simple switch
                    switchOn.setVisibility(View.VISIBLE);
                    timeRow.setVisibility(View.GONE);
                    switchOn.setOn(false);
                    itemView.setOnClickListener(this::tapMainSwitchOff);
                } else if (presenter.getNightMode() == 2) {
                    // ON mode: show simple switch
                    switchOn.setVisibility(View.VISIBLE);
                    timeRow.setVisibility(View.GONE);
                    switchOn.setOn(true);
                    itemView.setOnClickListener(this::tapMainSwitchOn);
                } else if (presenter.getNightMode() == 0 || presenter.getNightMode() == 3) {
                    // AUTO mode: show times
                    switchOn.setVisibility(View.GONE);
                    timeRow.setVisibility(View.VISIBLE);

                    // Sunrise and sunset are epoch milliseconds from SunTimes, wrapped in Date for
                    // formatting and for the click handlers below.
                    long sunrise = SunTimes.getInstance(MenuAdapter.this.context).getSunrise(false);
                    long sunset = SunTimes.getInstance(MenuAdapter.this.context).getSunset(false);
                    Date sunriseTime = new Date(sunrise);
                    Date sunsetTime = new Date(sunset);

                    // A symbol is placed before a time only while that time has no manual override
                    // (override value 0). createIconSpans receives each symbol with a drawable and
                    // a color.
                    String moonSymbol = (SunTimes.sunsetOverride == 0L) ? "☾" : "";
                    String sunSymbol  = (SunTimes.sunriseOverride == 0L) ? "☀" : "";

                    // format times with tappable moon/sun symbols
                    String moonText = moonSymbol + DateFormatter.formatDate(sunsetTime, "hh:mm a");
                    String sunText = sunSymbol + DateFormatter.formatDate(sunriseTime, "hh:mm a");
                    String status = moonText + " " + itemView.getContext().getString(R.string.text_to) + " " + sunText;

                    SpannableString spannable = Utils.createIconSpans(
                            itemView.getContext(),
                            status,
                            subtitleView.getTextSize(),
                            new String[]{"☾", "☀"},
                            new int[]{R.drawable.ic_round_nightlight_round_24, R.drawable.ic_round_brightness_high_24},
                            new int[]{smartColor, smartColor}
                    );

                    // lastIndexOf is used for sunrise so that the two spans still land on separate
                    // text when both times read the same. For example, if both show "06:00 AM"
                    // without symbols, sunset starts at 0 and sunrise at the later occurrence.
                    int sunsetStart = status.indexOf(moonText);
                    int sunriseStart = status.lastIndexOf(sunText);

                    // clickable for sunset
                    spannable.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // Tapping the sunset time keeps night mode on until sunrise, then
                            // resets the presenter.
                            presenter.setNightModeUntil(true, sunriseTime.getTime());
                            presenter.reset();
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(smartColor);
                        }
                    }, sunsetStart, sunsetStart + moonText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // clickable for sunrise
                    spannable.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // Tapping the sunrise time keeps night mode off until the next sunset,
                            // then resets the presenter.
                            presenter.setNightModeUntil(false, sunsetTime.getTime());
                            presenter.reset();
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(smartColor);
                        }
                    }, sunriseStart, sunriseStart + sunText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // Without LinkMovementMethod the TextView does not send taps to its
                    // ClickableSpans.
                    subtitleView.setMovementMethod(LinkMovementMethod.getInstance());
                    subtitleView.setText(spannable);

                    // until the override ends its state applies, afterwards the sun times decide
                    long epoch = System.currentTimeMillis();
                    // SunTimes.isNight decides from these two times whether it is night.
                    boolean isNight = SunTimes.isNight(sunrise, sunset);
                    // darkModeUntil is in epoch milliseconds. Until it passes, the manual override
                    // state decides the switch; after that, whether it is night between the sun
                    // times decides.
                    boolean autoSwitchOn = (epoch < SunTimes.darkModeUntil) ? SunTimes.darkMode : isNight;
                    secondSwitch.setOn(autoSwitchOn);
                    // In the sun-time mode, a tap on the row toggles the second switch.
                    itemView.setOnClickListener(this::tapSecondSwitch);
                }
                // Both switches report to the same presenter call with their new state.
                switchOn.setOnToggledListener((toggleableView, isOn) -> {
                    onMainToggled(toggleableView, isOn);
                });
                secondSwitch.setOnToggledListener((toggleableView, isOn) -> {
                    onSecondToggled(toggleableView, isOn);
                });
            }

            Resources res = itemView.getResources();
            // padMicro is 2 dp and padMini is 19 dp, converted to pixels; together they adjust
            // each size level's padding.
            int padMicro = (int) Utils.dpToPx(itemView.getContext(), 2f);
            int padMini = (int) Utils.dpToPx(itemView.getContext(), 19f);
            int  extraBottomPadding = 0;
            // Header rows get 4 dp more bottom padding only when the presenter is a
            // MagicCardThreadPresenter.
            if (this.type == TYPE_HEADER && MenuAdapter.this.presenter instanceof MagicCardThreadPresenter){
                extraBottomPadding = (int) Utils.dpToPx(itemView.getContext(), 4f);
            }
            // getCount selects the size level: 0 compact, 2 large, 3 huge, and 1 or any other
            // value medium through default. For example, with level 3 the row gets 4 dp top
            // padding, 4 dp plus the extra at the bottom, and the more button keeps 19 − 4 = 15 dp
            // of bottom padding.
            switch (presenter.getCount()){
                case 0:
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.compact_row_text_size));
                    if (badgeView != null)
                        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.compact_row_badge_size));
                    if (iconView != null){
                        ViewGroup.LayoutParams iconParams = iconView.getLayoutParams();
                        iconParams.width = res.getDimensionPixelSize(R.dimen.compact_row_icon_size);
                        iconParams.height = AbsListView.LayoutParams.WRAP_CONTENT;
                        iconView.requestLayout();
                    }
                    if (subtitleView != null)
                        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.compact_row_small_text_size));
                    itemView.setPadding(itemView.getPaddingLeft(), 0, itemView.getPaddingRight(), extraBottomPadding);
                    if (moreButton != null)
                        moreButton.setPadding(moreButton.getPaddingLeft(), moreButton.getPaddingTop(), moreButton.getPaddingRight(), padMini + padMicro);
                    break;
                default:
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.medium_row_text_size));
                    if (badgeView != null)
                        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.medium_row_badge_size));
                    if (iconView != null){
                        ViewGroup.LayoutParams iconParams = iconView.getLayoutParams();
                        iconParams.width = res.getDimensionPixelSize(R.dimen.medium_row_icon_size);
                        iconParams.height = AbsListView.LayoutParams.WRAP_CONTENT;
                        iconView.requestLayout();
                    }
                    if (subtitleView != null)
                        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.medium_row_small_text_size));
                    if (moreButton != null)
                        moreButton.setPadding(moreButton.getPaddingLeft(), moreButton.getPaddingTop(), moreButton.getPaddingRight(), padMini);
                    itemView.setPadding(itemView.getPaddingLeft(), 0, itemView.getPaddingRight(), extraBottomPadding);
                    break;
                case 2:
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.large_row_text_size));
                    if (badgeView != null)
                        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.large_row_badge_size));
                    if (iconView != null){
                        ViewGroup.LayoutParams iconParams = iconView.getLayoutParams();
                        iconParams.width = res.getDimensionPixelSize(R.dimen.large_row_icon_size);
                        iconParams.height = AbsListView.LayoutParams.WRAP_CONTENT;
                        iconView.requestLayout();
                    }
                    if (subtitleView != null)
                        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.large_row_small_text_size));
                    itemView.setPadding(itemView.getPaddingLeft(), padMicro, itemView.getPaddingRight(), extraBottomPadding + padMicro);
                    if (moreButton != null)
                        moreButton.setPadding(moreButton.getPaddingLeft(), moreButton.getPaddingTop(), moreButton.getPaddingRight(), padMini - padMicro);
                    break;
                case 3:
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.huge_row_text_size));
                    if (badgeView != null)
                        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.huge_row_badge_size));
                    if (iconView != null){
                        ViewGroup.LayoutParams iconParams = iconView.getLayoutParams();
                        iconParams.width = res.getDimensionPixelSize(R.dimen.huge_row_icon_size);
                        iconParams.height = AbsListView.LayoutParams.WRAP_CONTENT;
                        iconView.requestLayout();
                    }
                    itemView.setPadding(itemView.getPaddingLeft(), 2 * padMicro, itemView.getPaddingRight(), extraBottomPadding + 2 * padMicro);
                    if (moreButton != null)
                        moreButton.setPadding(moreButton.getPaddingLeft(), moreButton.getPaddingTop(), moreButton.getPaddingRight(), padMini - 2*padMicro);
                    break;
            }
        }

        /**
         * Removes the tint from every row that is not selected. The three selectable items show
         * the presenter's count as a badge when it is above zero; zero or a negative count, and
         * all other rows, show an empty badge.
         */
        private void bindBadge(MenuItem item){
            if (iconView != null && item.getItemId() != selectedItemId)
                ImageViewCompat
                        .setImageTintList(iconView, null);

            if (item.getItemId() == R.id.bottom_status || item.getItemId() == R.id.bottom_search || item.getItemId() == R.id.bottom_urgent) {
                int status = presenter.getStatus(item.getItemId());
                if (status > 0) {
                    badgeView.setText("" + status);
                } else {
                    badgeView.setText("");
                }
            }else if (badgeView != null){
                badgeView.setText("");
            }

            // Styling is posted to the view so that it runs after layout, when the measured height
            // needed for the corner radius and for collapsedHeight is known.
            itemView.post(() -> applyItemStyle(item));
        }

        private void applyItemStyle(MenuItem item){
            int itemId = item.getItemId();
            // Each selectable item passes its fixed base color; every other row loses its
            // background and, unless it is the time row, updates the shared collapsedHeight.
            switch (itemId){
                case R.id.bottom_status:
                    int statusColor = ContextCompat.getColor(itemView.getContext(), R.color.material_blue_500);
                    applySelectionColor(item, statusColor);
                    break;
                case R.id.bottom_search:
                    int searchColor = ContextCompat.getColor(itemView.getContext(), R.color.material_red_100);
                    applySelectionColor(item, searchColor);
                    break;
                case R.id.bottom_urgent:
                    int urgentColor = ContextCompat.getColor(itemView.getContext(), R.color.error_color);
                    applySelectionColor(item, urgentColor);
                    break;
                default:
                    if (item.getItemId() != R.id.bottom_time){
                        collapsedHeight = itemView.getMeasuredHeight();
                    }
                    itemView.setBackground(null);
                    break;
            }
        }

        /**
         * The selected row gets a background pill with its right corners rounded by half its
         * height, plus white icon and text. Every other row is restored to the themed tint and the
         * normal text color.
         */
        private void applySelectionColor(MenuItem item, int baseColor){
            if (item.getItemId() == selectedItemId) {
                // Example: a row measured at 48 px gets a 24 px radius, which makes the right end
                // a full half circle.
                float radius = itemView.getMeasuredHeight()/2f;
                LayerDrawable bg = (LayerDrawable)  ContextCompat.getDrawable(itemView.getContext(), R.drawable.bottom_nav_item_bg);
                // mutate gives this row its own drawable state, so setting the color does not
                // change other drawables loaded from the same resource.
                bg.mutate();
                GradientDrawable shape = (GradientDrawable) bg.findDrawableByLayerId(R.id.layer);
                shape.mutate();
                int position = presenter.getPosition2();
                int color = (position != -1) ? ColorUtils.adjustToTheme(baseColor, position) : baseColor;
                shape.setColor(color);
                // The radii are x/y pairs for top-left, top-right, bottom-right and bottom-left,
                // so only the right side is rounded.
                shape.setCornerRadii(new float[]{0, 0, radius, radius, radius, radius, 0, 0});
                itemView.setBackground(bg);
                ImageViewCompat
                        .setImageTintList(iconView, ColorStateList.valueOf(Color.WHITE));
                titleView.setTextColor(Color.WHITE);
                badgeView.setTextColor(Color.WHITE);
            } else {
                itemView.setBackground(null);
                // Restore theme-aware icon tint on deselect
                applyIconTint(itemView.getContext(), iconView, item.getItemId());
                int textColor = ContextCompat.getColor(itemView.getContext(), R.color.ads_text);
                titleView.setTextColor(textColor);
                badgeView.setTextColor(textColor);
            }
        }

        /**
         * Slides the row up by its own measured height over 300 ms through a negative top margin.
         * Only when the animation ends does it clear showTimeRow and remove the item from the
         * adapter, which refreshes the list.
         */
        private void collapseAndRemove(View container, MenuItem timeItem) {
            int totalHeight = container.getMeasuredHeight();
            ValueAnimator anim = ValueAnimator.ofInt(0, -totalHeight);
            anim.addListener(new Animator.AnimatorListener() {
                public void onAnimationCancel(Animator a) {}
                public void onAnimationRepeat(Animator a) {}
                public void onAnimationStart(Animator a) {}
                public void onAnimationEnd(Animator animator) {
                    showTimeRow = false;
                    remove(timeItem);
                }
            });
            anim.addUpdateListener(animation -> {
                updateTopMarginShrink(container, animation);
            });
            anim.setDuration(300);
            anim.start();
        }

        private void expandIn(View container) {
            // Starts the row collapsedHeight pixels above its place and brings it down to margin
            // 0. The end listener clears showTimeRow so that later binds do not play the animation
            // again.
            ValueAnimator anim = ValueAnimator.ofInt(-collapsedHeight, 0);
            anim.addListener(new Animator.AnimatorListener() {
                public void onAnimationCancel(Animator a) {}
                public void onAnimationRepeat(Animator a) {}
                public void onAnimationStart(Animator a) {}
                public void onAnimationEnd(Animator animator) {
                    showTimeRow = false;
                }
            });
            anim.addUpdateListener(animation -> {
                updateTopMarginGrow(container, animation);
            });
            anim.setDuration(300);
            anim.start();
        }

        /**
         * The container's layout params must be LinearLayout.LayoutParams, so its parent has to be
         * a LinearLayout; the new margin takes effect after requestLayout.
         */
        private static void updateTopMarginShrink(View container, ValueAnimator animation) {
            int offset = (int) animation.getAnimatedValue();
                ((LinearLayout.LayoutParams) container.getLayoutParams()).topMargin = offset;
                container.requestLayout();
        }

        private static void updateTopMarginGrow(View container, ValueAnimator animation) {
            int offset = (int) animation.getAnimatedValue();
                ((LinearLayout.LayoutParams) container.getLayoutParams()).topMargin = offset;
                container.requestLayout();
        }

        /**
         * Reports the tap to the presenter first. For the time row and the selectable rows the
         * presenter reset waits 500 ms, so the 300 ms collapse of the time row has ended before
         * the menu is rebuilt. Any other row resets at once.
         */
        private void onItemClick(MenuItem item, View view) {
            presenter.setStatus(item.getItemId());

            if (item.getItemId() == R.id.bottom_records || item.getItemId() == R.id.bottom_status || item.getItemId() == R.id.bottom_search ||
                    item.getItemId() == R.id.bottom_urgent || item.getItemId() == R.id.bottom_time){
                if (item.getItemId() == R.id.bottom_time) {
                    collapseAndRemove(container, item);
                }
                int delay = 500;
                // The Handler is bound to the main looper, so refreshMenu runs on the UI thread
                // whichever thread posted it.
                Handler handler = new Handler(Looper.getMainLooper());
                Runnable runnable = MenuAdapter.ViewHolder.this::refreshMenu;
                handler.postDelayed(runnable, delay);
            }else{
                presenter.reset();
            }
        }

        private void refreshMenu(){
            presenter.reset();
        }

        private static void onNoopClick(View ignored) {}

        /**
         * Row taps forward to the switch with performClick, so tapping the row toggles the switch
         * and fires its toggle listener.
         */
        private void tapMainSwitchOn(View ignored) {
            switchOn.performClick();
        }
        private void tapMainSwitchOff(View ignored) {
            switchOn.performClick();
        }
        private void tapSecondSwitch(View ignored) {
            secondSwitch.performClick();
        }

        /**
         * Premium-full reports setStatus when switched on and setPosition when switched off.
         * Notifications reports setStatus in both directions. Other items do nothing.
         */
        private void onSwitchToggled(MenuItem item, ToggleableView toggleableView, boolean isOn) {
            switch (item.getItemId()) {
                case R.id.bottom_premium_full:
                    if (isOn) {
                        presenter.setStatus(item.getItemId());
                    } else {
                        presenter.setPosition(item.getItemId());
                    }
                    break;
                case R.id.bottom_notifications:
                    presenter.setStatus(item.getItemId());
                    break;
            }
        }

        private void onMainToggled(ToggleableView toggleableView, boolean isOn) {
            presenter.onNightModeToggled(isOn);
        }
        private void onSecondToggled(ToggleableView toggleableView, boolean isOn) {
            presenter.onNightModeToggled(isOn);
        }

        /**
         * The header's more button reports the item and then rebuilds the presenter's state.
         */
        private void onIconAction(MenuItem item, View view) {
            presenter.setStatus(item.getItemId());
            presenter.reset();
        }

        private void tapMainSwitchFromRow(View ignored) {
            switchOn.performClick();
        }
    }
}
