/*
 * Shows a survey's first question as an NPS-style score dialog. newInstance packs the survey and
 * its first question into the fragment arguments, and onCreate restores the survey from them.
 * onScoreSelected then stores the chosen score as the answer and pushes the update.
 */
package app.survey2;

import app.survey.RatingQuestion;
import model.Survey;

import survey.nps.NpsSurveyDialog;

import android.os.Bundle;
import android.view.View;

import com.instabug.survey.ui.SurveyActivity;

import java.io.Serializable;

public class SurveyQuestionFragment extends NpsSurveyDialog {
    public static SurveyQuestionFragment newInstance(Survey survey) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("survey", survey);
        // Throws when the survey has no questions, since the first one is read without a check.
        bundle.putSerializable("question", (Serializable) survey.getQuestions().get(0));
        SurveyQuestionFragment surveyQuestionFragment = new SurveyQuestionFragment();
        surveyQuestionFragment.setArguments(bundle);
        return surveyQuestionFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            survey = (Survey) getArguments().getSerializable("survey");
        }
    }

    @Override
    public void onScoreSelected(int idx) {
        if (survey != null && survey.getQuestions() != null && survey.getQuestions().size() > 0) {
            ((RatingQuestion) survey.getQuestions().get(0)).setAnswer(String.valueOf(idx));
            updateSurvey(survey, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initViews(View view, Bundle bundle) {
        super.initViews(view, bundle);
        if (getActivity() == null) {
            return;
        }
        ((SurveyActivity) getActivity()).setQuestionViewReady(true);
        if (surveyContainer != null) {
            surveyContainer.setVisibility(View.VISIBLE);
        }
        if (npsView != null) {
            focusView(npsView.getId());
        }
    }
}
