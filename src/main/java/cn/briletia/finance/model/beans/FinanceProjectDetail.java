/*
 * Pairs one Agent with one Project as a serializable detail value that is compared and hashed on
 * both.
 */
package cn.briletia.finance.model.beans;

import java.io.Serializable;
import java.util.Objects;

public class FinanceProjectDetail implements Serializable {

    private Agent agent;
    private Project project;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof rather than getClass, so an instance of a subclass can compare equal; a
        // null argument fails instanceof and returns false.
        if (!(o instanceof FinanceProjectDetail)) return false;
        FinanceProjectDetail that = (FinanceProjectDetail) o;
        return Objects.equals(getAgent(), that.getAgent()) &&
                Objects.equals(getProject(), that.getProject());
    }

    public Agent getAgent() {
        return agent;
    }

    public Project getProject() {
        return project;
    }

    @Override
    public int hashCode() {
        // Objects.hash counts a null agent or project as 0, in step with the null-safe
        // Objects.equals above.
        return Objects.hash(getAgent(), getProject());
    }

    public void setAgent(Agent agent) {
        this.agent = agent;
    }

    public void setProject(Project project) {
        this.project = project;
    }
}
