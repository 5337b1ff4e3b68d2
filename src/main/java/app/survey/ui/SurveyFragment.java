/*
 * Creates a survey fragment that carries a rating question. Survey display is routed to the host
 * activity, depending on whether the rating UI is enabled and what type the host is.
 */
package app.survey.ui;

import app.survey.RatingQuestion;
import model.Survey;

import survey.ui.rating.RatingView;

import survey.listeners.RatingListener;

import survey.ui.base.BaseFragment;

import android.os.Bundle;

import com.instabug.survey.ui.SurveyActivity;

import survey.state.SurveyUtils;

public class SurveyFragment extends BaseFragment {
    public static SurveyFragment newInstance(boolean shouldChangeContainerHeight, RatingQuestion question, RatingListener listener) {
        Bundle arguments = new Bundle();

        arguments.putSerializable("question", question);
        arguments.putBoolean("should_change_container_height", shouldChangeContainerHeight);

        SurveyFragment surveyFragment = new SurveyFragment();
        surveyFragment.setArguments(arguments);
        // The listener is set on the instance, not stored in the arguments bundle.
        surveyFragment.setListener(listener);

        return surveyFragment;
    }

    @Override
    public void refreshSurvey() {
        // Nothing is shown until a survey has been set.
        if (survey == null) return;
        if (SurveyUtils.isRatingUiEnabled()) {
            if (getHostActivity() instanceof RatingView) {
                // Clears the question's listener before handing the survey to the rating view.
                if (question != null) question.setListener(null);
                ((RatingView) getHostActivity()).showRatingSurvey(survey);
            }
        } else {
            if (getHostActivity() instanceof RatingView) {
                ((RatingView) getHostActivity()).displaySurvey(survey);
            }
        }
    }

    @Override
    public void showSurvey(Survey survey) {
        // Does nothing when the host is not a SurveyActivity.
        if (getHostActivity() != null && getHostActivity() instanceof SurveyActivity) {
            ((SurveyActivity) getHostActivity()).handleSurvey(survey);
        }
    }
}
