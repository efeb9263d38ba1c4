/*
 * Named ArrayList of ModelConfig that adds only a serialVersionUID and a no-arg constructor.
 */
package cn.briletia.newcar.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ModelConfigResponse extends ArrayList<ModelConfig> implements Serializable {
    private static final long serialVersionUID = -4052142582459133005L;

    public ModelConfigResponse(){}

}
