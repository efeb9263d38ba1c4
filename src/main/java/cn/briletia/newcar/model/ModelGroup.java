/*
 * Serializable bean grouping a list of EngineGroup under one yearTab string; both fields start
 * null and are filled only through their setters, since the no-arg constructor sets nothing.
 */
package cn.briletia.newcar.model;

import java.io.Serializable;
import java.util.List;

public class ModelGroup implements Serializable {
    private static final long serialVersionUID = -3279458968395213859L;
    private String yearTab;
    private List<EngineGroup> engineGroups;

    public List<EngineGroup> getEngineGroups() {
        return engineGroups;
    }

    public String getYearTab() {
        return yearTab;
    }

    public void setEngineGroups(List<EngineGroup> engineGroups) {
        this.engineGroups = engineGroups;
    }

    public void setYearTab(String yearTab) {
        this.yearTab = yearTab;
    }
    
    public ModelGroup(){}
}
