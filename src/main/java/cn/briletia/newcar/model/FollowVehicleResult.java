package cn.briletia.newcar.model;

import java.io.Serializable;

/**
 * 关注车系、提交线索等接口的简单结果。
 */
public class FollowVehicleResult implements Serializable {

    private static final long serialVersionUID = -3115284153519482400L;

}
