package cn.briletia.newcar.model.param;

import java.io.Serializable;

/**
 * 条件选车的车款列表参数。
 */
public class MatchConditionParams implements Serializable {

    private static final long serialVersionUID = -6551190287426702520L;
}
