package cn.briletia.newcar.model;

import java.io.Serializable;

/**
 * 询价的用户信息。
 */
public class QueryPriceUser implements Serializable {

    private static final long serialVersionUID = -564036425651274449L;

}
