package survey.rating;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.instabug.survey.ui.SurveyActivity;
import com.instabug.survey.ui.custom.RatingAbstractView;

import app.survey.RatingQuestion;
import model.Survey;

/**
 * Base of the star rating question screen: the question's text over a rating view, in a container
 * that stays hidden until the subclass shows it. Ratings go to the subclass, which hands the
 * survey on with submitSurvey.
 */
public abstract class BaseFragment extends Fragment implements RatingAbstractView.OnRatingChangedListener {
    protected Survey survey;
    protected RatingQuestion question;
    protected ViewGroup container;
    protected RatingAbstractView ratingView;
    private TextView questionText;
    private int ratingViewId = View.NO_ID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            question = (RatingQuestion) getArguments().getSerializable("question");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        RelativeLayout layout = new RelativeLayout(requireContext());
        layout.setVisibility(View.GONE);
        questionText = new TextView(requireContext());
        questionText.setId(View.generateViewId());
        layout.addView(questionText, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ratingView = new RatingAbstractView(requireContext());
        ratingView.setId(View.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, questionText.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addView(ratingView, params);
        container = layout;
        initViews(layout, savedInstanceState);
        return layout;
    }

    protected void initViews(View view, Bundle savedInstanceState) {
        if (question != null) {
            questionText.setText(question.getText());
        }
        ratingView.setOnRatingChangedListener(this);
    }

    /**
     * The view that gets the screen reader's focus when the screen shows.
     */
    protected void setRatingViewId(int viewId) {
        ratingViewId = viewId;
    }

    @Override
    public void onResume() {
        super.onResume();
        View focused = getView() != null && ratingViewId != View.NO_ID ? getView().findViewById(ratingViewId) : null;
        if (focused != null) {
            focused.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    /**
     * Hands the survey, with its answers, to the screen hosting it; dismiss also closes that screen.
     */
    protected void submitSurvey(Survey survey, boolean dismiss) {
        if (getActivity() instanceof SurveyActivity) {
            ((SurveyActivity) getActivity()).submitSurvey(survey, dismiss);
        }
    }
}
