/*
 * Callback surface a host implements to receive one value, two values, a message or an empty
 * result.
 */
package app.reporting;

import ui.base.Host;

public interface ResultListener extends Host {

    void onSingleValue(String label, String value, String date);

    void onDualValues(String label, String value1, String value2, String date);

    void onMessage(String message);

    void onEmpty();

}
