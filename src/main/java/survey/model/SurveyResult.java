package survey.model;

/**
 * The outcome of a finished survey; SurveyState holds none yet.
 */
public final class SurveyResult {
}
