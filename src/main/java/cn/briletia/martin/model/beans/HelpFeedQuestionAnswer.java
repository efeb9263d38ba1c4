/*
 * One help question with its answer and the id of its theme, plus an isExpand flag that can be
 * toggled; equals and hashCode cover all five fields.
 */
package cn.briletia.martin.model.beans;

import java.io.Serializable;

public class HelpFeedQuestionAnswer implements Serializable {
    private static final long serialVersionUID = 6141968048728237841L;
    private int id;
    private String question;		//'问题描述',
    private String answer;		//'解决方案',
    private int theme_id;


    /**
     * Included in equals and hashCode, so setExpand changes the object's hash; an instance must
     * not be toggled while it is held in a hash-based set or used as a map key.
     */
    private boolean isExpand;


    public String getAnswer() {
        return answer;
    }

    public int getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public int getTheme_id() {
        return theme_id;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setTheme_id(int theme_id) {
        this.theme_id = theme_id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HelpFeedQuestionAnswer that = (HelpFeedQuestionAnswer) o;

        if (id != that.id) return false;
        if (theme_id != that.theme_id) return false;
        if (isExpand != that.isExpand) return false;
        if (question != null ? !question.equals(that.question) : that.question != null)
            return false;
        return answer != null ? answer.equals(that.answer) : that.answer == null;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination where null strings add 0 and expanded adds 1 at the
        // end; for example id 3 with every other field null, zero or false gives 3·31⁴ = 2770563.
        int result = id;
        result = 31 * result + (question != null ? question.hashCode() : 0);
        result = 31 * result + (answer != null ? answer.hashCode() : 0);
        result = 31 * result + theme_id;
        result = 31 * result + (isExpand ? 1 : 0);
        return result;
    }
}
