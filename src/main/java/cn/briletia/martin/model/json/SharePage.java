/*
 * Codes for the pages that can be shared. Each constant's value equals its position, 0 to 13, but
 * code should read getValue rather than ordinal(): inserting a constant would shift the ordinals
 * while the fixed values stay the same. There is no lookup from a code back to a constant.
 */
package cn.briletia.martin.model.json;

public enum SharePage {

    MESSAGE(0),                     //消息
    ONROAD_TIME_LINE(1),		    //玩车-出行记录时间轴
    ONROAD_EVENT(2),                //玩车-事故详情
    ONROAD_WEEK(3),		            //玩车-行车周报
    ONROAD_SHAKE_PK(4),		        //玩车-车手争霸PK场结果
    ONROAD_SHAKE_RANK(5),		    //玩车-车手争霸国度排行榜
    NEARBY_ILLEGAL_PARKING_ADDRESS(6),		        //附近-违章高发街区结果
    NEARBY_ILLEGAL_PARKING_ADDRESS_DETAIL(7),		//附近-违章高发街区详情
	MY_VIOLATIONS(8),		        				//我的-我的违章
	HOT_ILLEGAL_PARKING_ADDRESS_RANKLIST(9),		//热点-违章高发街区排行列表
	HOT_ILLEGAL_PARKING_ADDRESS_DETAIL(10),			//热点-违章高发街区排行详情页
	HOT_CHECK_POINT_RANKLIST(11),					//热点-测速摄像头TOP列表
	HOT_CHECK_POINT_DETAIL(12),						//热点-测速摄像头详情页
	SHARE_WEICHE(13);


    private final int value;

    private SharePage(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
