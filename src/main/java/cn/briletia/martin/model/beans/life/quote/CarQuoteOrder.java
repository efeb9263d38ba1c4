/*
 * Carries the fields of one booking request: city, chosen dealers, vehicle model or type, the
 * user's name and phone, whether similar brands are included, and whether it is an inquiry or a
 * test drive.
 */
package cn.briletia.martin.model.beans.life.quote;

import java.io.Serializable;
import java.util.List;

public class CarQuoteOrder implements Serializable
{
    private static final long serialVersionUID = 5697240368305730357L;
    // type
    public final static int ORDER_TYPE_INQUIRY = 0;
    /**
     * These two constants are the values for order_type; since an int field starts at 0, an order
     * whose type is never set counts as ORDER_TYPE_INQUIRY.
     */
    public final static int ORDER_TYPE_TEST_DRIVE = 1;

    /**
     * 城市的ID
     */
    private int city_id;

    /**
     * 经销商的IDS
     */
    private List<Integer> dealer_ids;
    /**
     * 车型的ID
     */
    private int vehicle_model_id = -1;
    /**
     * 类型的ID
     */
    private int vehicle_type_id = -1;
    /**
     * 用户姓名
     */
    private String name;
    /**
     * 用户手机号
     */
    private String phone;
    /**
     * 是否勾选包含相似品牌车型
     */
    private boolean has_similar_sub_brands;
    /**
     * 订单类型: 0.询价预约; 1.试驾预约
     */
    private int order_type;

    public int getCity_id()
    {
        return city_id;
    }

    public void setCity_id(int city_id)
    {
        this.city_id = city_id;
    }

    /**
     * Returns the stored list itself, or null if setDealer_ids was never called; changes made to
     * the returned list change this order.
     */
    public List<Integer> getDealer_ids()
    {
        return dealer_ids;
    }

    public void setDealer_ids(List<Integer> dealer_ids)
    {
        this.dealer_ids = dealer_ids;
    }

    /**
     * Returns -1 until a model id is set, so an unset model can be told apart from a real id;
     * vehicle_type_id starts at -1 in the same way.
     */
    public int getVehicle_model_id()
    {
        return vehicle_model_id;
    }

    public void setVehicle_model_id(int vehicle_model_id)
    {
        this.vehicle_model_id = vehicle_model_id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public int getVehicle_type_id()
    {
        return vehicle_type_id;
    }

    public void setVehicle_type_id(int vehicle_type_id)
    {
        this.vehicle_type_id = vehicle_type_id;
    }

    public boolean isHas_similar_sub_brands()
    {
        return has_similar_sub_brands;
    }

    public void setHas_similar_sub_brands(boolean has_similar_sub_brands)
    {
        this.has_similar_sub_brands = has_similar_sub_brands;
    }

    public int getOrder_type()
    {
        return order_type;
    }

    public void setOrder_type(int order_type)
    {
        this.order_type = order_type;
    }
}
