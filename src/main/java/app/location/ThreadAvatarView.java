/*
 * Extends the contact avatar interface with per-row thread decorations: group icon, online dot,
 * badges, flag, selection, network type and call button. It also adds clearing, hiding and
 * refreshing the avatar.
 */
package app.location;

import com.prirara.chat.sms.domain.entities.NetworkConfig;

/**
 * Sub-interface for thread avatar display (badges, online status, network).
 */
public interface ThreadAvatarView extends ContactAvatarView {
    void hideGroupIcon();
    void setThreadAvatar(long threadId, String displayName, int color);
    void setFlagged(boolean flagged);
    void setNetworkType(NetworkConfig.NetworkType networkType);
    void hideOnlineDot();
    void showOnlineDot();
    void showGroupIcon();
    void refreshAvatar();
    void setSelected(boolean selected);
    void clearAvatar();
    void setBadgeCount(int count);
    void hideBadge();
    void hideAvatar();
    void showPlaceholder();
    void hideMissedBadge();
    void showMissedBadge();
    void showCallButton();
}
