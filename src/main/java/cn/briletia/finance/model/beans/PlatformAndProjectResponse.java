/*
 * Holds one page of results as a serializable value: a page number, a page size, and separate
 * lists of Agent and Project entries. It is compared and hashed on all four fields.
 */
package cn.briletia.finance.model.beans;

import java.io.Serializable;
import java.util.List;

public class PlatformAndProjectResponse implements Serializable {

    private static final long serialVersionUID = 6171347578090033299L;

    private int page;
    /**
     * Both paging values are stored as given; nothing here checks that either list stays within
     * page_size.
     */
    private int page_size;

    private List<Agent> agent_bases;
    private List<Project> project_bases;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlatformAndProjectResponse that = (PlatformAndProjectResponse) o;

        // The paging ints are compared first, then each list; null equals only null, and otherwise
        // the lists are compared element by element in order.
        if (page != that.page) return false;
        if (page_size != that.page_size) return false;
        if (agent_bases != null ? !agent_bases.equals(that.agent_bases) : that.agent_bases != null)
            return false;
        return project_bases != null ? project_bases.equals(that.project_bases) : that.project_bases == null;

    }

    @Override
    public int hashCode() {
        // Folds the four fields in the same order as equals with the 31 multiplier; page 2,
        // page_size 10 and both lists null give 2, then 72, then 2232, then 69192.
        int result = page;
        result = 31 * result + page_size;
        result = 31 * result + (agent_bases != null ? agent_bases.hashCode() : 0);
        result = 31 * result + (project_bases != null ? project_bases.hashCode() : 0);
        return result;
    }

    public List<Agent> getAgent_bases() {
        return agent_bases;
    }

    public int getPage() {
        return page;
    }

    public int getPage_size() {
        return page_size;
    }

    public List<Project> getProject_bases() {
        return project_bases;
    }

    public void setAgent_bases(List<Agent> agent_bases) {
        this.agent_bases = agent_bases;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    public void setProject_bases(List<Project> project_bases) {
        this.project_bases = project_bases;
    }
}
