/*
 * Static helpers for survey screens: opening a link in an external viewer, and placing a survey's
 * first question in the fragment container. showSurveyPage chooses the fragment and animation from
 * the survey type and goes through replaceFragment, which commits a replace transaction on the
 * given FragmentManager.
 */
package survey2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import animated.AnimatedQuestionFragment;

import app.reporting.QuestionFragment;

import com.instabug.survey.R;

import model.Question;
import model.Survey;

import reporting.CrashReporter;

import util.LocaleUtils;
import util.UrlUtils;

public abstract class SurveyNavigator {
    /**
     * Returns silently on a null context. Otherwise it shows a localized error toast when
     * resolveUrl returns null or when no activity can handle the view intent.
     */
    public static void openUrl(Context context, String url) {
        if (context == null) {
            return;
        }
        String redirectUrl = UrlUtils.resolveUrl(url);
        if (redirectUrl != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return;
            }
        }
        showToast(context, LocaleUtils.getLocalizedString(CrashReporter.getLocale(context), R.string.ib_announcement_redirect_error, context));
    }

    public static void replaceFragment(FragmentManager fragmentManager,
                                        Fragment fragment,
                                        int enter, int exit) {
        // commit() schedules the replace on instabug_fragment_container using the given enter and
        // exit animations.
        fragmentManager.beginTransaction()
                .setCustomAnimations(enter, exit)
                .replace(R.id.instabug_fragment_container, fragment)
                .commit();
    }

    public static void showSurveyPage(FragmentManager fragmentManager, Survey survey) {
        int surveyType = survey.getType();
        // Type 100 shows the first question with a fly-in-from-bottom animation; type 101 uses
        // QuestionFragment with no animation (0, 0); any other type does nothing.
        if (surveyType == 100) {
            showFragmentWithAnimation(fragmentManager, survey,
                    R.anim.instabug_anim_flyin_from_bottom,
                    R.anim.instabug_anim_flyout_to_bottom);
        } else if (surveyType == 101) {
            showQuestionFragment(fragmentManager, survey);
        }
    }

    private static void showFragmentWithAnimation(FragmentManager manager,
                                                   Survey survey,
                                                   int enter, int exit) {
        if (survey.getQuestions() != null) {
            // Only the first question is shown, and an empty question list throws on get(0).
            Question question = (Question) survey.getQuestions().get(0);
            replaceFragment(manager, AnimatedQuestionFragment.newInstance(question), enter, exit);
        }
    }

    private static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    private static void showQuestionFragment(FragmentManager manager, Survey survey) {
        if (survey.getQuestions() != null) {
            Question question = (Question) survey.getQuestions().get(0);
            replaceFragment(manager, QuestionFragment.newInstance(question), 0, 0);
        }
    }
}
