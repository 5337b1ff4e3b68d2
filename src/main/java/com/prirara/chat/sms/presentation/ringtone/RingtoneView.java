/*
 * Calls RingtonePresenter makes into its screen: refresh the list, close with a name, check an
 * entry.
 */
package com.prirara.chat.sms.presentation.ringtone;

import com.prirara.chat.sms.presentation.core.BaseActivityView;

interface RingtoneView extends BaseActivityView {
    void refreshList();

    void closeWithResult(String ringtoneName);

    void highlightItem(int selectedIndex);
}
