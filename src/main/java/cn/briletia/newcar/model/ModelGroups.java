/*
 * Serializable wrapper around one list of ModelGroup; the list stays null until setModelYearGroups
 * runs, as no constructor fills it.
 */
package cn.briletia.newcar.model;

import java.io.Serializable;
import java.util.List;

public class ModelGroups implements Serializable {
    private static final long serialVersionUID = -1048311634026309053L;
    private List<ModelGroup> modelYearGroups;

    public List<ModelGroup> getModelYearGroups() {
        return modelYearGroups;
    }

    public void setModelYearGroups(List<ModelGroup> modelYearGroups) {
        this.modelYearGroups = modelYearGroups;
    }

}
