/*
 * Feeds a RecyclerView with settings rows, each with a title, an optional subtitle card and a
 * switch, and turns row clicks and switch toggles into SettingsPresenter calls or option dialogs.
 * The full row order is a list of title string ids built by buildItemIds() from platform and
 * feature checks. toItemId() maps adapter positions onto that list and skips rows that the
 * presenter's settings hide, and getItemCount() trims the total to match. bindHolder() passes each
 * holder, which implements SettingsRowView, to the presenter's bindRow together with its position
 * and title id. At most one dialog is kept in activeDialog, and most stored changes end in
 * notifyDataSetChanged() so that all rows are rebound.
 */
package com.prirara.chat.sms.presentation.settings;

import app.messaging.AppServices;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.angads25.toggle.widget.LabeledSwitch;
import com.prirara.chat.sms.domain.services.EmojiPredictDownloadService;

import com.github.angads25.toggle.widget.ToggleableView;

import theme.ThemeHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.core.StyledDialog;
import app.core.Utils;

import app.ringtone.DownloadPresenter;
import app.ringtone.SettingsPresenter;
import app.ringtone.SettingsRowView;

import app.utils.RetryLogManager;
import app.utils.ColorUtils;

/**
 * Also a DownloadPresenter: both download callbacks re-read the service's downloading flag and
 * rebind every row.
 */
public class SettingsAdapter
  extends RecyclerView.Adapter
  implements DownloadPresenter
{
  /**
   * The single dialog this adapter keeps. Every show path dismisses the current dialog first, and
   * detaching from the RecyclerView dismisses it as well.
   */
  private AlertDialog activeDialog;
  private SettingsPresenter settings;
  private Context context;

  /**
   * Copy of EmojiPredictDownloadService.downloading, taken at construction and on each download
   * callback. setChecked reads it to lock the model switch on while a download runs.
   */
  private boolean downloadBlocked;
  /**
   * Last text-size level reported through setRowVisibility. It is the checked entry of the
   * text-size dialog and is also passed to every options dialog builder.
   */
  private int textSizeLevel;
  /**
   * 0 means unset, and getAccentColor() then falls back to a resource color, so a real color value
   * of 0 can never act as the accent.
   */
  private int accentColor = 0;
  
  /**
   * Index just before the 2131887126 row in buildItemIds(). toItemId shifts later positions past
   * that row. The id is always in the list, so the constructor always replaces this default.
   */
  private int pivotIndexA = 1;
  
  
  /**
   * Index just before the 2131888549 row, used the same way for the second skip. That id is always
   * listed too, so this default is always replaced.
   */
  private int pivotIndexB = 15;

  public SettingsAdapter(Context context, SettingsPresenter settings, int color)
  {
    this.context = context;
    this.settings = settings;
    downloadBlocked = EmojiPredictDownloadService.downloading;
    // Going through setAccentColor means a color of 0 keeps the resource fallback.
    setAccentColor(color);
    
    // buildItemIds() rebuilds the list on each call, up to twice per iteration here. The pivots
    // are fixed at this point, so they match later lists only while the platform and flag checks
    // give the same result.
    for (int i = 0; i < buildItemIds().length; i++)
    {
      if (buildItemIds()[i] == 2131887126) {
        // With neither blur support nor a pending retry, 2131887126 sits at index 3, so
        // pivotIndexA becomes 2. With both present it sits at index 5, giving 4.
        pivotIndexA = (i - 1);
      }
      if (buildItemIds()[i] == 2131888549) {
        // With every optional id absent, 2131888549 sits at index 17, so pivotIndexB becomes 16.
        // With all nine optional ids present it sits at index 26, giving 25.
        pivotIndexB = (i - 1);
      }
    }
  }

  // Maps an adapter position to its row title id, skipping the rows hidden by the settings.
  public int toItemId(int position)
  {
    // With auto-delete off, positions after pivotIndexA move up by one, so the 2131887126 row is
    // never returned. For example, with pivotIndexA 2, position 3 maps to index 4.
    if (!settings.isAutoDelete()) {
      if (position > pivotIndexA) {
        position++;
      }
    }
    // With backup enabled, the same shift skips the 2131888549 row. The test uses the position
    // already shifted above, so both skips add up. For example, with pivots 2 and 16, position 16
    // becomes 17 and then 18.
    if (settings.isBackupEnabled()) {
      if (position > pivotIndexB) {
        position++;
      }
    }
    // There is no bounds check; callers keep position below getItemCount().
    return buildItemIds()[position];
  }



  @Override
  public int getItemCount() {
    // Number of rows that are hidden by the current settings
    int hidden = !settings.isAutoDelete() ? 1 : 0;
    // count is how many ids of buildItemIds() are never reached: hidden covers the skipped
    // 2131887126 row, and the rest are skipped or trailing rows.
    int count;
    if (!settings.isBackupEnabled()) {
      // Backup off: the last four ids are never reached, or the last three when verified. With 21
      // ids and auto-delete on, that gives 17 rows, so positions 0..16 map straight to indices
      // 0..16 and everything from 2131888549 onward is left out.
      count = hidden + 4;
      if (settings.isVerified()) {
        count = hidden + 3;
      }
    } else {
      // Backup on: only the skipped 2131888549 row is subtracted. With 21 ids and auto-delete on,
      // that gives 20 rows, covering indices 0..16 and 18..20.
      count = hidden + 1;
    }
    return buildItemIds().length - count;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) { bindHolder((ViewHolder) holder, pos); }

  @Override
  public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
    super.onDetachedFromRecyclerView(recyclerView);
    // A dialog opened from a row is closed together with the list it belongs to.
    if (activeDialog != null && activeDialog.isShowing()) {
      activeDialog.dismiss();
    }
  }

  public void bindHolder(final ViewHolder holder, final int adjustedPosition) {
    holder.mSubtitleText.setTextColor(getAccentColor());
    // The toggle listener is removed while the presenter binds the recycled holder, so any toggle
    // callback fired during binding finds no listener. It is attached again at the end of this
    // method.
    holder.mSwitch.setOnToggledListener(null);
    holder.mSwitch.setColorOn(getAccentColor());
    if (context instanceof SettingsActivity) {
      int themeColor = ((SettingsActivity) context).getThemeColor();
      // 0 means the activity reports no theme color, and a fixed resource color is used instead.
      if (themeColor == 0) {
        themeColor = ContextCompat.getColor(context, 2131100586);
      }
      // When the theme and accent colors are both dark or both light, the card behind the
      // accent-colored subtitle gets a fixed contrasting color. The 2131887209 row gets a
      // transparent card, because setRowVisibility picks that subtitle's text color itself.
      // Otherwise the theme color already contrasts and is used.
      if (ColorUtils.isDarkColor(themeColor) == ColorUtils.isDarkColor(getAccentColor())) {
        if (toItemId(adjustedPosition) == 2131887209) {
          holder.mSubtitleCard.setCardBackgroundColor(0);
        } else if (ColorUtils.isDarkColor(getAccentColor())) {
          holder.mSubtitleCard.setCardBackgroundColor(ContextCompat.getColor(context, 2131099736));
        } else {
          holder.mSubtitleCard.setCardBackgroundColor(ContextCompat.getColor(context, 2131099739));
        }
      } else {
        holder.mSubtitleCard.setCardBackgroundColor(themeColor);
      }
    }
    // The presenter receives both the adapter position and the title id that toItemId derives from
    // current settings.
    settings.bindRow(holder, adjustedPosition, toItemId(adjustedPosition));
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      // Click and toggle handlers keep the position captured at bind time, and the rebind after a
      // stored change captures it again.
      public void onClick(View v) { SettingsAdapter.this.onItemClicked(adjustedPosition, holder, v); }
    });
    holder.mSwitch.setOnToggledListener((toggleView, isOn) -> onToggleChanged(holder, adjustedPosition, toggleView, isOn));
  }

  private void onItemClicked(int pos, ViewHolder holder, View v) {
    int itemId = toItemId(pos);

    // Rows that open a dialog or call the presenter are listed here. Any other row treats a click
    // as a tap on its switch.
    switch (itemId) {
      case 2131886249:
        settings.refreshView();
        break;

      case 2131886293:
        settings.showContacts();
        break;

      case 2131886312:
      {
        // The checked index is 0 or 1 when the stored signature equals the first or second string.
        // Any other value, null included, fails both equals calls and checks the third entry.
        String[] signatures = { context.getString(2131886187), context.getString(2131886188), context.getString(2131887777) };
        int defaultIdx = 1;
        if (context.getString(2131886187).equals(settings.getSignature())) {
          defaultIdx = 0;
        } else if (!context.getString(2131886188).equals(settings.getSignature())) {
          defaultIdx = 2;
        }

        showOptionsDialog(signatures, toItemId(pos), defaultIdx);
        break;
      }

      case 2131887113:
        settings.showPermissionDialog();
        break;

      case 2131887118:
        settings.pickDefaultSound();
        break;

      case 2131887123:
      {
        // Labels come from buildOptionList(). The checked index is where the stored value sits in
        // that list, so a stored 10 checks index 6.
        List<Pair<Integer, String>> items = buildOptionList();
        
        String[] labels = new String[items.size()];
        
        for (int i = 0; i < items.size(); i++) labels[i] = (String)((Pair)items.get(i)).second;

        settings.getSnoozeMinutes();
        showOptionsDialog(labels, toItemId(pos), indexOfOption(settings.getSnoozeMinutes()));
        break;
      }
        
      case 2131887126:
        // Confirmation before deleting the model file. The negative button runs
        // onDeleteModelConfirmed, and the positive button only closes the dialog. A failure while
        // showing is ignored.
        if ((activeDialog != null) && (activeDialog.isShowing())) {
          activeDialog.dismiss();
        }
        try
        {
          activeDialog = new StyledDialog.Builder(context)
              .setPendingLevel(settings.getThemeColor())
              .setTitle(2131887127)
              .setMessage(2131887125)
              .setNegativeButton(2131888741, new DialogInterface.OnClickListener()
              {
                public void onClick(DialogInterface dialog, int which)
                {
                  SettingsAdapter.this.onDeleteModelConfirmed(dialog, which);
                }
              })
              .setPositiveButton(2131887792, null)
              .show();
        }
        catch (Exception e) {}
        
        break;

      case 2131887204:
        showEmojiSourceDialog(settings.getCountryCode());
        break;

      case 2131887840:
      {
        String[] entries = {
            context.getString(2131888568),
            context.getString(2131888569),
            context.getString(2131887382) };

        // The stored mode is used directly as the checked index, in the same 0, 1, 2 order in
        // which setRowVisibility labels it.
        showOptionsDialog(entries, toItemId(pos), settings.getMode());
        break;
      }

      case 2131888545:
        showLanguageDialog(pos);
        break;

      case 2131888547:
        showOnOffDialog(pos);
        break;

      case 2131888570:
        settings.hideProgress();
        break;

      case 2131888649:
      {
        String[] options = {
            context.getString(2131888588),
            context.getString(2131887820),
            context.getString(2131887708),
            context.getString(2131887631) };

        // The checked entry is the level last reported through setRowVisibility.
        showOptionsDialog(options, toItemId(pos), textSizeLevel);
        break;
      }

      default:
        // A disabled switch ignores the click, for example the model row while a download runs or
        // right after a download was confirmed.
        if (holder.mSwitch.isEnabled()) {
          holder.mSwitch.performClick();
        }
        break;
    }
  }

  private int getAccentColor() {
    return accentColor == 0 ? ContextCompat.getColor(context, 2131099775) : accentColor;
  }



  public void setAccentColor(int color) { accentColor = color; }


  @Override
  public void onDownloadStarted()
  {
    // Re-reads the service flag and rebinds, so setChecked locks or releases the model switch.
    downloadBlocked = EmojiPredictDownloadService.downloading;
    notifyDataSetChanged();
  }
  
  @Override
  public void refresh() {
    notifyDataSetChanged();
  }

  private void onModelDownloadConfirmed(ViewHolder holder, DialogInterface dialog, int which) {
    // The switch is disabled at once. Later rebinds keep it locked through setChecked while
    // downloadBlocked is true.
    startModelDownload();
    holder.mSwitch.setEnabled(false);
    Utils.showMessage(context, 2131887160);
  }

  private void startModelDownload() {
    Context ctx = context;
    String url = "https://downloads.example/zkidvu8evnyv2nivsrxfpw/royeqjwdjzudgxpno_part.aa";
    
    // The service builds the download intent from the context and this fixed source, and the
    // service is then started with it.
    Intent dlIntent = EmojiPredictDownloadService.createDownloadIntent(ctx, url);
    ctx.startService(dlIntent);
  }

  private void onModelDownloadCancelled(DialogInterface dialog, int which) {
    activeDialog.dismiss();
  }

  /**
   * Rebinds every row from stored settings once the download prompt closes.
   */
  private void onDialogDismissed(DialogInterface dialog) { notifyDataSetChanged(); }

  private void tintDialogButtonOnShow(DialogInterface dialog) {
    // -1 is DialogInterface.BUTTON_POSITIVE. Dialog buttons exist only once the dialog is shown,
    // which is why this runs from an OnShowListener.
    TextView btn = activeDialog.getButton(-1);
    if (btn != null) btn.setTextColor(getAccentColor());
  }

  /**
   * Offers the model download: confirming starts it, cancelling dismisses, and closing rebinds the
   * list. The OnShowListener is set on the dialog returned by create() before show(), so the
   * button can be tinted when it exists.
   */
  private void showModelDownloadDialog(ViewHolder holder)
  {
    if ((activeDialog != null) && (activeDialog.isShowing())) {
      activeDialog.dismiss();
    }
    (activeDialog = new StyledDialog.Builder(context)
        .setPendingLevel(settings.getThemeColor())
        .setTitle(2131887157)
        .setMessage(2131887155)
        .setPositiveButton(2131887150, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            SettingsAdapter.this.onModelDownloadConfirmed(holder, dialog, which);
          }
        })
        .setNegativeButton(2131886278, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            SettingsAdapter.this.onModelDownloadCancelled(dialog, which);
          }
          
        })
        .setOverlayDismissListener(new DialogInterface.OnDismissListener()
        {
          public void onDismiss(DialogInterface dialog)
          {
            SettingsAdapter.this.onDialogDismissed(dialog);
          }
        })
        .create())
        .setOnShowListener(new DialogInterface.OnShowListener()
        {
          public void onShow(DialogInterface dialog)
          {
            SettingsAdapter.this.tintDialogButtonOnShow(dialog);
          }
        });
    
    try {
      // A failure to show is swallowed, and the row stays as it was bound.
      activeDialog.show();
    }
    catch (Exception exception) {}
  }
  
  /**
   * 1 maps to one label and any other value to the other, the same pairing that showOnOffDialog
   * uses for its two entries. value must not be null.
   */
  private String getBooleanLabel(Integer value) { return value.equals(1) ? context.getString(2131888658) : context.getString(2131888659); }

  private void onToggleChanged(ViewHolder holder, int pos, ToggleableView toggle, boolean isOn) {
    // Stops a blink started by refresh() before the change is applied.
    holder.mTitleText.clearAnimation();
    int itemId = toItemId(pos);
    
    // Several rows store the inverse of the switch (!isOn), so their switch shows the opposite of
    // the saved flag.
    switch (itemId) {

      case 2131886290:
        if (settings != null) {
          if (!isOn) {
            settings.showError();
          } else {
            settings.clearTemp();
          }
        }
        break;
        
      case 2131887113:
        if (settings != null) {
          settings.setEnabled(isOn);
        }
        break;
        
      case 2131887138:
        // The blur flag goes to the global AppServices instance rather than to the presenter.
        AppServices.getInstance().setBlurringDisabled(isOn);
        try {
          // notifyDataSetChanged throws IllegalStateException while RecyclerView is computing a
          // layout or scrolling. The change is already stored, so the error is only logged; the
          // same pattern repeats below.
          notifyDataSetChanged();
        } catch (IllegalStateException e) {
          e.printStackTrace();
        }
        break;

      case 2131887143:
        settings.setEnabledFlag(isOn);
        try {
          notifyDataSetChanged();
        } catch (IllegalStateException e) {
          e.printStackTrace();
        }
        break;

      case 2131887205:
        // Same path that onDeleteModelConfirmed deletes. getDir creates the private model
        // directory if it is missing.
        String path = context
            .getDir("model", 0).getAbsolutePath()
            + File.separator + "royeqjwdjzudgxpno.pb";
        File model = new File(path);
        
        // Turning the switch off, an existing model file or a running download need no prompt, so
        // the setting is stored at once. Otherwise nothing is stored here. Low heap first shows a
        // warning, whose confirm leads on to the download prompt and whose cancel turns the switch
        // back off. With enough heap the download prompt opens directly.
        if ((!isOn) || (model.exists()) || (EmojiPredictDownloadService.downloading)) {
          if (settings != null) {
            settings.setAutoRefresh(isOn);
          }
        } else if (!Utils.hasEnoughHeap()) {
          if ((activeDialog != null) && (activeDialog.isShowing()))
            activeDialog.dismiss();
          (activeDialog = new StyledDialog.Builder(context)
              .setPendingLevel(settings.getThemeColor())
              .setTitle(2131887203)
              .setMessage(2131887652)
              .setPositiveButton(2131887149, new DialogInterface.OnClickListener()
              {
                public void onClick(DialogInterface dialog, int which)
                {
                  SettingsAdapter.this.onModelPromptConfirmed(holder, dialog, which);
                }
              })
              .setNegativeButton(2131886278, new DialogInterface.OnClickListener()
              {
                public void onClick(DialogInterface dialog, int which)
                {
                  SettingsAdapter.onModelPromptCancelled(holder, dialog, which);
                }
              })
              .create())
          
              .setOnShowListener(new DialogInterface.OnShowListener()
              {
                public void onShow(DialogInterface dialog)
                {
                  SettingsAdapter.this.tintDialogButtonOnShow(dialog);
                }
              });
          try {
            activeDialog.show();
          }
          catch (Exception exception) {}
        } else {
          showModelDownloadDialog(holder);
        }
        break;
        
      case 2131887209:
        if (settings != null) {
          settings.requestPrivacy(!isOn);
          try {
            notifyDataSetChanged();
          } catch (IllegalStateException e) {
            e.printStackTrace();
          }
        }
        break;
        
      case 2131887213:
        settings.setKeepAlive(isOn);
        try {
          notifyDataSetChanged();
        } catch (IllegalStateException e) {
          e.printStackTrace();
        }
        break;
        
      case 2131887375:
        if (settings != null) {
          settings.setAlertsEnabled(!isOn);
          try {
            notifyDataSetChanged();
          } catch (IllegalStateException e) {
            e.printStackTrace();
          }
        }
        break;

      case 2131887645:
        settings.setAutoSave(isOn);
        try {
          notifyDataSetChanged();
        } catch (IllegalStateException e) {
          e.printStackTrace();
        }
        break;

      case 2131888427:
        if (settings != null) {
          settings.setReadReceipts(isOn);
          try {
            notifyDataSetChanged();
          } catch (IllegalStateException e) {
            e.printStackTrace();
          }
        }
        break;
        
      case 2131888454:
        if (settings != null) {
          settings.handlePrivacyCheck(!isOn);
          try {
            notifyDataSetChanged();
          } catch (IllegalStateException e) {
            e.printStackTrace();
          }
        }
        break;

      case 2131888530:
        settings.setCompactMode(isOn);
        try {
          notifyDataSetChanged();
        } catch (IllegalStateException e) {
          e.printStackTrace();
        }
        break;

      case 2131888540:
        settings.showRestartDialog();
        break;

      case 2131888570:
        if (settings != null) {
          // The toggle is stored only when languages are available or a password is set. Otherwise
          // the row does the same as a click on it.
          if ((settings.getAvailableLanguages().size() != 0) || (settings.isPasswordEnabled())) {
            settings.setVibrate(isOn);
          } else {
            settings.hideProgress();
          }
        }
        break;

      case 2131888589:
        if (settings != null) {
          // The current overlay permission is passed along with the toggle state.
          settings.refreshSettings(isOn, android.provider.Settings.canDrawOverlays(context));
        }
        break;

      case 2131888590:
        if (settings != null) {
          settings.setDarkMode(!isOn);
          try {
            notifyDataSetChanged();
          } catch (IllegalStateException e) {
            e.printStackTrace();
          }
        }
        break;

      case 2131888674:
        if (settings != null) {
          settings.setDeliveryReports(isOn);
          try {
            notifyDataSetChanged();
          } catch (IllegalStateException e) {
            e.printStackTrace();
          }
        }
        break;
    }
  }

  private void onModelPromptConfirmed(ViewHolder holder, DialogInterface dialog, int which)
  {
    showModelDownloadDialog(holder);
  }
  
  /**
   * Resets the switch on screen only. Nothing is stored, just as nothing was stored when the
   * prompt opened.
   */
  private static void onModelPromptCancelled(ViewHolder holder, DialogInterface dialog, int which) {
    holder.mSwitch.setOn(false);
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());

    // attachToRoot is false because the RecyclerView adds the view itself. parent is still passed
    // so the layout params are built for it.
    View itemView = inflater.inflate(2131558809, parent, false);

    ViewHolder vh = new ViewHolder(itemView);
    return vh;
  }

  /**
   * Row holder whose SettingsRowView methods set the title, switch and subtitle. It reads and
   * changes adapter state through the static accessors after this class.
   */
  class ViewHolder extends RecyclerView.ViewHolder implements SettingsRowView {
    @BindView(2131362183)
    RelativeLayout mContent;
    @BindView(2131363007)
    ProgressBar mProgressBar;
    @BindView(2131363232)
    CardView mSubtitleCard;
    @BindView(2131363233)
    TextView mSubtitleText;
    @BindView(2131363129)
    LabeledSwitch mSwitch;
    @BindView(2131363359)
    TextView mTitleText;
    @BindView(2131363450)
    RelativeLayout mViewContainer;
    
    public ViewHolder(View itemView) {
      super(itemView);
      // Fills the @BindView fields through the generated SettingsAdapter$ViewHolder_ViewBinding
      // class.
      ButterKnife.bind(this, itemView);
    }

    /**
     * Lets the anonymous animation listener in refresh() reach the adapter.
     */
    final SettingsAdapter getOuterAdapter() {
      return SettingsAdapter.this;
    }

    @Override
    public void setRowIcon(int pos, int textSize) {
      // pos is an adapter position here and is mapped to a title id.
      int itemId = SettingsAdapter.this.toItemId(pos);
      mTitleText.setText(itemId);
      
      // siz, the result of Utils.dpToPx for 8, is the padding unit. With siz 16, the three
      // indented rows get 48 on the left and the two deeper ones 96, both with no top padding,
      // while all other rows get 16 on every side.
      int siz = (int) Utils.dpToPx(mTitleText.getContext(), 
          8.0F);
      
      if ((itemId == 2131887126) || (itemId == 2131888453) || (itemId == 2131888549)) {
        mContent.setPadding(siz * 3, 0, siz, siz);
      } else if ((itemId == 2131888427) || (itemId == 2131888674)) {
        mContent.setPadding(siz * 6, 0, siz, siz);
      } else {
        mContent.setPadding(siz, siz, siz, siz);
      }
      
      // Only the 2131888549 row shows its progress bar. Hiding it on every other row also clears
      // it on recycled holders.
      if (itemId == 2131888549) {
        mProgressBar.setVisibility(View.VISIBLE);
      } else {
        mProgressBar.setVisibility(View.GONE);
      }
      int accent = 2131099811;
      if (itemId == 2131887126) {
        accent = 2131100613;
      }
      mTitleText.setTextColor(SettingsAdapter.getContextOf(SettingsAdapter.this).getResources().getColor(accent));
      
      Resources res = SettingsAdapter.getContextOf(SettingsAdapter.this).getResources();
      // textSize 0..3 selects a dimension in pixels (unit 0 is TypedValue.COMPLEX_UNIT_PX). Any
      // other value leaves the title size as the recycled holder last had it.
      switch (textSize) {
      case 1: 
        int keyPadding = res.getDimensionPixelSize(2131166813);
        mTitleText.setTextSize(0, keyPadding);
        break;
      case 0: 
        int defaultPadding = res.getDimensionPixelSize(2131166816);
        mTitleText.setTextSize(0, defaultPadding);
        break;
      case 2: 
        int valuePadding = res.getDimensionPixelSize(2131166815);
        mTitleText.setTextSize(0, valuePadding);
        break;
      case 3: 
        int extraPadding = res.getDimensionPixelSize(2131166814);
        mTitleText.setTextSize(0, extraPadding);
      }
      
    }


    @Override
    public void setChecked(int pos, boolean isChecked) {
      int itemId = SettingsAdapter.this.toItemId(pos);
      // The rows listed here act on click or open a dialog, so they show no switch.
      mSwitch.setVisibility((itemId == 2131886293) || (itemId == 2131887126) || (itemId == 2131888453) || (itemId == 2131888549) || (itemId == 2131887123) || (itemId == 2131888547) || (itemId == 2131888545) || (itemId == 2131887204) || (itemId == 2131887840) || (itemId == 2131888649) || (itemId == 2131886312) || (itemId == 2131887118) || (itemId == 2131888540) || (itemId == 2131886249) ? View.GONE : View.VISIBLE);
      mSwitch.setColorOn(SettingsAdapter.accentColorOf(SettingsAdapter.this));
      // Enabled is reset on every bind, so a switch that was disabled earlier on a recycled holder
      // comes back.
      mSwitch.setEnabled(true);
      mSwitch.setOn(isChecked);
      
      // While a download runs, the model switch is forced on and disabled, whatever isChecked
      // says.
      if ((SettingsAdapter.isDownloadBlocked(SettingsAdapter.this)) && (itemId == 2131887205)) {
        mSwitch.setOn(true);
        mSwitch.setEnabled(false);
      }
    }

    @Override
    public void setRowVisibility(int pos, int textSize) {
      // -1 means no text-size update. Any other level is saved in textSizeLevel for the dialogs,
      // and the subtitle size follows it. pos is matched against title ids throughout, so callers
      // pass an item id here rather than a position.
      if (textSize != -1)
      {

        SettingsAdapter.setTextSizeLevel(SettingsAdapter.this, textSize);
        Resources res = SettingsAdapter.getContextOf(SettingsAdapter.this).getResources();
        switch (textSize) {
        case 1: 
          int keyPadding = res.getDimensionPixelSize(2131166735);
          mSubtitleText.setTextSize(0, keyPadding);
          // Only the text-size row also gets the level's name, using the same strings in the same
          // order as its dialog entries.
          if (pos == 2131888649)
            mSubtitleText.setText(2131887820);
          break;
        case 0: 
          int defaultPadding = res.getDimensionPixelSize(2131166738);
          mSubtitleText.setTextSize(0, defaultPadding);
          if (pos == 2131888649)
            mSubtitleText.setText(2131888588);
          break;
        case 2: 
          int valuePadding = res.getDimensionPixelSize(2131166737);
          mSubtitleText.setTextSize(0, valuePadding);
          if (pos == 2131888649)
            mSubtitleText.setText(2131887708);
          break;
        case 3: 
          int extraPadding = res.getDimensionPixelSize(2131166736);
          mSubtitleText.setTextSize(0, extraPadding);
          if (pos == 2131888649)
            mSubtitleText.setText(2131887631);
        }
      }
      int mode;
      switch (pos) {
      case 2131886312: 
        mSubtitleCard.setVisibility(View.VISIBLE);
        mSubtitleText.setText(SettingsAdapter.getSettingsOf(SettingsAdapter.this).getSignature());
        return;
      case 2131887113: 
        mode = SettingsAdapter.getSettingsOf(SettingsAdapter.this).getValue();
        // -1 falls back to ThemeHelper's mode, and to 1 if that is also -1. So -1 and -1 give mode
        // 1 and label 2131887681. Modes other than 1, 2 and 3 keep the previous text.
        if (mode == -1) {
          if (ThemeHelper.getThemeMode() == -1) {
            mode = 1;
          }
          else {
            mode = ThemeHelper.getThemeMode();
          }
        }
        mSubtitleCard.setVisibility(View.VISIBLE);
        if ((mode == 1) || (mode == 2)) {
          mSubtitleText.setText(2131887681);
        } else if (mode == 3) {
          mSubtitleText.setText(2131886235);
        }
        return;
      case 2131887118: 
        // Below API 26 the stored ringtone name is shown, and a null name keeps the old text. From
        // API 26 on the card is hidden.
        if (Build.VERSION.SDK_INT < 26) {
          mSubtitleCard.setVisibility(View.VISIBLE);
          String ringtone = SettingsAdapter.getSettingsOf(SettingsAdapter.this).getRingtone();
          if (ringtone != null) {
            mSubtitleText.setText(ringtone);
          }
          return;
        }
        
        mSubtitleCard.setVisibility(View.GONE);
        return;
      case 2131887123: 
        mSubtitleCard.setVisibility(View.VISIBLE);
        // Shows the label for the stored value. An unknown value is reset to 0 inside
        // getOptionLabel.
        mSubtitleText.setText(SettingsAdapter.optionLabelOf(SettingsAdapter.this, SettingsAdapter.getSettingsOf(SettingsAdapter.this).getSnoozeMinutes()));
        return;
      case 2131887204: 
        mSubtitleCard.setVisibility(View.VISIBLE);
        // "joypixels_emoji" gets one label, and any other value, null included, gets the other.
        if ("joypixels_emoji".equals(SettingsAdapter.getSettingsOf(SettingsAdapter.this).getCountryCode())) {
          mSubtitleText.setText(2131887595);
        } else {
          mSubtitleText.setText(2131887360);
        }
        break;
      case 2131887209: 
        mSubtitleCard.setVisibility(View.VISIBLE);
        mSubtitleText.setText(2131887210);
        int firstColor = 2131099801;
        if (ColorUtils.isDarkColor(SettingsAdapter.getSettingsOf(SettingsAdapter.this).getThemeColor())) {
          firstColor = 2131099807;
        }
        mSubtitleText.setTextColor(SettingsAdapter.getContextOf(SettingsAdapter.this).getResources().getColor(firstColor));
        return;
      case 2131887840: 
        mSubtitleCard.setVisibility(View.VISIBLE);
        mode = SettingsAdapter.getSettingsOf(SettingsAdapter.this).getMode();
        // Same order as the mode dialog's entries. Any other mode keeps the old text.
        switch (mode) {
        case 0: 
          mSubtitleText.setText(2131888568);
          return;
        case 1: 
          mSubtitleText.setText(2131888569);
          return;
        case 2: 
          mSubtitleText.setText(2131887382);
          return;
        }
        return;
      case 2131888540: 
        mSubtitleCard.setVisibility(View.VISIBLE);
        // The premium state is checked before the permission.
        if (SettingsAdapter.getSettingsOf(SettingsAdapter.this).isPremiumActive()) {
          mSubtitleText.setText(2131886262);
        } else if (SettingsAdapter.getSettingsOf(SettingsAdapter.this).isPermissionGranted(SettingsAdapter.getContextOf(SettingsAdapter.this))) {
          mSubtitleText.setText(2131886260);
        } else {
          mSubtitleText.setText(2131886261);
        }
        break;
      case 2131888545: 
        mSubtitleCard.setVisibility(View.VISIBLE);
        String lang = SettingsAdapter.getSettingsOf(SettingsAdapter.this).getThemeName();
        // A null theme name keeps the old text. findLabelFor may still return null for a name that
        // is not in getItems().
        if (lang != null) mSubtitleText.setText(SettingsAdapter.getSubtitleForLabel(SettingsAdapter.this, lang));
        break;
      case 2131888547: 
        mSubtitleCard.setVisibility(View.VISIBLE);
        Integer messageLimit = SettingsAdapter.getSettingsOf(SettingsAdapter.this).getMessageLimit();
        mSubtitleText.setText(SettingsAdapter.booleanLabelOf(SettingsAdapter.this, messageLimit));
        break;
      case 2131888570: 
        mSubtitleCard.setVisibility(View.VISIBLE);
        String langName = SettingsAdapter.getSettingsOf(SettingsAdapter.this).getLanguageTag();
        // Blank or null tags show a fixed string.
        if (Utils.isNullOrBlank(langName)) {
          mSubtitleText.setText(2131886179);
        } else {
          langName = langName.trim();
          // Dashes, dash-like marks, '_', '~', '#', '*' and spaces before the first letter are
          // dropped, and then only the first line is kept. So " - Hello" followed by a line break
          // and "World" becomes "Hello". The second pattern needs at least one character after the
          // line break.
          langName = langName.replaceAll("^[\\-\u2013\u2014_~#*\\s]+([A-Za-z])", "$1");
          langName = langName.replaceAll("^([^\\n]+)\\n[\\w\\W]+", "$1");
          mSubtitleText.setText(langName.trim());
        }
        break;
      case 2131888590: 
        // The subtitle appears only when the language is not supported.
        if (!Utils.isLanguageSupported()) {
          mSubtitleCard.setVisibility(View.VISIBLE);
          mSubtitleText.setText(2131887215);
        } else {
          mSubtitleCard.setVisibility(View.GONE);
        }
        break;
      case 2131888649: 
        mSubtitleCard.setVisibility(View.VISIBLE);
        break;
      
      default: 
        // Rows without a subtitle hide the card, so recycled holders do not show a stale one.
        mSubtitleCard.setVisibility(View.GONE);
      }
    }

    @Override
    public void refresh()
    {
      // The title takes the accent color, then blinks from 0.5 to full alpha in 200 ms passes
      // after a 20 ms offset. Passes alternate direction and repeat 4 times, five passes in all.
      // At the end the title takes a fixed resource color.
      mTitleText.setTextColor(SettingsAdapter.accentColorOf(SettingsAdapter.this));
      Animation blink = new AlphaAnimation(0.5F, 1.0F);
      blink.setDuration(200L);
      blink.setStartOffset(20L);
      blink.setRepeatMode(Animation.REVERSE);
      blink.setRepeatCount(4);
      mTitleText.startAnimation(blink);
      blink.setAnimationListener(new Animation.AnimationListener()
      {
        public void onAnimationStart(Animation animation) {}
        
        public void onAnimationRepeat(Animation animation) {}
        
        public void onAnimationEnd(Animation animation)
        {
          mTitleText.setTextColor(ContextCompat.getColor(SettingsAdapter.getContextOf(getOuterAdapter()), 2131099807));
        }
        
      });
    }
    

    @Override
    public void setClickable(boolean clickable) {
      // true sets a fixed color constant for the on state. false sets the same resource color that
      // getAccentColor falls back to.
      if (clickable) {
        mSwitch.setColorOn(-7829368);
      } else {
        mSwitch.setColorOn(ContextCompat.getColor(mSwitch.getContext(), 2131099775));
      }
    }
  }


  /**
   * Static accessors through which ViewHolder reads and changes the adapter's private state.
   */
  static boolean isDownloadBlocked(SettingsAdapter m) { return m.downloadBlocked; }

  static Context getContextOf(SettingsAdapter m) { return m.context; }

  static SettingsPresenter getSettingsOf(SettingsAdapter m) { return m.settings; }

  static void setTextSizeLevel(SettingsAdapter m, int level) { m.textSizeLevel = level; }

  static int accentColorOf(SettingsAdapter m) { return m.getAccentColor(); }

  static String getSubtitleForLabel(SettingsAdapter m, String label) { return m.findLabelFor(label); }

  static String optionLabelOf(SettingsAdapter m, int opt) { return m.getOptionLabel(opt); }

  static String booleanLabelOf(SettingsAdapter m, Integer val) { return m.getBooleanLabel(val); }

  private void showLanguageDialog(final int pos) {
    List<Pair<String, String>> items = getItems();
    List<String> labelList = new ArrayList();
    String selectedTheme = settings.getThemeName();
    String onLabel = context.getString(2131887605);
    String offLabel = context.getString(2131887606);
    String systemLangKey = context.getString(2131887603);
    int checkedIndex = 0;
    
    // Labels are "KEY - name" with the key upper-cased, and the current name must not be null. The
    // checked entry is the one whose key equals the current name. Of the two entries sharing the
    // system key, the on entry is checked with limit 0 and the off entry with limit 1. No match
    // leaves index 0, and a later match replaces an earlier one.
    for (Pair<String, String> item : items) {
      String fullText = ((String)item.first).toUpperCase() + " - " + (String)item.second;
      labelList.add(fullText);
      if (selectedTheme.equals(item.first))
      {
        if (((String)item.first).equals(systemLangKey)) {
          if (((String)item.second).equals(onLabel) && settings.getMessageLimit() == 0) {
            checkedIndex = labelList.size() - 1;
          } else if (((String)item.second).equals(offLabel) && settings.getMessageLimit() == 1) {
            checkedIndex = labelList.size() - 1;
          }
        } else {
          checkedIndex = labelList.size() - 1;
        }
      }
    }
    
    // Labels follow getItems() order, which onOptionPicked relies on to turn the chosen index back
    // into a pair.
    String[] labels = (String[])labelList.toArray(new String[0]);
    showOptionsDialog(labels, toItemId(pos), checkedIndex);
  }
  
  private void showOnOffDialog(int pos) {
    // The stored limit doubles as the checked index: 0 checks the first entry and 1 the second.
    int currentSetting = settings.getMessageLimit();
    List<String> optionsList = new ArrayList();
    optionsList.add(context.getString(2131888659));
    optionsList.add(context.getString(2131888658));
    String[] labels = (String[])optionsList.toArray(new String[0]);
    showOptionsDialog(labels, toItemId(pos), currentSetting);
  }
  
  private List<Pair<Integer, String>> buildOptionList() {
    List<Pair<Integer, String>> ret = new ArrayList();
    Context ctx = context;
    
    // Values 0, 1, 2, 3, 4, 5 and 10, each paired with a label. Index and value differ only for
    // the last entry, where index 6 holds 10.
    ret.add(new Pair(Integer.valueOf(0), ctx.getString(2131887797)));
    
    ret.add(new Pair(Integer.valueOf(1), String.format(ctx.getString(2131888512), new Object[] { Integer.valueOf(1) })));
    
    // getIdentifier returns 0 when the named string is missing. The regular labels are then used
    // for 2 to 4, even for the matching theme name.
    int identifier = ctx.getResources().getIdentifier("seconds_2_to_4_ru", "string", ctx.getPackageName());
    if ((ctx.getString(2131887627).equals(settings.getThemeName())) && (identifier != 0))
    {
      ret.add(new Pair(Integer.valueOf(2), String.format(ctx.getString(identifier), new Object[] { Integer.valueOf(2) })));
      ret.add(new Pair(Integer.valueOf(3), String.format(ctx.getString(identifier), new Object[] { Integer.valueOf(3) })));
      ret.add(new Pair(Integer.valueOf(4), String.format(ctx.getString(identifier), new Object[] { Integer.valueOf(4) })));
    } else {
      ret.add(new Pair(Integer.valueOf(2), 
        String.format(ctx.getString(2131888514), new Object[] { Integer.valueOf(2) })));
      ret.add(new Pair(Integer.valueOf(3), 
        String.format(ctx.getString(2131888514), new Object[] { Integer.valueOf(3) })));
      ret.add(new Pair(Integer.valueOf(4), 
        String.format(ctx.getString(2131888514), new Object[] { Integer.valueOf(4) })));
    }
    ret.add(new Pair(Integer.valueOf(5), 
      String.format(ctx.getString(2131888514), new Object[] { Integer.valueOf(5) })));
    
    ret.add(new Pair(Integer.valueOf(10), 
      String.format(ctx.getString(2131888514), new Object[] { Integer.valueOf(10) })));
    return ret;
  }
  
  private String getOptionLabel(int pos) {
    List<Pair<Integer, String>> list = buildOptionList();
    // Linear search by value. An unknown stored value, such as 7, is reset to 0 through
    // setFontIndex, and the first label is returned.
    for (Pair<Integer, String> option : list) {
      if (((Integer)option.first).intValue() == pos) {
        return (String)option.second;
      }
    }
    settings.setFontIndex(0);
    return (String)((Pair)list.get(0)).second;
  }
  
  /**
   * vals are the entries, pos is the row's title id (also used as the dialog title) and index is
   * the checked entry. Only the rows 2131888547 and 2131888545 get a negative button.
   */
  private void showOptionsDialog(String[] vals, int pos, int index)
  {
    if ((activeDialog != null) && (activeDialog.isShowing())) {
      activeDialog.dismiss();
    }
    StyledDialog.Builder builder = new StyledDialog.Builder(context)
      .setPendingLevel(settings.getThemeColor());
    builder.setTitle(pos);
    if ((pos == 2131888547) || (pos == 2131888545)) {
      builder.setNegativeButton(2131886139, new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          SettingsAdapter.this.dismissDialogOnly(dialog, which);
        }
        
      });
    }
    builder.setInitialSelection(textSizeLevel);
    builder.setItemsFromArray(vals, index, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface d, int chosen)
      {
        // index is captured as the current value, so picking the already checked entry changes
        // nothing.
        SettingsAdapter.this.onOptionPicked(index, pos, d, chosen);
      }
    });
    try {
      activeDialog = builder.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  private void onOptionPicked(int current, int pos, DialogInterface d, int selected)
  {
    if ((activeDialog != null) && (activeDialog.isShowing())) {
      activeDialog.dismiss();
    }
    // Reselecting the current entry stores nothing and skips the rebind.
    if (current == selected) return;
    if (pos == 2131888649) {
      settings.setTextSize(selected);
    } else if (pos == 2131886312) {
      settings.setBadgeCount(selected);
    } else if (pos == 2131887840) {
      settings.setRetryCount(selected);
    } else if (pos == 2131888547) {
      settings.setSortOrder(selected);
    } else if (pos == 2131888545) {
      // getItems() is rebuilt and sorted the same way as for the labels, so selected picks the
      // pair that was shown. The system key's off label sets sort order 1, its on label 0, and any
      // other language 0, before the index itself is stored.
      Pair<String, String> selectedLang = (Pair)getItems().get(selected);
      if (((String)selectedLang.first).equals(context.getString(2131887603))) {
        if (((String)selectedLang.second).equals(context.getString(2131887606))) {
          settings.setSortOrder(1);
        } else if (((String)selectedLang.second).equals(context.getString(2131887605))) {
          settings.setSortOrder(0);
        }
      } else {
        settings.setSortOrder(0);
      }
      
      settings.selectItem(selected);
    } else if (pos == 2131887123) {
      List<Pair<Integer, String>> options = buildOptionList();
      // Stores the option's value, not its index, so picking index 6 stores 10.
      settings.setFontIndex(((Integer)((Pair)options.get(selected)).first).intValue());
    }
    if (pos != 2131888545)
    {
      try {
        notifyDataSetChanged();
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
    }
  }
  
  private void dismissDialog(View v2) {
    if ((activeDialog != null) && (activeDialog.isShowing())) {
      activeDialog.dismiss();
    }
  }
  
  private void onEmojiSourceChanged(RadioGroup g, int id) {
    String chosen;
    // Radio id 2131363020 gives "google_emoji" and any other id "joypixels_emoji". The choice is
    // stored, the dialog closed and the rows rebound.
    if (id == 2131363020) {
      chosen = "google_emoji";
    } else {
      chosen = "joypixels_emoji";
    }
    settings.setDisplayName(chosen);
    if ((activeDialog != null) && (activeDialog.isShowing())) {
      activeDialog.dismiss();
    }
    notifyDataSetChanged(); }
  
  private void dismissDialogOnly(DialogInterface dialog, int which) {
    if ((activeDialog != null) && (activeDialog.isShowing())) {
      activeDialog.dismiss();
    }
  }
  
  private void showEmojiSourceDialog(String currentSource) {
    if ((activeDialog != null) && (activeDialog.isShowing())) {
      activeDialog.dismiss();
    }
    StyledDialog.Builder builder = new StyledDialog.Builder(context)
      .setPendingLevel(settings.getThemeColor());
    LayoutInflater inflater = LayoutInflater.from(context);
    View v2 = inflater.inflate(2131558667, null);
    // This view inside the layout closes the dialog without storing anything.
    v2.findViewById(2131362095).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v2)
      {
        SettingsAdapter.this.dismissDialog(v2);
      }
    });
    RadioGroup g = (RadioGroup)v2.findViewById(2131363023);
    RadioButton google = (RadioButton)g.findViewById(2131363020);
    RadioButton joypixels = (RadioButton)g.findViewById(2131363021);
    // "google_emoji" checks the first button, and anything else, null included, checks the second.
    // This runs before the change listener is attached, so presetting the check stores nothing.
    if ("google_emoji".equals(currentSource)) {
      google.setChecked(true);
    } else {
      joypixels.setChecked(true);
    }
    google.setCompoundDrawableTintList(ColorStateList.valueOf(getAccentColor()));
    joypixels.setCompoundDrawableTintList(ColorStateList.valueOf(getAccentColor()));
    g.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
    {
      public void onCheckedChanged(RadioGroup g, int id)
      {
        SettingsAdapter.this.onEmojiSourceChanged(g, id);
      }
    });
    builder.setView(v2);
    try {
      activeDialog = builder.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  private int indexOfOption(int pos) {
    List<Pair<Integer, String>> list = buildOptionList();
    // Position of the value in buildOptionList(). An unknown value resets the stored setting to 0
    // and checks index 0.
    for (int i = 0; i < list.size(); i++) {
      if (((Integer)((Pair)list.get(i)).first).intValue() == pos) {
        return i;
      }
    }
    settings.setFontIndex(0);
    return 0;
  }
  
  private static int compareLanguages(String systemLangKey, String offLabel, String onLabel, String deviceLang, Pair<String, String> lang1, Pair<String, String> lang2) {
    // Between two system-key entries, off before on returns -1, and every other combination
    // returns 1.
    if ((((String)lang1.first).equals(systemLangKey)) && (((String)lang2.first).equals(systemLangKey))) {
      if ((((String)lang1.second).equals(offLabel)) && (((String)lang2.second).equals(onLabel))) {
        return -1;
      }
      return 1;
    }
    // Otherwise an entry keyed with the device language sorts first, so with device language "de"
    // a key "de" precedes "en". The rest sort by key with String.compareTo.
    if (((String)lang1.first).equals(deviceLang)) {
      return -1;
    }
    if (((String)lang2.first).equals(deviceLang)) {
      return 1;
    }
    return ((String)lang1.first).compareTo((String)lang2.first);
  }
  

  private void onDeleteModelConfirmed(DialogInterface dialog, int which)
  {
    // Same file that the model toggle checks. The setting is switched off and the rows rebound
    // whether or not a file was there.
    String modelPath = context
      .getDir("model", 0).getAbsolutePath() + File.separator + "royeqjwdjzudgxpno.pb";
    File f2 = new File(modelPath);
    if (f2.exists())
      f2.delete();
    settings.setAutoRefresh(false);
    try
    {
      notifyDataSetChanged();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }
    // The cache is cleared last, after the rows already show the setting off.
    settings.clearCache();
  }
  
  @Override
  public List<Pair<String, String>> getItems() {
    List<Pair<String, String>> items = new ArrayList();
    Context ctx = context;
    // Seventeen pairs of key and display label. The first two share the system key, one with the
    // off label and one with the on label.
    items.add(new Pair(ctx.getString(2131887603), ctx.getString(2131887606)));
    items.add(new Pair(ctx.getString(2131887603), ctx.getString(2131887605)));
    items.add(new Pair(ctx.getString(2131887597), ctx.getString(2131887598)));
    items.add(new Pair(ctx.getString(2131887599), ctx.getString(2131887600)));
    items.add(new Pair(ctx.getString(2131887607), ctx.getString(2131887608)));
    
    items.add(new Pair(ctx.getString(2131887609), ctx.getString(2131887610)));
    
    items.add(new Pair(ctx.getString(2131887611), ctx.getString(2131887612)));
    items.add(new Pair(ctx.getString(2131887601), ctx.getString(2131887602)));
    items.add(new Pair(ctx.getString(2131887613), ctx.getString(2131887614)));
    items.add(new Pair(ctx.getString(2131887615), ctx.getString(2131887616)));
    items.add(new Pair(ctx.getString(2131887617), ctx.getString(2131887618)));
    items.add(new Pair(ctx.getString(2131887619), ctx.getString(2131887620)));
    items.add(new Pair(ctx.getString(2131887621), ctx.getString(2131887622)));
    items.add(new Pair(ctx.getString(2131887625), ctx.getString(2131887626)));
    items.add(new Pair(ctx.getString(2131887623), ctx.getString(2131887624)));
    items.add(new Pair(ctx.getString(2131887627), ctx.getString(2131887628)));
    items.add(new Pair(ctx.getString(2131887629), ctx.getString(2131887630)));
    // The device language comes from the system configuration rather than the app's, and
    // compareLanguages moves it to the front.
    String deviceLang = Resources.getSystem().getConfiguration().locale.getLanguage();
    String offLabel = context.getString(2131887606);
    String onLabel = context.getString(2131887605);
    String systemLangKey = context.getString(2131887603);
    
    // Sorted in place on every call. Callers rely on the same input giving the same order.
    Utils.sortListWith(items, new Comparator<Pair<String, String>>() {
      public int compare(Pair<String, String> lang1, Pair<String, String> lang2) { return SettingsAdapter.compareLanguages(systemLangKey, offLabel, onLabel, deviceLang, lang1, lang2); }
      
    });
    return items;
  }
  
  @Override
  public void onDownloadFinished(boolean finished) {
    downloadBlocked = EmojiPredictDownloadService.downloading;
    notifyDataSetChanged();
  }
  
  private static int[] buildItemIds() {
    List<Integer> list = new ArrayList();
    // Platform, retry and flag checks run on every call, so the list can change between calls.
    if (ColorUtils.supportsBlur()) {
      list.add(Integer.valueOf(2131887138));
    }
    if (RetryLogManager.getInstance().hasPendingRetry()) {
      list.add(Integer.valueOf(2131887143));
    }
    list.add(Integer.valueOf(2131887213));
    list.add(Integer.valueOf(2131887209));
    list.add(Integer.valueOf(2131887205));
    list.add(Integer.valueOf(2131887126));
    list.add(Integer.valueOf(2131888590));
    list.add(Integer.valueOf(2131886290));
    list.add(Integer.valueOf(2131887375));
    list.add(Integer.valueOf(2131887113));
    if (Utils.isFlagEnabled()) {
      list.add(Integer.valueOf(2131888570));
      list.add(Integer.valueOf(2131887123));
      list.add(Integer.valueOf(2131888530));
      list.add(Integer.valueOf(2131887645));
    }
    list.add(Integer.valueOf(2131888649));
    list.add(Integer.valueOf(2131887204));
    list.add(Integer.valueOf(2131886293));
    if (Utils.isFlagEnabled()) {
      list.add(Integer.valueOf(2131888547));
      list.add(Integer.valueOf(2131888545));
    }
    list.add(Integer.valueOf(2131886312));
    list.add(Integer.valueOf(2131886249));
    list.add(Integer.valueOf(2131887118));
    list.add(Integer.valueOf(2131887840));
    if (Utils.isAndroid11OrHigher()) {
      list.add(Integer.valueOf(2131888540));
    }
    list.add(Integer.valueOf(2131888589));
    list.add(Integer.valueOf(2131888454));
    list.add(Integer.valueOf(2131888549));
    list.add(Integer.valueOf(2131888453));
    list.add(Integer.valueOf(2131888427));
    list.add(Integer.valueOf(2131888674));
    int[] lst = new int[list.size()];
    // Copies the list into an int array. i starts at -1 and every access uses i + 1, so indices 0
    // to size-1 are filled.
    for (int i = -1; i + 1 < list.size(); i++) {
      lst[(i + 1)] = ((Integer)list.get(i + 1)).intValue();
    }
    return lst;
  }
  

  private String findLabelFor(String currentLang)
  {
    List<Pair<String, String>> items = getItems();
    String systemLangKey = context.getString(2131887603);
    String onLabel = context.getString(2131887605);
    String offLabel = context.getString(2131887606);
    // The system key maps to the off label when the limit is 1 and to the on label otherwise.
    if (currentLang.equals(systemLangKey))
      return settings.getMessageLimit() == 1 ? offLabel : onLabel;
    // Other keys return their label from getItems(), or null when no pair matches.
    for (Pair<String, String> item : items) {
      if (((String)item.first).equals(currentLang)) {
        return (String)item.second;
      }
    }
    return null;
  }
}
