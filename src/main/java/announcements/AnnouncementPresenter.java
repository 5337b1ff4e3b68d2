package announcements;

import ui.base.Host;
import ui.base.WeakHostPresenter;

/**
 * The presenter of an announcement screen; it holds its screen weakly.
 */
public class AnnouncementPresenter extends WeakHostPresenter {

    public AnnouncementPresenter(Host host) {
        super(host);
    }
}
