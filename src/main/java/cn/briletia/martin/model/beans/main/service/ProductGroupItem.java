/*
 * Holds one item of a product group, tagged with a service type and a target type and carrying an
 * activity, article or product payload, and picks which of three activity variants to show.
 * getCurrentActivity is the class's only real logic: it reads activity_start_time and
 * activity_end_time together with the start, normal and end activity objects, so all three
 * variants must be set before it can return anything but null. Equality and hashing use
 * service_type, target_type and the three payload fields, leaving out group_item_id, the times and
 * the start and end variants.
 */
package cn.briletia.martin.model.beans.main.service;

import cn.briletia.common.util.TimeUtils2;

import java.io.Serializable;

public class ProductGroupItem implements Serializable {
    /**
     * Possible values for target_type; no code in this class reads them.
     */
    public static final int TARGET_TYPE_ACTIVITY = 1;
    public static final int TARGET_TYPE_ARTICLE = 2;
    public static final int TARGET_TYPE_PRODUCT = 3;
    private static final long serialVersionUID = 3622913937204336875L;
    private int group_item_id;
    private int service_type;
    private int target_type;
    private ItemActivity item_activity;

    /**
     * Read as seconds, since getCurrentActivity multiplies both bounds by 1000 before comparing
     * them with the current time in milliseconds.
     */
    private int activity_start_time;
    private int activity_end_time;


    /**
     * Variants shown before the window opens, and after it closes or when a listed product has no
     * stock.
     */
    private ItemActivity start_item_activity;
    private ItemActivity end_item_activity;


    private ItemArticle item_article;

    private ItemProduct item_product;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProductGroupItem that = (ProductGroupItem) o;

        if (service_type != that.service_type) return false;
        if (target_type != that.target_type) return false;
        if (item_activity != null ? !item_activity.equals(that.item_activity) : that.item_activity != null)
            return false;
        if (item_article != null ? !item_article.equals(that.item_article) : that.item_article != null)
            return false;
        return item_product != null ? item_product.equals(that.item_product) : that.item_product == null;

    }

    public int getActivity_end_time() {
        return activity_end_time;
    }

    public int getActivity_start_time() {
        return activity_start_time;
    }

    public ItemActivity getCurrentActivity(ItemProduct product) {
        // A missing variant gives null rather than a partial answer.
        if (item_activity == null || start_item_activity == null || end_item_activity == null) {
            return null;
        }
        // A null argument falls back to the product attached to the normal activity. If that is
        // also null, the result is null.
        if (product == null) {
            product = item_activity.getProduct();
        }

        if (product == null) {
            return null;
        }

        long time = TimeUtils2.currentTimeMillis();
        // The cast to long comes before the multiplication, so a start of 1500000000 seconds
        // becomes 1500000000000 ms instead of overflowing int. Both bounds of the window are
        // inclusive.
        if (time < ((long) getActivity_start_time()) * 1000L) {
            // 如果活动没有开始，显示开始显示的状态
            return start_item_activity;
        } else if (time >= ((long) getActivity_start_time()) * 1000L
                && time <= ((long) getActivity_end_time()) * 1000L) {
            // Inside the window, the normal activity is shown when num_iid is 0 or less, or when
            // num is above 0. For example, num_iid 5 with num 0 falls through to the end variant.
            if (product.getNum_iid() <= 0) { // 还没有上架
                return item_activity;
            } else if (product.getNum() > 0) { // 在活动时间内并且商品正在售卖的过程中才显示正常状态
                return item_activity;
            }
        }

        // Reached after the window ends, and inside it when a listed product has num 0 or less.
        return end_item_activity;
    }


    public ItemActivity getEnd_item_activity() {
        return end_item_activity;
    }

    public int getGroup_item_id() {
        return group_item_id;
    }

    public ItemActivity getItem_activity() {
        return item_activity;
    }

    public ItemArticle getItem_article() {
        return item_article;
    }

    public ItemProduct getItem_product() {
        return item_product;
    }

    public int getService_type() {
        return service_type;
    }

    public ItemActivity getStart_item_activity() {
        return start_item_activity;
    }

    public int getTarget_type() {
        return target_type;
    }

    /**
     * Combines the same five fields that equals compares, so equal items hash alike.
     */
    @Override
    public int hashCode() {
        int result = service_type;
        result = 31 * result + target_type;
        result = 31 * result + (item_activity != null ? item_activity.hashCode() : 0);
        result = 31 * result + (item_article != null ? item_article.hashCode() : 0);
        result = 31 * result + (item_product != null ? item_product.hashCode() : 0);
        return result;
    }

    public void setActivity_end_time(int activity_end_time) {
        this.activity_end_time = activity_end_time;
    }

    public void setActivity_start_time(int activity_start_time) {
        this.activity_start_time = activity_start_time;
    }

    public void setEnd_item_activity(ItemActivity end_item_activity) {
        this.end_item_activity = end_item_activity;
    }

    public void setGroup_item_id(int group_item_id) {
        this.group_item_id = group_item_id;
    }

    public void setItem_activity(ItemActivity item_activity) {
        this.item_activity = item_activity;
    }

    public void setItem_article(ItemArticle item_article) {
        this.item_article = item_article;
    }

    public void setItem_product(ItemProduct item_product) {
        this.item_product = item_product;
    }

    public void setService_type(int service_type) {
        this.service_type = service_type;
    }

    public void setStart_item_activity(ItemActivity start_item_activity) {
        this.start_item_activity = start_item_activity;
    }

    public void setTarget_type(int target_type) {
        this.target_type = target_type;
    }
}
