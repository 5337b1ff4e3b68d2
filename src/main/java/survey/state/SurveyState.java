/*
 * Holds process-wide survey flags in one lazily created singleton. It tracks availability, which
 * an optional forced value overrides, along with the token and the finished, skipped and dismissed
 * flags that SurveyUtils reads.
 */
package survey.state;

import com.instabug.survey.callbacks.OnFinishCallback;

import survey.model.SurveyConfig;
import survey.model.SurveyResult;

public class SurveyState {
  private static SurveyState instance = null;

  private boolean enabled = true;
  private boolean surveyAvailable = false;
  private boolean dismissed = false;
  private String surveyToken;
  private Boolean forcedAvailability = null;
  private OnFinishCallback onFinishCallback;
  private boolean finished = false;
  private boolean skipped = false;
  private StringBuilder log = new StringBuilder();

  private SurveyState() {
  }

  /**
   * Synchronized on the class, as getInstance is, so the null check and the creation cannot
   * interleave across threads.
   */
  static synchronized void ensureInstance() {
    if (instance == null) {
      instance = new SurveyState();
    }
  }

  public static synchronized SurveyState getInstance() {
    if (instance == null) {
      ensureInstance();
    }
    return instance;
  }

  /**
   * Drops the singleton so the next getInstance builds fresh state. References obtained earlier
   * still point at the old object.
   */
  public static synchronized void resetInstance() {
    instance = null;
  }

  public void setSurveyToken(String surveyToken) {
    this.surveyToken = surveyToken;
  }

  void setSurveyAvailable(boolean surveyAvailable) {
    this.surveyAvailable = surveyAvailable;
  }

  public String getSurveyToken() {
    return surveyToken;
  }

  public SurveyConfig getSurveyConfig() {
    return null;
  }

  public OnFinishCallback getOnFinishCallback() {
    return onFinishCallback;
  }

  public SurveyResult getSurveyResult() {
    return null;
  }

  /**
   * A non-null forcedAvailability wins, so a forced false hides the survey even when
   * surveyAvailable is true.
   */
  public boolean isAvailable() {
    return forcedAvailability != null ? forcedAvailability : surveyAvailable;
  }

  public Boolean getForcedAvailability() {
    return forcedAvailability;
  }

  public boolean isFinished() {
    return finished;
  }

  public boolean isSkipped() {
    return skipped;
  }

  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Only sets the flag; the flag is cleared only when resetInstance leads to a new object.
   */
  public void markSkipped() {
    this.skipped = true;
  }

  public boolean isDismissed() {
    return dismissed;
  }
}
