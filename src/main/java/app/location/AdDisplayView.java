package app.location;

import com.prirara.chat.sms.domain.entities.persistance.AdEntry;

/**
 * Conversation list view that can also display ads.
 */
public interface AdDisplayView extends ConversationListView {
    /**
     * Adds ad rows on top of the per-index list operations it inherits.
     */
    void showAd(AdEntry adEntry);
    int getAdCount();
}
