/*
 * Turns a survey-service response into Survey objects. fromJson and additionalFromJson each pick
 * one array of the response, and both hand it to listFromJson. listFromJson builds one Survey per
 * element, with a RatingQuestion for each of its questions.
 */
package model;

import app.survey.RatingQuestion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A survey: its id, its type (100 shown with an animation, 101 plain) and its questions. Surveys
 * come from the survey service as {"surveys": [..], "additional_surveys": [..]}, each
 * {"id", "type", "questions": [{"id", "title"}]}.
 */
public class Survey implements Serializable {
    private final long id;
    private final int type;
    private final ArrayList<Question> questions;

    public Survey(long id, int type, List<Question> questions) {
        this.id = id;
        this.type = type;
        // The list is copied, so later changes to the caller's list leave the survey alone. A null
        // list stays null rather than becoming empty.
        this.questions = questions != null ? new ArrayList<>(questions) : null;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the survey's own copy, not a new one, so a caller that changes it changes the
     * survey.
     */
    public List<Question> getQuestions() {
        return questions;
    }

    public static List<Survey> fromJson(JSONObject response) throws JSONException {
        return listFromJson(response.optJSONArray("surveys"));
    }

    public static List<Survey> additionalFromJson(JSONObject response) throws JSONException {
        return listFromJson(response.optJSONArray("additional_surveys"));
    }

    private static List<Survey> listFromJson(JSONArray array) throws JSONException {
        List<Survey> surveys = new ArrayList<>();
        // A response without the key gives an empty list, never null.
        if (array == null) {
            return surveys;
        }
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws when an element is not an object, and that one bad element
            // aborts the whole parse.
            JSONObject json = array.getJSONObject(i);
            List<Question> questions = new ArrayList<>();
            JSONArray questionsJson = json.optJSONArray("questions");
            if (questionsJson != null) {
                for (int j = 0; j < questionsJson.length(); j++) {
                    JSONObject question = questionsJson.getJSONObject(j);
                    // A question needs an id, since getLong throws when it is missing. The title
                    // is optional: optString gives "" when it is absent.
                    questions.add(new RatingQuestion(question.getLong("id"), question.optString("title")));
                }
            }
            // The survey id is required, while a missing type falls back to 101, the plain kind.
            surveys.add(new Survey(json.getLong("id"), json.optInt("type", 101), questions));
        }
        return surveys;
    }
}
