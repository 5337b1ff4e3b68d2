package app.reporting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.instabug.survey.ui.custom.RatingAbstractView;

import model.Question;
import survey.listeners.RatingListener;

/**
 * Shows one survey question (from the arguments, "question") with a rating to answer it; the
 * answer is kept on the question as text and handed to the host when it listens.
 */
public class QuestionFragment extends Fragment implements RatingAbstractView.OnRatingChangedListener {
    protected Question question;

    public static QuestionFragment newInstance(Question question) {
        return withQuestion(new QuestionFragment(), question);
    }

    protected static <T extends QuestionFragment> T withQuestion(T fragment, Question question) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("question", question);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            question = (Question) getArguments().getSerializable("question");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(requireContext());
        text.setText(question != null ? question.getText() : null);
        layout.addView(text);
        RatingAbstractView rating = new RatingAbstractView(requireContext());
        rating.setOnRatingChangedListener(this);
        layout.addView(rating);
        return layout;
    }

    @Override
    public void onRatingChanged(RatingAbstractView view, float rating, boolean fromUser) {
        if (question == null) {
            return;
        }
        question.setAnswer(String.valueOf((int) rating));
        if (getActivity() instanceof RatingListener) {
            ((RatingListener) getActivity()).onAnswerSelected(question);
        }
    }
}
