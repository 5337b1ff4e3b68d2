/*
 * Adds a loading state and index-based page and question display to Host.
 */
package survey2;

import ui.base.Host;

public interface SurveyPageView extends Host {
    void setLoading(boolean isLoading);
    void showPage(int pageIndex);
    void showQuestion(int questionIndex);
}
