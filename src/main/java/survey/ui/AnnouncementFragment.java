package survey.ui;

import helpers.AnnouncementUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.instabug.survey.announcements.ui.activity.AnnouncementActivity;

import announcements.AnnouncementData;
import announcements.AnnouncementPresenter;

import ui.base.HostFragment;

public abstract class AnnouncementFragment extends HostFragment {
  protected RelativeLayout rootLayout;
  protected AnnouncementPresenter presenter2;
  protected AnnouncementData announcementData;

  @Override
  public void onCreate(Bundle bundle) {
    // announcementData is only filled when the host is AnnouncementActivity; it is set before
    // super.onCreate so it is already there during that call.
    if (getActivity() instanceof AnnouncementActivity) {
      announcementData = ((AnnouncementActivity) getActivity()).getAnnouncementData();
    }
    super.onCreate(bundle);
  }

  @Override
  public void onDestroy() {
    rootLayout = null;
    // clear runs here and restore runs in onStart after super, so the two calls stay paired.
    AnnouncementUtils.clear();
    super.onDestroy();
  }

  @Override
  public void onStart() {
    super.onStart();
    AnnouncementUtils.restore();
  }

  @Override
  protected void initViews(View view, Bundle bundle) {
    if (getActivity() instanceof AnnouncementActivity) {
      ((AnnouncementActivity) getActivity()).updateVisibility(false);
    }
  }
}
