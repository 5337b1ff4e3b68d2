/*
 * Single-method callback receiving body text when a failure is reported.
 */
package callbacks;

public interface ErrorListener {
    void onFailure(String bodyText);
}
