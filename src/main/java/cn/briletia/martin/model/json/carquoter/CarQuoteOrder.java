/*
 * Serializable request body for an inquiry or test-drive order: the customer's name and phone,
 * city, chosen dealer ids and the vehicle model id, filled through setters after the no-argument
 * constructor.
 */
package cn.briletia.martin.model.json.carquoter;

import java.io.Serializable;
import java.util.List;

public class CarQuoteOrder implements Serializable {

    /**
     * Allowed values of order_type; setOrder_type does not check its argument, so any int is
     * stored.
     */
    public static final int ORDER_TYPE_INQUIRY = 0; // 询价
    public static final int ORDER_TYPE_TEST_DRIVE = 1; // 试驾
    private static final long serialVersionUID = 5697240368305730357L;
    private int city_id;
    /**
     * Stored and returned as given, so later changes to the caller's list show up here.
     */
    private List<Integer> dealer_ids;
    private String name;
    private int order_type; // 0 询价，1 试驾
    private String phone;
    private int vehicle_model_id; //车型id

    public CarQuoteOrder() {

    }

    public int getCity_id() {
        return city_id;
    }

    public List<Integer> getDealer_ids() {
        return dealer_ids;
    }

    public String getName() {
        return name;
    }

    public int getOrder_type() {
        return order_type;
    }

    public String getPhone() {
        return phone;
    }

    public int getVehicle_model_id() {
        return vehicle_model_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public void setDealer_ids(List<Integer> dealer_ids) {
        this.dealer_ids = dealer_ids;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder_type(int order_type) {
        this.order_type = order_type;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setVehicle_model_id(int vehicle_model_id) {
        this.vehicle_model_id = vehicle_model_id;
    }
}
