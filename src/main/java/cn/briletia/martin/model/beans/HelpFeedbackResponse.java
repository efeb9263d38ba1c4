/*
 * Groups the help and feedback payload: two lists of themes, split into service and common types,
 * and the list of question and answer entries. Setters store the given list references and getters
 * return them, so the caller and this object share the same lists.
 */
package cn.briletia.martin.model.beans;

import java.io.Serializable;
import java.util.List;

public class HelpFeedbackResponse implements Serializable {
    private static final long serialVersionUID = -6324069018862887023L;
    private List<HelpFeedTheme> service_type;
    private List<HelpFeedTheme> common_type;
    private List<HelpFeedQuestionAnswer> help_feedback_questions;

    public List<HelpFeedTheme> getCommon_type() {
        return common_type;
    }

    public List<HelpFeedQuestionAnswer> getHelp_feedback_questions() {
        return help_feedback_questions;
    }

    public List<HelpFeedTheme> getService_type() {
        return service_type;
    }

    public void setCommon_type(List<HelpFeedTheme> common_type) {
        this.common_type = common_type;
    }

    public void setHelp_feedback_questions(List<HelpFeedQuestionAnswer> help_feedback_questions) {
        this.help_feedback_questions = help_feedback_questions;
    }

    public void setService_type(List<HelpFeedTheme> service_type) {
        this.service_type = service_type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HelpFeedbackResponse that = (HelpFeedbackResponse) o;

        // Each list compares null-safely: two nulls match, a null and a non-null list differ, and
        // otherwise List.equals checks the elements pairwise in order.
        if (service_type != null ? !service_type.equals(that.service_type) : that.service_type != null)
            return false;
        if (common_type != null ? !common_type.equals(that.common_type) : that.common_type != null)
            return false;
        return help_feedback_questions != null ? help_feedback_questions.equals(that.help_feedback_questions) : that.help_feedback_questions == null;
    }

    @Override
    public int hashCode() {
        // Null lists hash as 0; for example all three null gives 0, and only common_type set to a
        // list with hash h gives 31·h.
        int result = service_type != null ? service_type.hashCode() : 0;
        result = 31 * result + (common_type != null ? common_type.hashCode() : 0);
        result = 31 * result + (help_feedback_questions != null ? help_feedback_questions.hashCode() : 0);
        return result;
    }
}
