package cn.briletia.newcar.model;

import java.io.Serializable;
import java.util.List;

/**
 * 品牌列表接口的结果：分组的品牌和热门品牌。
 */
public class BrandGroups implements Serializable {

    private static final long serialVersionUID = 475331464435684942L;

    private List<BrandGroup> brandGroups;
    private List<Brand> hotBrands;

    public List<BrandGroup> getBrandGroups() {
        return brandGroups;
    }

    public List<Brand> getHotBrands() {
        return hotBrands;
    }
}
