/*
 * Static facade over two holders: SurveyDelegate for timing, tag, frequency and session data, and
 * the SurveyState singleton for the token and availability flags. When no delegate exists,
 * delegate-backed getters return -1, null or false, and delegate-backed setters do nothing. Calls
 * to SurveyState need no delegate, except the token accessors, which still check for one first.
 */
package survey.state;

import com.instabug.survey.callbacks.OnFinishCallback;

import java.util.concurrent.TimeUnit;

import reporting.CrashReporter;

import survey.model.SurveyConfig;
import survey.model.SurveyResult;

public abstract class SurveyUtils {
  /**
   * 7 days × 24 × 60 × 60 × 1000 = 604,800,000 ms.
   */
  public static final long ONE_WEEK_MILLIS = TimeUnit.DAYS.toMillis(7);

  public static void setReminderDelay(long reminderDelay) {
    if (SurveyDelegate.getInstance() == null) {
      return;
    }
    SurveyDelegate.getInstance().setReminderDelay(reminderDelay);
  }

  /**
   * Sets the survey tag.
   */
  public static void setTag(String tag) {
    if (SurveyDelegate.getInstance() == null) {
      return;
    }
    SurveyDelegate.getInstance().setTag(tag);
  }

  /**
   * Writes SurveyState directly, so it works without a delegate; a forced availability still
   * overrides it in isAvailable.
   */
  public static void setAvailable(boolean available) {
    SurveyState.getInstance().setSurveyAvailable(available);
  }

  /**
   * Gets the survey tag.
   *
   * @return the tag
   */
  public static String getTag() {
    if (SurveyDelegate.getInstance() != null) {
      return SurveyDelegate.getInstance().getTag();
    } else {
      return null;
    }
  }

  public static void setFrequency(long frequency) {
    if (SurveyDelegate.getInstance() == null) {
      return;
    }
    SurveyDelegate.getInstance().setFrequency(frequency);
  }

  public static long getFrequency() {
    if (SurveyDelegate.getInstance() == null) {
      return -1;
    }
    return SurveyDelegate.getInstance().getFrequency();
  }

  /**
   * The token is stored in SurveyState, but only when a delegate exists; without one, the token is
   * not stored.
   */
  public static void setSurveyToken(String surveyToken) {
    if (SurveyDelegate.getInstance() == null) {
      return;
    }
    SurveyState.getInstance().setSurveyToken(surveyToken);
  }

  /**
   * @return the last shown time, or -1 if there is no delegate
   */
  public static long getLastShownTime() {
    if (SurveyDelegate.getInstance() == null) {
      return -1;
    }
    return SurveyDelegate.getInstance().getLastShownTime();
  }

  /**
   * Read from CrashReporter rather than the delegate, so it has no -1 fallback.
   */
  public static long getInstallTime() {
    return CrashReporter.getInstallTime();
  }

  /**
   * @return the session count, or -1 if there is no delegate
   */
  public static long getSessionCount() {
    if (SurveyDelegate.getInstance() == null) {
      return -1;
    }
    return SurveyDelegate.getInstance().getSessionCount();
  }

  /**
   * Gets the survey token.
   *
   * @return the token, or null if there is no delegate
   */
  public static String getSurveyTokenValue() {
    if (SurveyDelegate.getInstance() == null) {
      return null;
    }
    return SurveyState.getInstance().getSurveyToken();
  }

  public static SurveyConfig getSurveyConfig() {
    return SurveyState.getInstance().getSurveyConfig();
  }

  public static OnFinishCallback getFinishCallback() {
    return SurveyState.getInstance().getOnFinishCallback();
  }

  public static SurveyResult getSurveyResult() {
    return SurveyState.getInstance().getSurveyResult();
  }

  /**
   * A constant that depends on neither the delegate nor the state.
   */
  public static int getRetryLimit() {
    return 4;
  }

  public static boolean isSurveyEnabled() {
    if (SurveyDelegate.getInstance() == null) {
      return false;
    }
    return SurveyDelegate.getInstance().isSurveyEnabled();
  }

  public static boolean isReadyToShow() {
    // True only when availability (forced or stored) holds and the skipped flag is not set.
    return SurveyState.getInstance().isAvailable() && !SurveyState.getInstance().isSkipped();
  }

  public static Boolean getForcedAvailability() {
    return SurveyState.getInstance().getForcedAvailability();
  }

  /**
   * Requires both the finished flag and the VZ_MESSAGES_CUSTOM_APPRATING_UI feature flag from
   * CrashReporter.
   */
  public static boolean isRatingUiEnabled() {
    return SurveyState.getInstance().isFinished() && CrashReporter
        .isFeatureEnabled("VZ_MESSAGES_CUSTOM_APPRATING_UI");
  }

  public static boolean isEnabledFlag() {
    return SurveyState.getInstance().isEnabled();
  }

  public static void resetTimer() {
    if (SurveyDelegate.getInstance() == null) {
      return;
    }
    SurveyDelegate.getInstance().resetTimer();
  }

  public static void skipSurvey() {
    SurveyState.getInstance().markSkipped();
  }

  /**
   * Boxes the primitive flag, so the result is never null.
   */
  public static Boolean isDismissed() {
    return SurveyState.getInstance().isDismissed();
  }
}
