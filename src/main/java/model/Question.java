package model;

import java.io.Serializable;

/**
 * A question of a survey: its text and the answer given (null until answered).
 */
public class Question implements Serializable {
    private final long id;
    private final String text;
    private String answer;

    public Question(long id, String text) {
        this.id = id;
        this.text = text;
    }

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
