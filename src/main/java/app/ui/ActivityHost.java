/*
 * Declares what a hosting screen exposes: its Activity, progress and loading state, dialog,
 * keyboard, refresh, visibility, scrolling and item actions.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import image.ItemViewModel;

public interface ActivityHost {
    Activity getActivity();

    void setProgress(int value);

    void dismissDialog();
    void showLoading();
    void hideKeyboard();
    void refresh();
    void setVisibility(int viewStatus);
    void scrollToPosition(int position, int totalSize);
    void onItemAction(ItemViewModel viewModel, View itemAnchor);
}
