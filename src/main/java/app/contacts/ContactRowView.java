/*
 * Row operations bindContact uses to fill one contact row: name, subtitle, avatar, selected marker
 * and draft indicator.
 */
package app.contacts;

import com.prirara.chat.sms.domain.entities.models.ContactModel;

public interface ContactRowView {

  void setDisplayName(String name);
  void setContactInfo(ContactModel contact);

  void hideSubtitle();

  void setAvatar(String photoUri, String letter, int color);

  void showSelected();

  void hideAvatar();

  void hideSelected();

  void setDraftVisible(boolean visible);

}
