package cn.briletia.newcar.model;

import java.io.Serializable;
import java.util.List;

/**
 * 按首字母分组的品牌。
 */
public class BrandGroup implements Serializable {

    private static final long serialVersionUID = 1537293830012357122L;

    private String label;
    private List<Brand> brands;

    public String getLabel() {
        return label;
    }

    public List<Brand> getBrands() {
        return brands;
    }
}
