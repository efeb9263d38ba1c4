/*
 * Pairs one Agent with its own separate list of projects. equals and hashCode combine the Agent's
 * full field comparison with list equality on projects, so both the agent and every project, in
 * order, must match.
 */
package cn.briletia.finance.model.beans;

import java.io.Serializable;
import java.util.List;

public class AgentDetail implements Serializable {
    private static final long serialVersionUID = 5541707452489131559L;
    private Agent agent;
    /**
     * This list is independent of the agent's own project field, and nothing here keeps the two in
     * step.
     */
    private List<Project> projects;

    public Agent getAgent() {
        return agent;
    }

    public List<Project> getProjects() {
        return projects;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AgentDetail that = (AgentDetail) o;

        if (agent != null ? !agent.equals(that.agent) : that.agent != null) return false;
        return projects != null ? projects.equals(that.projects) : that.projects == null;
    }

    @Override
    public int hashCode() {
        int result = agent != null ? agent.hashCode() : 0;
        result = 31 * result + (projects != null ? projects.hashCode() : 0);
        return result;
    }

    public void setAgent(Agent agent) {
        this.agent = agent;
    }

    public void setProjects(List<Project> projects) {
        this.projects = projects;
    }
}
