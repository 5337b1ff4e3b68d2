package survey.model;

/**
 * The configuration of surveys as the survey service gives it; SurveyState holds none yet.
 */
public final class SurveyConfig {
}
