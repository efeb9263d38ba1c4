/*
 * Mutable holder for a prepaid card order with public fields. brand takes SINOCHEM (0) or PETRO
 * (1), and nothing here checks any value.
 */
package cn.briletia.oil.model;

import java.io.Serializable;
import cn.briletia.martin.model.json.oil.OilPrepayCard;

public class OilPrepayOrder implements Serializable {
    public static final int SINOCHEM = 0;
    public static final int PETRO = 1;

    public OilPrepayCard card;
    public int brand; // 0 for sinochem, 1 for petro
    public String cardNum;
    public String userPhone;
    public String payment_channel;
    public String order_id;
}
