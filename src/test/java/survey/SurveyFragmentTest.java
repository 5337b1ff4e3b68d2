/*
 * Drives the survey screen under Robolectric with a one-question survey and checks two question
 * pages: one opened by showRatingSurvey, and one placed directly through SurveyNavigator. Each
 * test waits, then finds the page in the fragment container and checks the shown question and any
 * stored state. It then sends a lone ACTION_UP at a fraction of the answer view's width and reads
 * the answer back from the intent the activity set as its result.
 */
package survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.instabug.survey.R;
import com.instabug.survey.ui.SurveyActivity;
import com.instabug.survey.ui.custom.NpsView;

import app.survey.RatingQuestion;
import app.survey2.SurveyQuestionFragment;

import host.AppHost;

import java.util.Collections;

import model.Question;
import model.Survey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import survey2.SurveyNavigator;

@RunWith(RobolectricTestRunner.class)
public class SurveyFragmentTest {

    /** The survey screen as the feedback SDK opens it, with a survey of one rating question. */
    private static SurveyActivity open(String question) {
        Survey survey = new Survey(7, 100, Collections.<Question>singletonList(new RatingQuestion(1, question)));
        return AppHost.start(SurveyActivity.class,
                new Intent(AppHost.app(), SurveyActivity.class).putExtra("survey", survey));
    }

    /** Lifts a finger at the given fraction of the view's width. */
    private static void tapAt(View view, float fraction) {
        long now = SystemClock.uptimeMillis();
        // Only an up event is sent, with its down time equal to its event time. A y of 1 keeps the
        // touch just inside the view's top edge, and x scales with the laid-out width, so the view
        // must already be measured or every tap lands at 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.getWidth() * fraction, 1, 0));
    }

    private static String answerOf(Activity survey) {
        Survey answered = (Survey) shadowOf(survey).getResultIntent().getSerializableExtra("survey");
        return answered.getQuestions().get(0).getAnswer();
    }

    @Test
    public void theStarRatingShowsItsQuestionAndHandsTheRatingOn() throws Exception {
        SurveyActivity screen = open("How do you like the app?");
        screen.showRatingSurvey(screen.getSurvey());
        AppHost.idle(300);
        // The page is looked up only after the wait, since findFragmentById finds nothing until
        // the fragment transaction has run, and getView would then fail on null.
        ViewGroup page = (ViewGroup) screen.getSupportFragmentManager()
                .findFragmentById(R.id.instabug_fragment_container).getView();
        assertEquals(View.VISIBLE, page.getVisibility());
        // The page's child order is part of the check: child 0 must be the question text and child
        // 1 the rating view that is tapped below.
        assertEquals("How do you like the app?", ((TextView) page.getChildAt(0)).getText().toString());
        assertTrue(screen.isQuestionViewReady());

        tapAt(page.getChildAt(1), 0.7f);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("4", answerOf(screen));
    }

    @Test
    public void theScoreQuestionShowsItsStoredScoreAndHandsThePickedScoreOn() throws Exception {
        SurveyActivity screen = open("How likely are you to recommend us?");
        // The stored answer is set before the fragment is made, so the 3 the score view shows can
        // only come from the survey handed to newInstance.
        screen.getSurvey().getQuestions().get(0).setAnswer("3");
        SurveyNavigator.replaceFragment(screen.getSupportFragmentManager(),
                SurveyQuestionFragment.newInstance(screen.getSurvey()), 0, 0);
        AppHost.idle(300);
        View page = screen.getSupportFragmentManager().findFragmentById(R.id.instabug_fragment_container).getView();
        assertEquals("How likely are you to recommend us?",
                ((TextView) page.findViewById(R.id.instabug_text_view_question)).getText().toString());
        assertEquals(3, ((NpsView) page.findViewById(R.id.instabug_survey_nps_layout)).getScore());

        tapAt(page.findViewById(R.id.instabug_survey_nps_layout), 0.75f);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("8", answerOf(screen));
    }
}
