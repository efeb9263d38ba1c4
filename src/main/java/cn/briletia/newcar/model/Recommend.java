package cn.briletia.newcar.model;

import java.io.Serializable;

/**
 * 询价结果中的推荐。
 */
public class Recommend implements Serializable {

    private static final long serialVersionUID = 2305979651879039084L;

}
