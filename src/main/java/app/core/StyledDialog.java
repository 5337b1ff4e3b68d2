/*
 * Builds and shows AlertDialogs whose title, message, list rows and buttons are sized by a text
 * size level from 0 to 3 and colored from the activity's theme color, optionally blended with a
 * pending tint level. The nested Builder keeps its own copies of the title, message, icon and
 * custom views while forwarding each call to the appcompat builder; create() then wraps the built
 * dialog in a StyledDialog that forwards most Dialog calls to it. On show() the wrapper builds its
 * own title and body views, tints the window and fades a white overlay in over the activity;
 * cancel, dismiss and the Builder's listeners fade it out again. The tint, the animation flag, the
 * current dialog and the overlay state live in static fields, so every dialog shares them and the
 * most recently created or shown dialog decides their values. setPendingLevel must therefore be
 * called before the create() or show() it is meant for.
 */
package app.core;

import app.messaging.AppServices;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.presentation.core.BaseActivityBase;

import app.utils.ColorUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * AlertDialog that forwards to a delegate dialog created by its {@link Builder}, sizes its title,
 * message, list and button text by the text size level, tints it, and fades in an overlay over
 * the activity behind it.
 * <p>
 * To use this class, first instantiate a {@link StyledDialog.Builder}, followed by all of the
 * set methods you would normally call, and end the chain with {@link Builder#show()}.
 * Example:
 * <pre>
 * <code>
 * StyledDialog.Builder builder = new StyledDialog.Builder(context);
 * AlertDialog dialog = builder.setAdapter(adapter, clickListener)
 *      .setTitle(title)
 *      .show();
 * </code>
 * </pre>
 */
public class StyledDialog extends AlertDialog
{
	/**
	 * Wraps the dialog built by Builder.create(). Each overridden Dialog method forwards to
	 * alertDialog when it is non-null, and falls back to this base dialog otherwise.
	 */
	private StyledDialog(Context context, AlertDialog alertDialog, ChoiceAdapter choiceAdapter)
	{
		super(context);
		this.context = context;
		delegate = alertDialog;
		this.choiceAdapter = choiceAdapter;

		// Take the tint left on the Builder; it also decides whether the overlay is shown
		themeLevel = Builder.consumePendingLevel();
		// animationEnabled is static, so each new StyledDialog overwrites it for every open
		// dialog. showDialog, showBaseDialog and hideOverlay all read it later.
		animationEnabled = ColorUtils.isAnimationLevel(themeLevel);
		// Must run after themeLevel is set, because initColors blends the primary and disabled
		// colors with it.
		initColors(this.context);
		if (isAnimationEnabled()) {
			// When the overlay is going to fade in, the window's dim is cleared so that the white
			// overlay is the only backdrop behind the dialog.
			alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		// On a new instance showListener is still null, so the default listener gets installed.
		// setOnShowListener wraps it through dispatchShow.
		if (showListener == null) {
			setOnShowListener(defaultShowListener);
		}
	}

	/**
	 * Keeps copies of the title, message, icon, views and text size level so create() can replay
	 * them into the StyledDialog. Each setter returns Builder, so chains keep this type.
	 */
	public static class Builder extends AlertDialog.Builder
	{
		/**
		 * Because this field is static, a value set on any builder is taken by whichever
		 * StyledDialog is constructed next.
		 */
		private static int pendingLevel; // Tint for the next dialog; consumed by its constructor
	
		/**
		 * Installs listeners that fade the overlay on cancel and dismiss. setOnCancelListener is
		 * the override below, so cancelling hides the overlay twice; after the first call
		 * overlayShown is false, so the second call does nothing.
		 */
		public Builder(Context context)
		{
			super(context, R.style.AlertDialogCustom);
			this.context = context;
			setOnCancelListener(dialog -> hideOverlayOnCancel(context, dialog));
			setOverlayDismissListener(dialog -> hideOverlayOnDismiss(context, dialog));
		}

		/**
		 * Installs no overlay listeners. With this constructor the overlay fades out only through
		 * listeners the caller sets later, or through StyledDialog.cancel() and dismiss().
		 */
		public Builder(Context context, int themeResId)
		{
			super(context, themeResId);
			this.context = context;
		}

		/**
		 * Reads the pending level and resets it to 0, so a level set for one dialog does not carry
		 * over to the next. Level 0 means no tint in both initColors and applyTint.
		 */
		public static int consumePendingLevel()
		{
			int level = pendingLevel;
			pendingLevel = 0;
			return level;
		}

		private static void hideOverlayOnCancel(Context context, DialogInterface dialog)
		{
			hideOverlayOf(context, dialog);
		}

		private static void hideOverlayOnDismiss(Context context, DialogInterface dialog)
		{
			hideOverlayOf(context, dialog);
		}

		/**
		 * Hides the overlay first and then calls the caller's listener. The caller's listener may
		 * be null.
		 */
		private void cancelWithOverlay(android.content.DialogInterface.OnCancelListener userListener,
				DialogInterface dialog)
		{
			hideOverlayOf(context, dialog);
			if (userListener != null) {
				userListener.onCancel(dialog);
			}
		}

		private void dismissWithOverlay(android.content.DialogInterface.OnDismissListener userListener,
				DialogInterface dialog)
		{
			hideOverlayOf(context, dialog);
			if (userListener != null) {
				userListener.onDismiss(dialog);
			}
		}

		private ChoiceAdapter choiceAdapter;
		private Context context;
		/**
		 * Stays null for a blank message. show() builds its own body view only when this text is
		 * not blank.
		 */
		private String messageText = null;

		private String titleText = null;

		/**
		 * -1 means no resource icon. When both kinds of icon are set, create() and show() use the
		 * resource id and ignore iconDrawable.
		 */
		private int iconResId = -1;

		private Drawable iconDrawable = null;

		private View bodyView = null;

		private View headerView = null;

		/**
		 * Integer.MAX_VALUE leaves the rows of the radio list without a line limit.
		 */
		private int maxLines = Integer.MAX_VALUE;

		/**
		 * -1 means unset. When it is -1, the level is read from AppServices.getMessageLimit() at
		 * the moment the views are built.
		 */
		private int initialSelection = -1;

		@Override
		public Builder setAdapter(ListAdapter adapter, final DialogInterface.OnClickListener listener)
		{
			return (Builder) super.setAdapter(adapter, listener);
		}

		/**
		 * create() uses this value as the text size level for the list rows and the dialog text.
		 * At -1 the level is read from AppServices when the views are built.
		 */
		public void setInitialSelection(int initialSelection)
		{
			this.initialSelection = initialSelection;
		}

		/**
		 * Writes a static field, so call it before the create() or show() it is meant for, with no
		 * other StyledDialog constructed in between.
		 */
		public Builder setPendingLevel(int level)
		{
			pendingLevel = level;
			return this;
		}

		public Builder setCancelable(boolean cancelable)
		{
			return (Builder) super.setCancelable(cancelable);
		}

		public Builder setCustomTitle(View customTitleView)
		{
			// Kept so that show() can put the icon into this view before passing it to the
			// delegate.
			headerView = customTitleView;
			return (Builder) super.setCustomTitle(customTitleView);
		}

		public Builder setIcon(int iconId)
		{
			iconResId = iconId;
			return (Builder) super.setIcon(iconId);
		}

		public Builder setIcon(Drawable icon)
		{
			iconDrawable = icon;
			return (Builder) super.setIcon(icon);
		}

		public Builder setItems(CharSequence[] items, final DialogInterface.OnClickListener listener)
		{
			return (Builder) super.setItems(items, listener);
		}

		public Builder setMaxLines(int maxLines)
		{
			this.maxLines = maxLines;
			return this;
		}

		public Builder setMessage(int messageId)
		{
			// Resolves the string right away, so show() can test it for blank and place it in its
			// own sized body view.
			messageText = context.getResources().getString(messageId);
			return (Builder) super.setMessage(messageId);
		}

		public Builder setMessage(CharSequence message)
		{
			// A blank message leaves messageText null, so show() builds no body view for it. The
			// superclass still receives the message.
			if (!Utils.isBlankSequence(message)){
				messageText = String.valueOf(message);
			}
			else{
				messageText = null;
			}
			return (Builder) super.setMessage(message);
		}

		public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
				final DialogInterface.OnMultiChoiceClickListener listener)
		{
			return (Builder) super.setMultiChoiceItems(items, checkedItems, listener);
		}

		public Builder setNegativeButton( int textId, final DialogInterface.OnClickListener listener)
		{
			return (Builder) super.setNegativeButton(textId, listener);
		}

		public Builder setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener)
		{
			return (Builder) super.setNegativeButton(text, listener);
		}

		public Builder setNeutralButton(int textId, final DialogInterface.OnClickListener listener)
		{
			return (Builder) super.setNeutralButton(textId, listener);
		}

		@Override
		public Builder setOnCancelListener(android.content.DialogInterface.OnCancelListener onCancelListener)
		{
			// Wraps the listener so that a cancel hides the overlay before the caller's code runs.
			// The superclass keeps only the last listener it was given, so each call replaces the
			// previous wrapper.
			return (Builder) super.setOnCancelListener(
					dialog -> cancelWithOverlay(onCancelListener, dialog));
		}

		/**
		 * Has its own name, apart from setOnDismissListener. Calling the inherited
		 * setOnDismissListener replaces this wrapper, and the overlay is then no longer hidden on
		 * dismiss.
		 */
		public Builder setOverlayDismissListener(android.content.DialogInterface.OnDismissListener onDismissListener)
		{
			return (Builder) super.setOnDismissListener(
					dialog -> dismissWithOverlay(onDismissListener, dialog));
		}

		@Override
		public AlertDialog create()
		{
			// The dialog built here becomes the delegate, the window that is actually shown.
			AlertDialog alertDialog = super.create();
			// Only setSingleChoiceItems(CharSequence[], ...) sets choiceAdapter, so other list
			// kinds skip the tint and sizing below.
			if (choiceAdapter != null) {
				choiceAdapter.setDialog(alertDialog);
				choiceAdapter.setTextSizeLevel(initialSelection);
				choiceAdapter.setMaxLines(maxLines);
			}
			// The window background is transparent, so applyTint or the custom body supplies the
			// visible background.
			alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Constructing the wrapper consumes pendingLevel and recomputes the shared colors and
			// animation flag.
			StyledDialog styledDialog = new StyledDialog(context, alertDialog, choiceAdapter);
			// The level is stored before the title and message are set, so show() sizes them with
			// it rather than falling back to AppServices.
			styledDialog.setCheckedItem(initialSelection);
			// These calls also run when the Builder had no header or body, storing null so that
			// show() builds its own title and body from the text.
			styledDialog.setCustomTitle(headerView);
			styledDialog.setView(bodyView);
			// The resource icon is preferred over the drawable, the same order that show() and
			// buildTitleView use.
			if (iconResId != -1) {
				styledDialog.setIcon(iconResId);
			}
			else if (iconDrawable != null) {
				styledDialog.setIcon(iconDrawable);
			}
			// When the title is blank, setTitle installs the padded empty title from setBlankTitle
			// instead.
			styledDialog.setTitle(titleText);
			styledDialog.setMessage(messageText);
			return styledDialog;
		}

		public Builder setPositiveButton(int textId, final DialogInterface.OnClickListener listener)
		{
			return (Builder) super.setPositiveButton(textId, listener);
		}

		public Builder setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener)
		{
			return (Builder) super.setPositiveButton(text, listener);
		}

		/**
		 * An external adapter is passed straight through and is not a ChoiceAdapter, so its rows
		 * get no tint, text size or line limit.
		 */
		public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem,
				final DialogInterface.OnClickListener listener)
		{
			return (Builder) super.setSingleChoiceItems(adapter, checkedItem, listener);
		}

		public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
				final DialogInterface.OnClickListener listener)
		{
			// Use the styled radio button adapter for the items
			choiceAdapter = new ChoiceAdapter(context, R.layout.dialog_listitem_with_radio_button,
					R.id.dialog_listitem_radio_button, items, checkedItem, listener);
			// The adapter is handed to the superclass twice; the later setSingleChoiceItems call
			// also passes the checked item and the listener.
			setAdapter(choiceAdapter, null);
			return (Builder) super.setSingleChoiceItems(choiceAdapter, checkedItem, listener);
		}

		/**
		 * Same as {@link #setSingleChoiceItems(CharSequence[], int, DialogInterface.OnClickListener)},
		 * taking the items as a String array.
		 */
		public Builder setItemsFromArray(String[] items, int checkedItem,
				final DialogInterface.OnClickListener listener)
		{
			// i starts at -1 because the loop increments it before each use. For example, a length
			// of 3 fills indices 0, 1 and 2, and the loop then stops at 3.
			int i = -1;
			CharSequence[] _items = new CharSequence[items.length];
			while (++i < items.length) {
				_items[i] = items[i];
			}
			return setSingleChoiceItems(_items, checkedItem, listener);
		}

		public Builder setTitle(int titleId)
		{
			titleText = context.getResources().getString(titleId);
			return (Builder) super.setTitle(titleId);
		}

		public Builder setTitle(CharSequence title)
		{
			if (!Utils.isBlankSequence(title)){
				titleText = String.valueOf(title);
			}
			else{
				titleText = null;
			}
			return (Builder) super.setTitle(title);
		}

		public Builder setView(int layoutResId)
		{
			bodyView = LayoutInflater.from(context).inflate(layoutResId, null);
			return (Builder) super.setView(layoutResId);
		}

		public Builder setView(View view)
		{
			bodyView = view;
			return (Builder) super.setView(view);
		}

		public AlertDialog show()
		{
			// create() consumes pendingLevel. showDialog marks the result as the current dialog
			// and calls StyledDialog.show().
			AlertDialog alertDialog = create();
			StyledDialog.showDialog(context, alertDialog);
			return alertDialog;
		}
	}

	/**
	 * Single choice list adapter whose radio buttons follow the dialog's tint and text size.
	 */
	@SuppressWarnings("rawtypes")
	private static class ChoiceAdapter extends ArrayAdapter
	{
		/**
		 * checkedItem starts at initialItem and changes on click. initialItem stays fixed and
		 * decides where the list scrolls on the first layout.
		 */
		@SuppressWarnings({ "unused", "deprecation" })
		public ChoiceAdapter(Context context, int resource, int textViewResourceId, CharSequence[] objects,
				int checkedItem, DialogInterface.OnClickListener listener)
		{
			super(context, resource, textViewResourceId, objects);
			this.context = context;
			clickListener = listener;
			initialItem = checkedItem;
			this.checkedItem = initialItem;
			// Collects each radio button seen in getView, so a click can uncheck all the others.
			// The set ignores a recycled button that is added again.
			radioButtons = new HashSet();
		}

		@SuppressWarnings("unchecked")
		private void onItemChecked(int item, View radioButton)
		{
			checkedItem = item;
			if (clickListener != null) {
				clickListener.onClick(dialog, item);
			}
			// Iterate the objects and make sure there is only one checked item
			Iterator<?> it = radioButtons.iterator();
			while (it.hasNext()) {
				View button = (View) it.next();
				if (button instanceof RadioButton) {
					((RadioButton) button).setChecked(false);
				}
			}
			// Check the clicked item explicitly
			((RadioButton) radioButton.findViewById(R.id.dialog_listitem_radio_button)).setChecked(true);
		}

		/**
		 * Static, so the StyledDialog constructed most recently sets the tint that every
		 * ChoiceAdapter applies on its next getView.
		 */
		private static int checkTint;
		private Context context;

		private DialogInterface dialog = null;
		private DialogInterface.OnClickListener clickListener;

		@SuppressWarnings("rawtypes")
		private Set radioButtons;
		private final int initialItem;
		private int checkedItem;
		/**
		 * -1 until create() or setCheckedItem sets it. If still -1, the first getView fills it
		 * from AppServices and later rows keep that value.
		 */
		private int textSizeLevel = -1;
		private int maxLines = Integer.MAX_VALUE;

		public static void setCheckTint(int color)
		{
			checkTint = color;
		}

		/**
		 * @return The index of the checked item.
		 */
		public int getCheckedItem()
		{
			return checkedItem;
		}

		public int getInitialItem()
		{
			return initialItem;
		}

		public void setDialog(DialogInterface dialog)
		{
			this.dialog = dialog;
		}

		public void setTextSizeLevel(int level)
		{
			textSizeLevel = level;
		}

		public void setMaxLines(int lines)
		{
			maxLines = lines;
		}

		@SuppressWarnings("unchecked")
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// The superclass may return a recycled row, so the checked state and the click
			// listener below are set again on every bind.
			View v = super.getView(position, convertView, parent);
			RadioButton radioButton = (RadioButton) v.findViewById(R.id.dialog_listitem_radio_button);
			if (radioButton != null) {
				radioButtons.add(radioButton);
				// tint radio button
				radioButton.setCompoundDrawableTintList(ColorStateList.valueOf(checkTint));
				radioButton.setMaxLines(maxLines);
				// apply text size
				if (textSizeLevel == -1) {
					// Caches the level in the field, so later rows skip the AppServices lookup.
					textSizeLevel = AppServices.getInstance().getMessageLimit();
				}
				setMessageTextSize(context, radioButton, textSizeLevel);
				// Both checked states are set explicitly, because a recycled row still holds the
				// state of the position it showed before.
				if (checkedItem == position) {
					radioButton.setChecked(true);
				}
				if (checkedItem != position) {
					radioButton.setChecked(false);
				}
				// The lambda captures this position. Rebinding a recycled row replaces its
				// listener with one for the new position.
				radioButton.setOnClickListener(view -> onItemChecked(position, view));
			}
			return v;
		}
	}

	private ChoiceAdapter choiceAdapter = null; // The Adapter for the list items.
	private AlertDialog delegate = null;

	/**
	 * The text size level for the title, message and buttons. It is -1 until setCheckedItem sets
	 * it or the show listener or a build method fills it from AppServices.
	 */
	private int selectedItem = -1;

	private Drawable iconDrawable = null;

	private int iconResId = -1;

	private View headerView = null;

	private String titleText = null;

	private View bodyView = null;

	private String messageText = null;

	/**
	 * Colors the dialog's buttons: the last button and the positive button get the active color,
	 * the other buttons the disabled color. The negative, neutral and positive buttons also get
	 * the selectable background and the text size.
	 */
	private void tintButtons(AlertDialog dialog, int activeColor, int disabledColor)
	{
		// getTouchables walks the whole window's view tree, so the buttons are collected in view
		// tree order.
		ViewGroup content = (ViewGroup) dialog.getWindow().getDecorView();
		// Get The Content Group.
		ArrayList<View> touchables = content.getTouchables();
		// Get all Buttons from Content Group.
		ArrayList<Button> buttons = new ArrayList();
		// Create Buttons List
		for (int i = 0; i < touchables.size(); i++) {
			View view = touchables.get(i);
			// Only AppCompatButton views count; other touchable views are skipped.
			if (view instanceof AppCompatButton) {
				buttons.add((Button) view);
			}
		}
		// Set Active Color to Last Button
		int len = buttons.size();
		if (len > 0) {
			buttons.get(len - 1).setTextColor(activeColor);
			// Set Disabled Color to all Previous Buttons
			for (int i = 0; i < len - 1; i++) {
				buttons.get(i).setTextColor(disabledColor);
			}
		}
		// set Positive, Neutral and Negative Buttons Using Style
		TypedValue outValue = new TypedValue();
		// Resolves the theme's selectableItemBackground attribute to a resource id, which each
		// standard button gets as its background.
		getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
		Button button;
		button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE); // -2
		if (button != null) {
			button.setTextColor(disabledColor);
			button.setBackgroundResource(outValue.resourceId);
			// Button text follows selectedItem, which the show listener fills from AppServices
			// when it is -1.
			setDialogTextSize(context, button, selectedItem);
		}
		button = dialog.getButton(DialogInterface.BUTTON_NEUTRAL); // -3
		if (button != null) {
			button.setTextColor(disabledColor);
			button.setBackgroundResource(outValue.resourceId);
			setDialogTextSize(context, button, selectedItem);
		}
		button = dialog.getButton(DialogInterface.BUTTON_POSITIVE); // -1
		if (button != null) {
			button.setTextColor(activeColor);
			button.setBackgroundResource(outValue.resourceId);
			setDialogTextSize(context, button, selectedItem);
		}
	}

	Context context;

	/**
	 * Holds the dispatchShow wrapper from setOnShowListener. The latest call replaces it, so only
	 * the last listener given is kept.
	 */
	private DialogInterface.OnShowListener showListener = null;

	private int disabledColor;

	private int primaryColor;

	/**
	 * The tint taken from the Builder. initColors uses it as the blend argument, and applyTint
	 * uses the same int directly as a background color. 0 means no tint.
	 */
	private static int themeLevel;

	private static boolean animationEnabled;

	/**
	 * The dialog last marked as shown. hideOverlay acts only for a dialog that matches it; cancel,
	 * dismiss, hide and detach clear it.
	 */
	private static DialogInterface currentDialog;

	/**
	 * Keeps the fades in pairs: a second show while the overlay is visible does not restart the
	 * fade-in, and a second hide does nothing.
	 */
	private static boolean overlayShown;

	/**
	 * Fades in a white overlay over the activity content behind the dialog, adding the overlay
	 * view to the content root if it has none yet.
	 *
	 * @param context     context of the dialog; only an activity gets an overlay.
	 * @param showOverlay whether to show the overlay at all.
	 */
	private static void showOverlay(Context context, boolean showOverlay)
	{
		if(!showOverlay){
			return;
		}
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			View overlay = activity.findViewById(R.id.dialog_overlay);
			if (overlay == null) {
				ViewGroup contentView = activity.findViewById(android.R.id.content);
				// The overlay view is added only when the content root is a CoordinatorLayout or a
				// FrameLayout. Otherwise overlay stays null and nothing fades.
				if (contentView instanceof CoordinatorLayout || contentView instanceof FrameLayout) {
					overlay = LayoutInflater.from(context).inflate(R.layout.view_dialog_overlay, null);
					((ViewGroup) activity.findViewById(android.R.id.content)).addView(overlay);
				}
			}
			if (overlay != null && !overlayShown) {
				overlay.setBackgroundColor(Color.WHITE);
				// Fades from alpha 0 to 0.5 over 200 ms. fillAfter keeps the overlay at half alpha
				// after the animation ends.
				Animation fadeInAnimation = new AlphaAnimation(0.0f, 0.5f);
				fadeInAnimation.setDuration(200);
				fadeInAnimation.setFillAfter(true);
				// Stops any fade-out still running, so the fade-in starts from a clean state.
				overlay.clearAnimation();
				overlay.startAnimation(fadeInAnimation);
				overlayShown = true;
			}
		}
	}

	/**
	 * Fades out the overlay if the dialog is the current one.
	 * @param context context of the dialog.
	 * @param dialog dialog the overlay belongs to.
	 */
	private static void hideOverlay(Context context, final DialogInterface dialog)
	{
		// Listeners pass the delegate while callers hold the wrapper, so isCurrentDialog accepts
		// either one.
		if (isCurrentDialog(dialog)) {
			// With animation off, showOverlay faded nothing in, so there is nothing to fade out.
			if (!isAnimationEnabled()) {
				return;
			}
			if (context instanceof Activity) {
				Activity activity = (Activity) context;
				View overlay = activity.findViewById(R.id.dialog_overlay);
				if (overlay != null && overlayShown) {
					// The reverse of the fade-in: alpha goes from 0.5 to 0 over 200 ms, and
					// fillAfter keeps the overlay invisible.
					Animation fadeOutAnimation = new AlphaAnimation(0.5f, 0.0f);
					fadeOutAnimation.setDuration(200);
					fadeOutAnimation.setFillAfter(true);
					overlay.clearAnimation();
					overlay.startAnimation(fadeOutAnimation);
					overlayShown = false;
				}
			}
		}
	}

	/**
	 * Matches the dialog against currentDialog, either directly or through a StyledDialog's
	 * delegate. For example, if currentDialog is wrapper S with delegate D, the Builder's cancel
	 * listener receives D. D is not a StyledDialog, currentDialog is, and S.delegate equals D, so
	 * the result is true.
	 */
	private static boolean isCurrentDialog(final DialogInterface dialog)
	{
		if (dialog instanceof StyledDialog) {
			if (dialog != currentDialog && ((StyledDialog) dialog).delegate != currentDialog) {
				return false;
			}
		} else {
			if (currentDialog instanceof StyledDialog) {
				if (dialog != currentDialog && ((StyledDialog) currentDialog).delegate != dialog) {
					return false;
				}
			} else {
				if (dialog != currentDialog) {
					return false;
				}
			}
		}
		return true;
	}

	private static boolean isAnimationEnabled()
	{
		return animationEnabled;
	}

	public static void showDialog(Context context, AlertDialog dialog)
	{
		// Set before showing, so listeners firing during or after show can match this dialog.
		currentDialog = dialog;
		// A StyledDialog fades the overlay in its own show(). Other dialogs get the overlay here.
		if (dialog instanceof StyledDialog) {
			((StyledDialog) dialog).show();
		}
		else {
			showOverlay(context, isAnimationEnabled());
			// Any exception from show() is caught and dropped. currentDialog stays set and the
			// overlay stays faded in.
			try {
				dialog.show();
			}
			catch (Exception e) {
				// ignored
			}
		}
	}

	/**
	 * For plain Dialogs. The overlay listeners are installed only when animation is enabled, and
	 * they replace any dismiss or cancel listeners already set on the dialog. The caller's
	 * listeners run inside them.
	 */
	public static void showBaseDialog(Context context, Dialog dialog, DialogInterface.OnDismissListener dismissListener, DialogInterface.OnCancelListener cancelListener)
	{
		currentDialog = dialog;
		showOverlay(context, isAnimationEnabled());
		if (isAnimationEnabled()) {
			dialog.setOnDismissListener(dialog1 -> dispatchDismiss(dismissListener, context, dialog, dialog1));
			dialog.setOnCancelListener(dialog1 -> dispatchCancel(cancelListener, context, dialog, dialog1));
		}
		try {
			dialog.show();
		}
		catch (Exception e) {
			// ignored
		}
	}

	/**
	 * Runs the caller's listener first, then hides the overlay. currentDialog is cleared only if
	 * it is still this dialog, so a dialog shown in the meantime keeps its state.
	 */
	private static void dispatchDismiss(android.content.DialogInterface.OnDismissListener listener, Context context, Dialog dialog, DialogInterface dialogInterface)
	{
		if(listener != null){
			listener.onDismiss(dialogInterface);
		}
		hideOverlay(context, dialog);
		if(currentDialog == dialog){
			currentDialog = null;
		}
	}

	private static void dispatchCancel(android.content.DialogInterface.OnCancelListener listener, Context context, Dialog dialog, DialogInterface dialogInterface)
	{
		if (listener != null) {
			listener.onCancel(dialogInterface);
		}
		hideOverlay(context, dialog);
		if(currentDialog == dialog){
			currentDialog = null;
		}
	}

	/**
	 * The default listener runs first, so the buttons are tinted and sized before the caller's
	 * listener sees them.
	 */
	private void dispatchShow(android.content.DialogInterface.OnShowListener showListener, DialogInterface dialogInterface)
	{
		defaultShowListener.onShow(dialogInterface);
		if (showListener != null) {
			showListener.onShow(dialogInterface);
		}
	}

	DialogInterface.OnShowListener defaultShowListener = new DialogInterface.OnShowListener() {
		@Override
		public void onShow(DialogInterface dialog)
		{
			// Dialogs that are not AlertDialogs, or that are shown outside a BaseActivityBase, get
			// no button tint, no button size and no scroll positioning.
			if (!(dialog instanceof AlertDialog) || !(context instanceof BaseActivityBase)) {
				return;
			}
			AlertDialog alertDialog = (AlertDialog) dialog;
			// Fills the text size level here so that tintButtons sizes the buttons with a real
			// level instead of -1.
			if (getSelectedItem(StyledDialog.this) == -1) {
				setSelectedItemOf(StyledDialog.this, AppServices.getInstance().getMessageLimit());
			}
			tintButtonsOf(StyledDialog.this, alertDialog, getPrimaryColor(StyledDialog.this), getDisabledColor(StyledDialog.this));
			// position list items
			if (alertDialog.getListView() == null) {
				return;
			}
			// Scroll positioning waits for the list's first layout, when its rows exist.
			alertDialog.getListView().addOnLayoutChangeListener(new View.OnLayoutChangeListener()
			{
				private static void scrollToTop(AlertDialog alertDialog)
				{
					if (alertDialog.getListView() != null) {
						alertDialog.getListView().smoothScrollToPositionFromTop(0, 0, 0);
					}
				}

				private void scrollToSelected(AlertDialog alertDialog)
				{
					if (alertDialog.getListView() != null && getChoiceAdapter(StyledDialog.this) != null) {
						alertDialog.getListView().smoothScrollToPositionFromTop(getChoiceAdapter(StyledDialog.this).getInitialItem(), 0, 0);
					}
				}

				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
				{
					if (alertDialog.getListView() != null) {
						// Removes itself, so the positioning runs only on the first layout change.
						alertDialog.getListView().removeOnLayoutChangeListener(this);
						if (getChoiceAdapter(StyledDialog.this) != null) {
							// An initial item below 12 scrolls to the top; any other item is
							// scrolled to the top edge. For example, item 5 leaves the list at row
							// 0, and item 20 puts row 20 at offset 0. post() runs the scroll after
							// the current layout pass.
							if (getChoiceAdapter(StyledDialog.this).getInitialItem() < 12) {
								alertDialog.getListView().post(() -> scrollToTop(alertDialog));
							} else {
								alertDialog.getListView().post(() -> scrollToSelected(alertDialog));
							}
						}
					}
				}
			});
		}
	};

	/**
	 * These static accessors give the anonymous show listener access to this dialog's fields.
	 */
	static ChoiceAdapter getChoiceAdapter(StyledDialog styledDialog)
	{
		return styledDialog.choiceAdapter;
	}

	static int getSelectedItem(StyledDialog styledDialog)
	{
		return styledDialog.selectedItem;
	}

	static int getPrimaryColor(StyledDialog styledDialog)
	{
		return styledDialog.primaryColor;
	}

	static int getDisabledColor(StyledDialog styledDialog)
	{
		return styledDialog.disabledColor;
	}

	static void setSelectedItemOf(StyledDialog styledDialog, int itemIndex)
	{
		styledDialog.selectedItem = itemIndex;
	}

	static void tintButtonsOf(StyledDialog styledDialog, AlertDialog alertDialog, int primaryColor, int disabledColor)
	{
		styledDialog.tintButtons(alertDialog, primaryColor, disabledColor);
	}

	static void hideOverlayOf(Context context, DialogInterface dialog)
	{
		hideOverlay(context, dialog);
	}

	/**
	 * Computes the primary and disabled colors, and the shared check tint, from the context's
	 * theme color and themeLevel.
	 */
	private void initColors(Context context)
	{
		if (context instanceof BaseActivityBase) {
			primaryColor = ((BaseActivityBase) context).getThemeColor();
		}
		else {
			// Outside a BaseActivityBase a fixed color resource is used instead of the activity's
			// theme color.
			primaryColor = context.getResources().getColor(2131099775);
		}
		disabledColor = Color.GRAY;
		// The disabled color starts as gray. A nonzero level blends both colors through
		// ColorUtils; level 0 leaves them as they are.
		if (themeLevel != 0) {
			primaryColor = ColorUtils.blendColors(primaryColor, themeLevel, 100.0);
			disabledColor = ColorUtils.blendColors(disabledColor, themeLevel, 100.0);
		}
		// Static, so this color reaches every ChoiceAdapter, including the adapters of dialogs
		// created earlier.
		ChoiceAdapter.setCheckTint(primaryColor);
	}

	public void addContentView(View view, ViewGroup.LayoutParams params)
	{
		if (delegate != null) {
			delegate.addContentView(view, params);
		}
		else {
			super.addContentView(view, params);
		}
	}

	private void applyTint()
	{
		// With level 0 the window keeps the transparent background that create() set.
		if (themeLevel != 0) {
			Window window = null;
			if (delegate != null) {
				window = delegate.getWindow();
			}
			if (bodyView != null) {
				// A custom body that is a ViewGroup tints its first child; any other view is tinted
				// itself.
				View target = bodyView instanceof ViewGroup ? ((ViewGroup) bodyView).getChildAt(0) : bodyView;
				// The level int is used here directly as the background color.
				target.setBackgroundColor(themeLevel);
				if (window != null) {
					// The window stays transparent, so only the custom body's color shows.
					window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				}
			}
			else if (window != null) {
				// With no custom body, the window's first child is given the shaped background
				// instead.
				applyWindowTint(window, themeLevel);
			}
		}
	}

	private void applyWindowTint(Window window, int themeLevel)
	{
		ViewGroup decorView = (ViewGroup) window.getDecorView();
		View content = decorView.getChildAt(0);
		if (content != null) {
			ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
			// A transparent background inset by 50 px on each side, so the colored content
			// background is the only visible fill.
			InsetDrawable insetDrawable = new InsetDrawable(colorDrawable, 50);
			window.setBackgroundDrawable(insetDrawable);
			content.setBackgroundResource(R.drawable.bg_common_dailog);
			Drawable drawable = content.getBackground();
			// Colors the drawable according to its type; a drawable of any other type keeps the
			// color from its resource.
			if (drawable instanceof ShapeDrawable) {
				((ShapeDrawable) drawable).getPaint().setColor(themeLevel);
			}
			else if (drawable instanceof GradientDrawable) {
				((GradientDrawable) drawable).setColor(themeLevel);
			}
			else if (drawable instanceof ColorDrawable) {
				((ColorDrawable) drawable).setColor(themeLevel);
			}
		}
	}

	private View buildTitleView()
	{
		// Inflates the standard title layout, shows whichever icon is set in it, and sizes the
		// text by selectedItem.
		View titleView = LayoutInflater.from(context).inflate(R.layout.view_dialog_title, null);
		if (iconResId != -1) {
			ImageView iconView = titleView.findViewById(R.id.primary_icon);
			iconView.setImageResource(iconResId);
			iconView.setVisibility(View.VISIBLE);
		} else if (iconDrawable != null) {
			ImageView iconView = titleView.findViewById(R.id.primary_icon);
			iconView.setImageDrawable(iconDrawable);
			iconView.setVisibility(View.VISIBLE);
		}
		TextView textView = titleView.findViewById(R.id.alertTitle);
		textView.setText(titleText);
		// The level is resolved from AppServices once and cached, so the title and message share
		// the same size.
		if(selectedItem == -1){
			selectedItem = AppServices.getInstance().getMessageLimit();
		}
		setTitleTextSize(context, textView, selectedItem);
		return titleView;
	}

	/**
	 * Inflates the body layout for the plain message text and sizes it with the same level as the
	 * title.
	 */
	private View buildMessageView()
	{
		View bodyView = LayoutInflater.from(context).inflate(R.layout.view_dialog_body, null);
		TextView textView = bodyView.findViewById(R.id.dialog_body_text);
		textView.setText(messageText);
		// Fills the level from AppServices only if nothing has set it yet.
		if (selectedItem == -1) {
			selectedItem = AppServices.getInstance().getMessageLimit();
		}
		setMessageTextSize(context, textView, selectedItem);
		return bodyView;
	}

	/**
	 * A blank title becomes an empty text view with 30 px of top padding, in place of a title bar.
	 * Nothing happens when context is null.
	 */
	private void setBlankTitle()
	{
		if(context != null) {
			TextView textView = new TextView(context);
			textView.setText("");
			textView.setPadding(0, 30, 0, 0);
			if(delegate != null){
				delegate.setCustomTitle(textView);
			}
			else{
				super.setCustomTitle(textView);
			}
		}
	}

	/**
	 * For a StyledDialog, dismiss() has already hidden the overlay and cleared currentDialog, so
	 * the hideOverlay call here then finds no match.
	 */
	public static void dismissAndHide(Context context, DialogInterface dialog)
	{
		dialog.dismiss();
		hideOverlay(context, dialog);
	}

	/**
	 * @return The index of the checked item.
	 */
	public int getCheckedItem()
	{
		// Returns 0 when the dialog has no ChoiceAdapter.
		return choiceAdapter == null ? 0 : choiceAdapter.getCheckedItem();
	}

	/**
	 * Sets the text size level used by the dialog and its list items.
	 * 
	 * @param item
	 *                The text size level.
	 */
	public void setCheckedItem(int item)
	{
		// notifyDataSetInvalidated makes the list rebind its rows, so the new level reaches rows
		// already on screen.
		selectedItem = item;
		if (choiceAdapter != null) {
			choiceAdapter.setTextSizeLevel(item);
			choiceAdapter.notifyDataSetInvalidated();
		}
	}

	/**
	 * The overlay is hidden before currentDialog is cleared. Clearing it first would make
	 * isCurrentDialog fail, and the fade-out would be skipped.
	 */
	public void cancel()
	{
		if (delegate != null) {
			delegate.cancel();
		}
		else {
			super.cancel();
		}
		hideOverlay(context, this);
		currentDialog = null;
	}

	/**
	 * Uses the same order as cancel(): hide the overlay, then clear the current dialog.
	 */
	public void dismiss()
	{
		if (delegate != null) {
			delegate.dismiss();
		}
		else {
			super.dismiss();
		}
		hideOverlay(context, this);
		currentDialog = null;
	}

	public Button getButton(int whichButton)
	{
		if (delegate != null) {
			return delegate.getButton(whichButton);
		}
		else {
			return super.getButton(whichButton);
		}
	}

	public ListView getListView()
	{
		if (delegate != null) {
			return delegate.getListView();
		}
		else {
			return super.getListView();
		}
	}

	public View findViewById(int id)
	{
		if (delegate != null) {
			return delegate.findViewById(id);
		}
		else {
			return super.findViewById(id);
		}
	}

	public ActionBar getActionBar()
	{
		if (delegate != null) {
			return ((Dialog) delegate).getActionBar();
		}
		else {
			return super.getActionBar();
		}
	}

	public View getCurrentFocus()
	{
		if (delegate != null) {
			return delegate.getCurrentFocus();
		}
		else {
			return super.getCurrentFocus();
		}
	}

	public Window getWindow()
	{
		if (delegate != null) {
			return delegate.getWindow();
		}
		else {
			return super.getWindow();
		}
	}

	public void setCustomTitle(View customTitleView)
	{
		headerView = customTitleView;
		if (delegate != null) {
			delegate.setCustomTitle(customTitleView);
		}
		else {
			super.setCustomTitle(customTitleView);
		}
	}

	/**
	 * Clears currentDialog without fading the overlay. Later hideOverlay calls for this dialog
	 * then find no match.
	 */
	public void hide()
	{
		if (delegate != null) {
			delegate.hide();
		}
		else {
			super.hide();
		}
		currentDialog = null;
	}

	public void setIcon(int resId)
	{
		iconResId = resId;
		if (delegate != null) {
			delegate.setIcon(resId);
		}
		else {
			super.setIcon(resId);
		}
	}

	public boolean isShowing()
	{
		if (delegate != null) {
			return delegate.isShowing();
		}
		else {
			return super.isShowing();
		}
	}

	public void setIcon(Drawable icon)
	{
		iconDrawable = icon;
		if (delegate != null) {
			delegate.setIcon(icon);
		}
		else {
			super.setIcon(icon);
		}
	}

	/**
	 * Blank text does not clear messageText and goes to the base dialog, not the delegate. show()
	 * relies on this: in the branch without a delegate, its setMessage(null) reaches the base
	 * dialog.
	 */
	public void setMessage(CharSequence message)
	{
		if(!Utils.isBlankSequence(message)){
			messageText = String.valueOf(message);
		}
		if (delegate != null && !Utils.isBlankSequence(message)) {
			delegate.setMessage(message);
		}
		else {
			super.setMessage(message);
		}
	}

	public void setView(View view)
	{
		bodyView = view;
		if (delegate != null) {
			delegate.setView(view);
		}
		else {
			super.setView(view);
		}
	}

	/**
	 * A detached dialog can no longer be the current one, so later hideOverlay calls for it do
	 * nothing.
	 */
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		currentDialog = null;
	}

	public void setCancelMessage(Message msg)
	{
		if (delegate != null) {
			delegate.setCancelMessage(msg);
		}
		else{
			super.setCancelMessage(msg);
		}
	}

	public void setCancelable(boolean flag)
	{
		if (delegate != null) {
			delegate.setCancelable(flag);
		}
		else {
			super.setCancelable(flag);
		}
	}

	public void setCanceledOnTouchOutside(boolean cancel)
	{
		if (delegate != null) {
			delegate.setCanceledOnTouchOutside(cancel);
		}
		else {
			super.setCanceledOnTouchOutside(cancel);
		}
	}

	public void setContentView(int layoutResID)
	{
		if (delegate != null) {
			delegate.setContentView(layoutResID);
		}
		else {
			super.setContentView(layoutResID);
		}
	}

	public void setContentView(View view)
	{
		if (delegate != null) {
			delegate.setContentView(view);
		}
		else {
			super.setContentView(view);
		}
	}

	public void setContentView(View view, ViewGroup.LayoutParams params)
	{
		if (delegate != null) {
			delegate.setContentView(view, params);
		}
		else {
			super.setContentView(view, params);
		}
	}

	public void setDismissMessage(Message msg)
	{
		if (delegate != null) {
			delegate.setDismissMessage(msg);
		}
		else{
			super.setDismissMessage(msg);
		}
	}

	public void setOnCancelListener(OnCancelListener onCancelListener)
	{
		if (delegate != null) {
			delegate.setOnCancelListener(onCancelListener);
		}
		else {
			super.setOnCancelListener(onCancelListener);
		}
	}

	public void setOnDismissListener(OnDismissListener onDismissListener)
	{
		if (delegate != null) {
			delegate.setOnDismissListener(onDismissListener);
		}
		else {
			super.setOnDismissListener(onDismissListener);
		}
	}

	public void setOnKeyListener(OnKeyListener onKeyListener)
	{
		if (delegate != null) {
			delegate.setOnKeyListener(onKeyListener);
		}
		else {
			super.setOnKeyListener(onKeyListener);
		}
	}

	public void setOnShowListener(android.content.DialogInterface.OnShowListener showListener)
	{
		// Wraps the listener, so defaultShowListener always runs before it; a later call replaces
		// this wrapper.
		this.showListener = dialogInterface -> dispatchShow(showListener, dialogInterface);
		if (delegate != null) {
			delegate.setOnShowListener(this.showListener);
		}
		else {
			super.setOnShowListener(this.showListener);
		}
	}

	public void setTitle(CharSequence title)
	{
		// A blank title is not stored; the dialog gets setBlankTitle's padded empty view instead.
		if (!Utils.isBlankSequence(title)){
			titleText = String.valueOf(title);
			if (delegate != null) {
				delegate.setTitle(title);
			}
			else {
				super.setTitle(title);
			}
		}
		else{
			setBlankTitle();
		}
	}

	/**
	 * Does not update titleText, so show() builds no sized title view from a resource title.
	 */
	public void setTitle(int titleId)
	{
		if (delegate != null) {
			delegate.setTitle(titleId);
		}
		else {
			super.setTitle(titleId);
		}
	}

	public void show()
	{
		// Marked current before anything else, so the overlay and the cancel and dismiss listeners
		// match this wrapper.
		currentDialog = this;
		// The tint is applied before show, while the delegate's window can still get a new
		// background.
		applyTint();
		showOverlay(context, isAnimationEnabled());
		if (delegate != null) {
			// A custom header takes priority over titleText. The icon goes into the header's
			// R.id.primary_icon view before the header is handed to the delegate.
			if (headerView != null) {
				if (iconResId != -1) {
					ImageView iconView = headerView.findViewById(R.id.primary_icon);
					iconView.setImageResource(iconResId);
					iconView.setVisibility(View.VISIBLE);
				} else if (iconDrawable != null) {
					ImageView iconView = headerView.findViewById(R.id.primary_icon);
					iconView.setImageDrawable(iconDrawable);
					iconView.setVisibility(View.VISIBLE);
				}
				delegate.setCustomTitle(headerView);
			} else {
				if (!Utils.isNullOrBlank(titleText)) {
					View titleView = buildTitleView();
					delegate.setCustomTitle(titleView);
				}
			}
			// A custom body takes priority. Otherwise a non-blank messageText gets a sized body
			// view, and the delegate's own message is cleared so the text does not appear twice.
			if (bodyView != null) {
				delegate.setView(bodyView);
			} else {
				if (!Utils.isNullOrBlank(messageText)) {
					View bodyView = buildMessageView();
					delegate.setMessage(null);
					delegate.setView(bodyView);
				}
			}
			// Any exception from show() is caught and dropped; currentDialog and the overlay stay
			// as set above.
			try {
				delegate.show();
			}
			catch (Exception e) {
				// ignored
			}
		}
		else {
			// Same steps as above, for a wrapper that has no delegate; these calls land on the
			// base dialog.
			if (headerView != null) {
				setCustomTitle(headerView);
			} else {
				if (!Utils.isNullOrBlank(titleText)) {
					View titleView = buildTitleView();
					setCustomTitle(titleView);
				}
			}
			if (bodyView != null) {
				setView(bodyView);
			} else {
				if (!Utils.isNullOrBlank(messageText)) {
					View bodyView = buildMessageView();
					setMessage(null);
					setView(bodyView);
				}
			}
			super.show();
		}
	}

	/**
	 * Reads the level from AppServices on each call.
	 */
	public static void applyButtonTextSize(Context context, TextView button)
	{
		setButtonTextSize(context, button, AppServices.getInstance().getMessageLimit());
	}

	/**
	 * Sets the stock text size for a text size level from 0 to 3.
	 */
	public static void setButtonTextSize(Context context, TextView button, int textSizeLevel)
	{
		// A null view is reported through ColorUtils, and the size is left unchanged.
		if (button == null) {
			ColorUtils.reportMissingView();
			return;
		}
		Resources r = context.getResources();
		// Levels outside 0 to 3, including -1, match no case and leave the size unchanged. Level 0
		// maps to the primary button dimension.
		switch (textSizeLevel) {
			case 0:
				// getDimensionPixelSize returns whole pixels, so the size is set in px units and
				// not scaled again.
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						r.getDimensionPixelSize(R.dimen.dialog_view_button_primary_text_size));
				break;
			case 1:
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						r.getDimensionPixelSize(R.dimen.dialog_view_button_secondary_text_size));
				break;
			case 2:
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						r.getDimensionPixelSize(R.dimen.dialog_view_button_tertiary_text_size));
				break;
			case 3:
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						r.getDimensionPixelSize(R.dimen.dialog_view_button_quaternary_text_size));
				break;
		}
	}

	public static void applyDialogTextSize(Context context, TextView messageView)
	{
		setDialogTextSize(context, messageView, AppServices.getInstance().getMessageLimit());
	}

	/**
	 * Sets the stock text size for a text size level from 0 to 3.
	 */
	public static void setDialogTextSize(Context context, TextView messageView, int textSizeLevel)
	{
		if (messageView == null) {
			ColorUtils.reportMissingView();
			return;
		}
		Resources r = context.getResources();
		// The order is reversed from setButtonTextSize: level 0 maps to the quaternary dimension
		// and 3 to the primary one.
		switch (textSizeLevel) {
			case 0:
				messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						r.getDimensionPixelSize(R.dimen.alert_dialog_quaternary_text_size));
				break;
			case 1:
				messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						r.getDimensionPixelSize(R.dimen.alert_dialog_tertiary_text_size));
				break;
			case 2:
				messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						r.getDimensionPixelSize(R.dimen.alert_dialog_secondary_text_size));
				break;
			case 3:
				messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						r.getDimensionPixelSize(R.dimen.alert_dialog_primary_text_size));
				break;
		}
	}

	public static void applyListTextSize(Context context, TextView listTextView)
	{
		setListTextSize(context, listTextView, AppServices.getInstance().getMessageLimit());
	}

	/**
	 * Sets the stock text size for a text size level from 0 to 3.
	 */
	public static void setListTextSize(Context context, TextView listTextView, int textSizeLevel)
	{
		if (listTextView == null) {
			ColorUtils.reportMissingView();
			return;
		}
		Resources r = context.getResources();
		// Uses the button's order: level 0 maps to the primary list dimension.
		switch (textSizeLevel) {
			case 0:
				listTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						r.getDimensionPixelSize(R.dimen.dialog_view_list_primary_text_size));
				break;
			case 1:
				listTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						r.getDimensionPixelSize(R.dimen.dialog_view_list_secondary_text_size));
				break;
			case 2:
				listTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						r.getDimensionPixelSize(R.dimen.dialog_view_list_tertiary_text_size));
				break;
			case 3:
				listTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						r.getDimensionPixelSize(R.dimen.dialog_view_list_quaternary_text_size));
				break;
		}
	}

	public static void applyMessageTextSize(Context context, TextView messageView)
	{
		setMessageTextSize(context, messageView, AppServices.getInstance().getMessageLimit());
	}

	public static void applyTitleTextSize(Context context, TextView titleView)
	{
		setTitleTextSize(context, titleView, AppServices.getInstance().getMessageLimit());
	}

	/**
	 * Sets the stock text size for a text size level from 0 to 3.
	 */
	public static void setMessageTextSize(Context context, TextView messageView, int textSizeLevel)
	{
		if (messageView == null) {
			ColorUtils.reportMissingView();
			return;
		}
		Resources r = context.getResources();
		// Level 0 maps to the quaternary message dimension, like setDialogTextSize. Levels outside
		// 0 to 3 leave the size unchanged.
		switch (textSizeLevel) {
			case 0:
				messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						r.getDimensionPixelSize(R.dimen.alert_dialog_message_quaternary_text_size));
				break;
			case 1:
				messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						r.getDimensionPixelSize(R.dimen.alert_dialog_message_tertiary_text_size));
				break;
			case 2:
				messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						r.getDimensionPixelSize(R.dimen.alert_dialog_message_secondary_text_size));
				break;
			case 3:
				messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						r.getDimensionPixelSize(R.dimen.alert_dialog_message_primary_text_size));
				break;
		}
	}

	/**
	 * Sets the stock text size for a text size level from 0 to 3.
	 */
	public static void setTitleTextSize(Context context, TextView titleView, int textSizeLevel)
	{
		if (titleView == null) {
			ColorUtils.reportMissingView();
			return;
		}
		Resources r = context.getResources();
		// Level 0 maps to the quaternary title dimension and 3 to the primary one. ChoiceAdapter
		// and buildMessageView use setMessageTextSize, while buildTitleView uses this method.
		switch (textSizeLevel) {
			case 0:
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						r.getDimensionPixelSize(R.dimen.alert_dialog_title_quaternary_text_size));
				break;
			case 1:
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						r.getDimensionPixelSize(R.dimen.alert_dialog_title_tertiary_text_size));
				break;
			case 2:
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						r.getDimensionPixelSize(R.dimen.alert_dialog_title_secondary_text_size));
				break;
			case 3:
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						r.getDimensionPixelSize(R.dimen.alert_dialog_title_primary_text_size));
				break;
		}
	}
}
