package survey.listeners;

import model.Question;

/**
 * Hears of the answer given to a survey question.
 */
public interface RatingListener {
    void onAnswerSelected(Question question);
}
