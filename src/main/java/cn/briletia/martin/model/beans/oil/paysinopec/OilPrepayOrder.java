/*
 * A public-field holder for a prepay card order: order id, payment channel, phone, card number, an
 * int brand and the card object. Two int constants, 0 and 1, are declared alongside.
 */
package cn.briletia.martin.model.beans.oil.paysinopec;

import cn.briletia.martin.model.json.oil.OilPrepayCard;
import java.io.Serializable;

public class OilPrepayOrder implements Serializable {

    public String order_id;// "订单id",

    public String payment_channel;

    public String userPhone;//"用户支付的手机号",

    public String cardNum;//"卡号",

    public int brand;

    public OilPrepayCard card;

    public static final int SINOCHEM = 0; // 中化
    public static final int PETRO = 1; // 中石油
}
