package cn.briletia.martin.model;

import cn.briletia.martin.model.json.oil.OilPrepayCard;

import java.io.Serializable;

public class OilPrepayOrder implements Serializable {
	/**
	 * These values match the brand field: 0 for SINOCHEM, 1 for PETRO.
	 */
	public static final int SINOCHEM = 0;

	public static final int PETRO = 1;

	/**
	 * order_id, string; 订单编号
	 * 
	 */
	public String order_id;

	/**
	 * brand, int; 油卡所属品牌，0：中石化，1：中石油
	 * 
	 */
	public int brand;

	/**
	 * user_phone, string; 购买者的手机号
	 * 
	 */
	public String userPhone;

	/**
	 * card_num, string; 油卡卡号
	 * 
	 */
	public String cardNum;

	/**
	 * payment_channel, string; 预充值支付方式
	 * 
	 */
	public String payment_channel;

	/**
	 * card, Json Object; 油卡实例
	 * 
	 */
	public OilPrepayCard card;

}
