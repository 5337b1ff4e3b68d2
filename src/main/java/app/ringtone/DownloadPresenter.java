/*
 * Refreshable presenter that supplies an item list and hears when a download starts and ends.
 */
package app.ringtone;

import java.util.List;

import app.ads.Refreshable;

public interface DownloadPresenter extends Refreshable {

    List getItems();

    void onDownloadFinished(boolean success);

    void onDownloadStarted();
}
