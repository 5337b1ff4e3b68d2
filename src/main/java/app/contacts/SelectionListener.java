package app.contacts;

import app.ads.Refreshable;

/**
 * Extends Refreshable so the presenter can call refresh once a search or unblock finishes.
 */
public interface SelectionListener extends Refreshable {

  /** Çoklu seçimde bir kişinin seçimi değiştiğinde çağrılır — pozisyonu doğrudan alır */
  void onItemToggled(int position);
}
