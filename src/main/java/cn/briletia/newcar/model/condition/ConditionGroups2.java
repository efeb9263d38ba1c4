/*
 * Holds a list of condition ids and a map of condition headers keyed by string, both public and
 * freely settable.
 */
package cn.briletia.newcar.model.condition;

import cn.briletia.newcar.model.ConditionHeaderModel;

import java.util.List;
import java.util.Map;

public class ConditionGroups2 {

	public List<String> conditionIds;

	public Map<String, ConditionHeaderModel> conditionHeaders;

	public ConditionGroups2(Map<String, ConditionHeaderModel> map) {
		conditionHeaders = map;
	}

	public ConditionGroups2() {
	}
}
