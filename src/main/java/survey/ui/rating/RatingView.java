package survey.ui.rating;

import model.Survey;

/**
 * A screen that shows surveys: with the rating screen, or as a plain survey.
 */
public interface RatingView {
    void showRatingSurvey(Survey survey);

    void displaySurvey(Survey survey);
}
