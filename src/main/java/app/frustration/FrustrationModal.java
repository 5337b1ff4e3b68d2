/*
 * A Host that can additionally dismiss its modal.
 */
package app.frustration;

import ui.base.Host;

public interface FrustrationModal extends Host {

    void dismissModal();

}
