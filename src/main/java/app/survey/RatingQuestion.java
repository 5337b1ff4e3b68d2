package app.survey;

import model.Question;
import survey.listeners.RatingListener;

/**
 * A question answered with a rating or a score, kept as text (e.g. "7"). While a listener is set,
 * it hears of each answer.
 */
public class RatingQuestion extends Question {
    private transient RatingListener listener;

    public RatingQuestion(long id, String text) {
        super(id, text);
    }

    public void setListener(RatingListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAnswer(String answer) {
        super.setAnswer(answer);
        if (listener != null) {
            listener.onAnswerSelected(this);
        }
    }
}
