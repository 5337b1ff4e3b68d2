/*
 * Refreshable callback told that a tile changed, together with a message.
 */
package app.chat.thread;

import app.ads.Refreshable;

import com.prirara.chat.sms.domain.entities.TileModel;

import messaging.model.Message2;

public interface TileActionListener extends Refreshable {
    void onTileChanged(final TileModel tile, final Message2 message);
}
