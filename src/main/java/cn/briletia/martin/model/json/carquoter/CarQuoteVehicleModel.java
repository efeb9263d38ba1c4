/*
 * Serializable description of one vehicle model: title and parent type names, year, image, engine
 * and gearbox text, price range, price cut, reference price, vehicle count, garage flag and two
 * bottom buttons typed from CarQuoteVehicleType. It has only a no-argument constructor and plain
 * accessors, so an instance starts with nulls, zeros and false until set; QuoteModelDealersResp
 * returns such a blank instance when its model is unset.
 */
package cn.briletia.martin.model.json.carquoter;

import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleType;

import java.io.Serializable;

public class CarQuoteVehicleModel implements Serializable {

    private static final long serialVersionUID = 4976930766548656106L;
    private String displacement; // 排量
    private String gearbox; // 变速箱
    private String image_url; // 图片
    /**
     * Read through isIn_garage, the boolean getter form, not getIn_garage.
     */
    private boolean in_garage; // 是否已经加入车库
    /**
     * Both button fields use the nested BottomButton type of CarQuoteVehicleType from the beans
     * package and stay null unless set.
     */
    private CarQuoteVehicleType.BottomButton left_button;
    /**
     * max_price and min_price are doubles while reference_price is a String, so only the first two
     * can be compared numerically without parsing.
     */
    private double max_price; // 车型最高价
    private double min_price; // 车型最低价
    private String name; // 车型显示标题的名字
    /**
     * Passed through unchanged; no code in this class reads its value.
     */
    private int off_read;
    private String power;
    private double price_reduction; // 降价
    private String reference_price; // 参考价
    private CarQuoteVehicleType.BottomButton right_button;
    private int vehicle_model_id; // 车型ID
    private int vehicle_num; // 车辆数量
    private String vehicle_type_name; // 车的大型号
    private String year; // 车型的年代


    /**
     * Leaves every field at its default; QuoteModelDealersResp.getVehicle_model builds its
     * fallback with it.
     */
    public CarQuoteVehicleModel() {

    }

    public String getDisplacement() {
        return displacement;
    }

    public String getGearbox() {
        return gearbox;
    }

    public String getImage_url() {
        return image_url;
    }

    public boolean isIn_garage() {
        return in_garage;
    }

    public CarQuoteVehicleType.BottomButton getLeft_button() {
        return left_button;
    }

    public double getMax_price() {
        return max_price;
    }

    public double getMin_price() {
        return min_price;
    }

    public String getName() {
        return name;
    }

    public int getOff_read() {
        return off_read;
    }

    public String getPower() {
        return power;
    }

    public double getPrice_reduction() {
        return price_reduction;
    }

    public String getReference_price() {
        return reference_price;
    }

    public CarQuoteVehicleType.BottomButton getRight_button() {
        return right_button;
    }

    public int getVehicle_model_id() {
        return vehicle_model_id;
    }

    public int getVehicle_num() {
        return vehicle_num;
    }

    public String getVehicle_type_name() {
        return vehicle_type_name;
    }

    public String getYear() {
        return year;
    }

    public void setDisplacement(String displacement) {
        this.displacement = displacement;
    }

    public void setGearbox(String gearbox) {
        this.gearbox = gearbox;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setIn_garage(boolean in_garage) {
        this.in_garage = in_garage;
    }

    public void setLeft_button(CarQuoteVehicleType.BottomButton left_button) {
        this.left_button = left_button;
    }

    public void setMax_price(double max_price) {
        this.max_price = max_price;
    }

    public void setMin_price(double min_price) {
        this.min_price = min_price;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOff_read(int off_read) {
        this.off_read = off_read;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public void setPrice_reduction(double price_reduction) {
        this.price_reduction = price_reduction;
    }

    public void setReference_price(String reference_price) {
        this.reference_price = reference_price;
    }

    public void setRight_button(CarQuoteVehicleType.BottomButton right_button) {
        this.right_button = right_button;
    }

    public void setVehicle_model_id(int vehicle_model_id) {
        this.vehicle_model_id = vehicle_model_id;
    }

    public void setVehicle_num(int vehicle_num) {
        this.vehicle_num = vehicle_num;
    }

    public void setVehicle_type_name(String vehicle_type_name) {
        this.vehicle_type_name = vehicle_type_name;
    }

    public void setYear(String year) {
        this.year = year;
    }

}
