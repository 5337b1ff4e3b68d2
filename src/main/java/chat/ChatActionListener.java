package chat;

/**
 * What a feedback screen's presenter hands its host for the actions taken in the screen. The
 * presenters in this app hand none (see ui.base.Presenter.getPresenter).
 */
public interface ChatActionListener {
}
