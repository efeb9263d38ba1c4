package cn.briletia.martin.model.beans.life.quote;

import java.io.Serializable;

/**
 * 报价中的一个车系：名称、图片、价格区间（万元）、级别、国别、排量，车型列表底部的两个按钮。
 */
public class CarQuoteVehicleType implements Serializable {
    private static final long serialVersionUID = 1L;

    private int vehicle_type_id;
    private String name;
    private String image_url;
    private double min_price;
    private double max_price;
    private String level;
    private String country;
    private String sub_brand_name;
    private String displacement;
    private BottomButton left_button;
    private BottomButton right_button;

    public int getVehicle_type_id() {
        return vehicle_type_id;
    }

    public String getName() {
        return name;
    }

    public String getImage_url() {
        return image_url;
    }

    public double getMin_price() {
        return min_price;
    }

    public double getMax_price() {
        return max_price;
    }

    public String getLevel() {
        return level;
    }

    public String getCountry() {
        return country;
    }

    public String getSub_brand_name() {
        return sub_brand_name;
    }

    public String getDisplacement() {
        return displacement;
    }

    public BottomButton getLeft_button() {
        return left_button;
    }

    public BottomButton getRight_button() {
        return right_button;
    }

    /**
     * 车型列表底部的按钮：标题、图标和打开的链接
     */
    public static class BottomButton implements Serializable {
        private static final long serialVersionUID = 1L;

        private String title;
        private String url;
        private String icon_url;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getIcon_url() {
            return icon_url;
        }
    }
}
