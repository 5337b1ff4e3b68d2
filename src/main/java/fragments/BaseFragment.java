package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.instabug.survey.R;
import com.instabug.survey.ui.SurveyActivity;

import app.survey.RatingQuestion;
import model.Survey;
import survey.listeners.RatingListener;

/**
 * Base of the score question screens: inflates the subclass's layout, finds the question text and
 * the survey container in it, and hands the answered survey to the hosting SurveyActivity.
 */
public abstract class BaseFragment extends Fragment {
    protected RatingQuestion question;
    protected RatingListener listener;
    protected Survey survey;
    protected TextView questionView;
    protected View surveyContainer;
    private View rootView;

    public void setListener(RatingListener listener) {
        this.listener = listener;
    }

    protected abstract int getLayoutId();

    /**
     * The answer given, as text; null while there is none.
     */
    public abstract String getScore();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews(rootView, savedInstanceState);
        return rootView;
    }

    protected void initViews(View rootView, Bundle savedInstanceState) {
        questionView = rootView.findViewById(R.id.instabug_text_view_question);
        surveyContainer = rootView.findViewById(R.id.instabug_survey_container);
    }

    /**
     * Hands the survey, with its answers, to the screen hosting it; dismiss also closes that screen.
     */
    protected void updateSurvey(Survey survey, boolean dismiss) {
        if (getActivity() instanceof SurveyActivity) {
            ((SurveyActivity) getActivity()).submitSurvey(survey, dismiss);
        }
    }

    /**
     * Moves the screen reader's focus to the view with the given id.
     */
    protected void focusView(int viewId) {
        View view = rootView != null ? rootView.findViewById(viewId) : null;
        if (view != null) {
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }
}
