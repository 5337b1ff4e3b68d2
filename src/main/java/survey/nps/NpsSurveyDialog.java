/*
 * A concrete subclass with no members, so the abstract NpsSurveyFragment can be instantiated.
 */
package survey.nps;

public class NpsSurveyDialog extends NpsSurveyFragment {
}
