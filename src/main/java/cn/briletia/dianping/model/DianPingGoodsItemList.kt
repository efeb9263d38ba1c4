/*
 * A named ArrayList of GoodsItem that adds no members of its own.
 */
package cn.briletia.dianping.model

import java.util.ArrayList

class DianPingGoodsItemList : ArrayList<GoodsItem>()
