/*
 * Declares two hooks that receive the Survey when it is shown or dismissed.
 */
package survey2;

import model.Survey;

public interface SurveyCallback {
    void onSurveyShown(Survey survey);

    void onSurveyDismissed(Survey survey);
}
