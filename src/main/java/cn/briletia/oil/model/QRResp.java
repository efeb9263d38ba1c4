package cn.briletia.oil.model;

import java.io.Serializable;

/**
 * 加油枪二维码解析结果：location 为要打开的应用内链接（如油站支付页）。
 */
public class QRResp implements Serializable {
    private static final long serialVersionUID = -1934170412366913374L;

    private String location;

    public String getLocation() {
        return location;
    }
}
