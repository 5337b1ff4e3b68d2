/*
 * Shows the first question of a survey as a rating control and submits the survey as soon as a
 * rating is picked. newInstance packs the survey and its first question into the arguments, and
 * onCreate reads the survey back. initViews shows the container and, on tablets, adds vertical
 * margins around the rating view. onRatingChanged stores the rating as a whole-number answer on
 * question zero, then submits.
 */
package survey;

import app.survey.RatingQuestion;
import model.Survey;

import survey.rating.BaseFragment;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import device.DeviceUtils;

import com.instabug.survey.ui.SurveyActivity;
import com.instabug.survey.ui.custom.RatingAbstractView;

import java.io.Serializable;

public class SurveyFragment extends BaseFragment {
    public static SurveyFragment newInstance(Survey survey) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("survey", survey);
        // get(0) needs a survey with at least one question.
        bundle.putSerializable("question", (Serializable) survey.getQuestions().get(0));
        SurveyFragment newFragment = new SurveyFragment();
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            survey = (Survey) getArguments().getSerializable("survey");
        }
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        if (getActivity() == null) return;
        ((SurveyActivity) getActivity()).setQuestionViewReady(true);
        if (question != null && container != null) {
            container.setVisibility(View.VISIBLE);
            if (ratingView != null) {
                setRatingViewId(ratingView.getId());
            }
            if (DeviceUtils.isTablet(getActivity())) {
                if (ratingView == null) return;
                // The cast expects the rating view to sit in a RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ratingView.getLayoutParams();
                layoutParams.setMargins(0, 8, 0, 8);
                ratingView.setLayoutParams(layoutParams);
                ratingView.requestLayout();
            }
        }
    }

    @Override
    public void onRatingChanged(RatingAbstractView ratingAbstractView, float v, boolean b) {
        if (ratingView != null && survey != null && survey.getQuestions() != null) {
            if (survey.getQuestions().size() == 0) return;
            // Passing false along with the rating mirrors the new value on the view.
            ratingView.setRating(v, false);
            RatingQuestion question = (RatingQuestion) survey.getQuestions().get(0);
            // The float rating is truncated before it is stored, so 4.0 becomes "4" and 3.5 would
            // become "3".
            question.setAnswer(String.valueOf((int) v));
            submitSurvey(survey, false);
        }
    }
}
