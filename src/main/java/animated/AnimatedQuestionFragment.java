package animated;

import app.reporting.QuestionFragment;
import model.Question;

/**
 * The question screen of surveys of type 100, which fly in and out (SurveyNavigator gives the
 * animations).
 */
public class AnimatedQuestionFragment extends QuestionFragment {

    public static AnimatedQuestionFragment newInstance(Question question) {
        return withQuestion(new AnimatedQuestionFragment(), question);
    }
}
