/*
 * Callback that receives the selected conditions as a map from a String key to a list of selected
 * String values.
 */
package app.newcar.listener;

import java.util.List;
import java.util.Map;

public interface VehicleCountListener {
    void getMatchVehicleCount(Map<String, List<String>> selectedConditionMap);
}
