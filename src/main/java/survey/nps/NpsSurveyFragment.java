package survey.nps;

import app.survey.RatingQuestion;
import fragments.BaseFragment;
import survey.listeners.RatingListener;
import accessibility.AccessibilityUtils;

import android.os.Bundle;
import android.view.View;

import com.instabug.survey.R;
import com.instabug.survey.ui.custom.NpsAbstractView;
import com.instabug.survey.ui.custom.NpsView;

/**
 * Base fragment for the NPS rating question. It registers itself with the NpsView as the selection
 * listener and stores the chosen score on the bound question.
 */
public abstract class NpsSurveyFragment extends BaseFragment implements NpsAbstractView.a_2 {


    protected NpsView npsView;

    /**
     * Factory method to initialize NpsSurveyDialog
     *
     * @return NpsSurveyDialog initialized object.
     */
    public static NpsSurveyDialog newInstance(boolean shouldChangeContainerHeight, RatingQuestion question,
                                              RatingListener listener) {
        // Builds the concrete NpsSurveyDialog. The question goes into the arguments bundle, so
        // RatingQuestion must be Serializable. The listener is set directly and is not part of the
        // arguments.
        NpsSurveyDialog dialog = new NpsSurveyDialog();
        Bundle args = new Bundle();
        args.putBoolean("should_change_container_height", shouldChangeContainerHeight);
        args.putSerializable("question", question);
        dialog.setArguments(args);
        dialog.setListener(listener);
        return dialog;
    }

    /**
     * Adds any customization to question appearance
     * the default implementation returns the text as it is
     *
     * @param text question text
     * @return formatted question text
     */
    protected String formatQuestionText(String text) {
        return text;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is not in the arguments, so retaining the instance keeps it across
        // configuration changes.
        setRetainInstance(true);

        if (getArguments() != null) {
            // Without arguments the question stays unset, and bindQuestion, onScoreSelected and getScore then do
            // nothing or return null.
            question = (RatingQuestion) getArguments().getSerializable("question");
        }
    }

    /**
     * Sets the answer to the question and notifies the listener
     *
     * @param score score answer
     */
    @Override
    public void onScoreSelected(int score) {
        // Scores that arrive before a question is bound are dropped and not reported to the
        // listener.
        if (question == null) return;

        // The score is stored as text, for example 7 becomes "7". bindQuestion parses it back with
        // Integer.parseInt, so only plain integer text round-trips.
        question.setAnswer(String.valueOf(score));

        if (listener != null) {
            listener.onAnswerSelected(question);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The question comes from the arguments read in onCreate and is shown once the view
        // exists.
        bindQuestion(question);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.instabug_dialog_nps_survey;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);

        npsView = rootView.findViewById(R.id.instabug_survey_nps_layout);

        if (AccessibilityUtils.isEnabled() && questionView != null && questionView
                .getContentDescription() != null) {

            // The result has the form "<question description> <less likely text>. <very likely
            // text>", so screen readers also announce both ends of the scale.
            String contentDescription = questionView.getContentDescription() + " "
                    + getString(R.string.ibg_surveys_nps_less_likely_content_description) + ". " +
                    getString(R.string.ibg_surveys_nps_very_likely_content_description);

            // Appends the scale end descriptions to the question's content description.
            if (questionView != null) {
                questionView.setContentDescription(contentDescription);
            }
        }

        if (npsView != null) {
            npsView.setOnSelectionListener(this);
        }
    }

    void bindQuestion(RatingQuestion question) {
        if (question == null) return;

        if (questionView != null && question.getText() != null) {
            questionView.setText(formatQuestionText(question.getText()));
        }

        // An empty or null answer means no score is preselected. Non-numeric text here would throw
        // NumberFormatException.
        if (npsView != null && question.getAnswer() != null && question.getAnswer().length() > 0) {
            npsView.setScore(Integer.parseInt(question.getAnswer()));
        }
    }

    @Override
    public String getScore() {

        // Returns null both when no question is bound and when the question has no answer.
        if (question == null) return null;

        return question.getAnswer();
    }
}
