package cn.briletia.dianping.model.pay

import cn.briletia.dianping.model.DianPingShopInfo
import cn.briletia.dianping.model.RollingBanner
import java.io.Serializable

/*order_sn --	String--	Y- 订单号
user_id --	Int--	Y - 用户id
shop_id  - 	Int	- Y - 门店id/参照 DianPingShopInfo
shop_name  - 	String--	Y - 门店名称
phone --	Array--	Y - 门店电话
goods_amount --	String--	Y - 商品总额
discount_amount --	String--	Y - 各种抵扣金额
order_amount --	String--	Y - 订单应付支付金额
paid_amount  - 	String--	Y - 订单已支付金额
        注：未支付的订单或取消的订单为0
created_at --	String--	Y - 创建时间
need_appoint --	Int--	Y - 0-不需要预约 1-需要预约
pay_at  - 	String	Y - 支付时间，空串表示未支付
refund_at --	String	Y - 退款时间，空串表示未退款
refund_amount --	String	Y - 退款金额，为空串或者0表示未退款
order_status --	Int--	Y - 订单状态
        0-待支付  5-取消  9-待使用  10-已使用(完成)  20-退款中  21-已退款  90-待预约
order_status_str --	String--	Y - 订单状态描述
order_product_attrs--String--	Y-商品属性   :1次|期限 等
order_product_pic --	String--	Y - 商品图片
order_product_name --	String--	Y - 商品名称
order_product_price --	String--	Y - 商品标价
order_product_desc_arr --	Array	Y - 商品属性数组
order_product_desc_arr - Y - 故名思意，商品相关属性
product_color	String	Y - 色系
product_capacity	String	Y - 容量
product_sku_id	Int	Y - SKU属性
order_product_tickets - Array	Y - 二维码数组
        product_qrcode_content--String--	Y - 二维码的内容，离线暂时可生成二维码
        product_qrcode_desc-String-	Y - 二维码描述
        product_exchange_state_desc--String--	Y - 核销状态标签
        product_exchange_state  --Int--	Y - 核销状态。 0-未使用 5-已退款 9-未核销 10-已核销
        product_expire_date --String--	Y - 过期时间
target --	String	Y - 跳转链接
operation_tab --- -- 	RollingBanner  -	Y -运营入口*/
data class DianPingOrderInfo (
        var order_sn:String ="",    //  String	Y	订单
        var user_id:Int =0,   //   Int	Y	用户id
        var shop_id:Int =0,   //   Int   Y	门店id
        var shop_name:String  ="",  //   String	Y	门店名称
        var phone:List<String> =listOf(),    //  Array	Y	门店电话
        var goods_amount:String  ="",    // String	Y	商品总额
        var discount_amount:String  ="", //  String	Y	各种抵扣金额
        var order_amount:String  ="",    // String	Y	订单应付支付金额
        var paid_amount:String  ="",    //   String	Y	订单已支付金额
        var created_at_timestamp:Long=0L,  //   Long	Y	创建时间
        var created_at:String  ="",     //   String	Y	创建时间
        var need_appoint:Int =0, //  Int	Y	0-不需要预约 1-需要预约
        var count: Int =0,
        var payment_way:Int =0,
        var pay_at:String  ="",     //   String	Y	支付时间，空串表示未支付
        var order_status:Int =0, // Int	Y	订单状态 0-待支付  5-取消  9-待使用  10-已使用(完成)  20-退款中  21-已退款  90-待预约
        var order_status_str:String  ="",   //String	Y	订单状态描述
        var order_product_attrs:String ="",   //订单商品属性
        var product_id:Int =0,
        var product_sku_id:Int =0,
        var order_product_pic:String ="",
        var order_product_name:String ="",
        var order_product_price:String ="",
        var order_product_desc_arr:List<DainPingOrderProduceDesc> =listOf(),
        var order_product_tickets: List<DianPingOrderProductTicket> = listOf(),
        var refund_at:String ="",
        var refund_amount:String ="",
        var target:String ="",
        var order_type:Int =0,
        var activity_info: DianPingOrderActivityInfo ? = null,
        var operation_tab: RollingBanner?=null,
        var shop: DianPingShopInfo ? = null,
        var usable_shops_count:Int =0,
        var usable_shops_target:String ="",
        var carwash_cards_target:String ="",
):Serializable{

}
