package survey.ui.base;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.survey.RatingQuestion;
import model.Survey;
import survey.listeners.RatingListener;

/**
 * Base of the survey screens that hand the survey to their host: the question (and survey) come
 * from the arguments, the question tells the listener of its answer, and the survey is refreshed
 * each time the screen starts.
 */
public abstract class BaseFragment extends Fragment {
    protected Survey survey;
    protected RatingQuestion question;
    private RatingListener listener;

    public void setListener(RatingListener listener) {
        this.listener = listener;
        if (question != null) {
            question.setListener(listener);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            question = (RatingQuestion) getArguments().getSerializable("question");
            survey = (Survey) getArguments().getSerializable("survey");
        }
        if (question != null) {
            question.setListener(listener);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshSurvey();
    }

    public abstract void refreshSurvey();

    public abstract void showSurvey(Survey survey);

    protected Activity getHostActivity() {
        return getActivity();
    }
}
