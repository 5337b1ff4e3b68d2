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
  public void E2(Bundle bundle) {
    // announcementData is only filled when the host is AnnouncementActivity; it is set before
    // super.E2 so it is already there during that call.
    if (Y0() instanceof AnnouncementActivity) {
      announcementData = ((AnnouncementActivity) Y0()).getAnnouncementData();
    }
    super.E2(bundle);
  }

  @Override
  public void J2() {
    rootLayout = null;
    // clear runs here and restore runs in b3 after super, so the two calls stay paired.
    AnnouncementUtils.clear();
    super.J2();
  }

  @Override
  public void b3() {
    super.b3();
    AnnouncementUtils.restore();
  }

  @Override
  protected void initViews(View view, Bundle bundle) {
    if (Y0() instanceof AnnouncementActivity) {
      ((AnnouncementActivity) Y0()).updateVisibility(false);
    }
  }
}
