// Stand-in for Instabug's com.instabug.survey.ui.SurveyActivity: the screen that hosts the survey
// fragments. It shows the survey handed to it (intent extra "survey") through SurveyNavigator and
// gives the answered survey back as its result. Instabug is not served.
package com.instabug.survey.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.instabug.survey.R;

import model.Question;
import model.Survey;
import survey.SurveyFragment;
import survey.listeners.RatingListener;
import survey.ui.rating.RatingView;
import survey2.SurveyNavigator;

public class SurveyActivity extends AppCompatActivity implements RatingView, RatingListener {
    private Survey survey;
    private boolean questionViewReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.instabug_fragment_container);
        setContentView(container);
        survey = (Survey) getIntent().getSerializableExtra("survey");
        if (survey != null && savedInstanceState == null) {
            handleSurvey(survey);
        }
    }

    public boolean isQuestionViewReady() {
        return questionViewReady;
    }

    public void setQuestionViewReady(boolean ready) {
        questionViewReady = ready;
    }

    public Survey getSurvey() {
        return survey;
    }

    public void handleSurvey(Survey survey) {
        this.survey = survey;
        SurveyNavigator.showSurveyPage(getSupportFragmentManager(), survey);
    }

    @Override
    public void showRatingSurvey(Survey survey) {
        this.survey = survey;
        SurveyNavigator.replaceFragment(getSupportFragmentManager(), SurveyFragment.newInstance(survey), 0, 0);
    }

    @Override
    public void displaySurvey(Survey survey) {
        handleSurvey(survey);
    }

    /**
     * The answered survey becomes the result (extra "survey"); dismiss also closes the screen.
     */
    public void submitSurvey(Survey survey, boolean dismiss) {
        this.survey = survey;
        setResult(RESULT_OK, new Intent().putExtra("survey", survey));
        if (dismiss) {
            finish();
        }
    }

    @Override
    public void onAnswerSelected(Question question) {
        if (survey != null) {
            submitSurvey(survey, false);
        }
    }
}
