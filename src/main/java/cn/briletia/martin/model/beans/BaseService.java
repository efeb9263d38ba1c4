package cn.briletia.martin.model.beans;

import cn.briletia.martin.model.beans.life.service.ServiceType;

import java.io.Serializable;

/**
 * 一项服务：类型、标题和打开的地址
 */
public abstract class BaseService implements Serializable {
    private static final long serialVersionUID = 1L;

    public abstract ServiceType getService_type();

    public abstract String getTitle();

    public abstract String getUrl();
}
