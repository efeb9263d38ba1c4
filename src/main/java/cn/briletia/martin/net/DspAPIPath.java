package cn.briletia.martin.net;

public enum DspAPIPath {

    HOME_BANNERS("home_banners"),      //主页banner广告
    VIO_BANNERS("vio_banner"),      //查询超限车辆轮播图
    MY_BOTTOM_BANNER("service_banner"),
    VIO_DETAIL("vio_datail_banner"),   //查询超限详情，广告
    NEW_CAR_MAIN("new_car_banner"),   //新车主Tab banner轮播图
    DRIVE_LICENSE("drive_license_banner"),   //驾驶证banner 轮播
    TICKET_HOME("ticket_home_banner"),   //违章处理首页banner 广告
    NEW_CAR_DETAIL("new_car_detail_banner"),   //新车买车列表页
    CAR_LIST("car_list_banner"),   //买车列表页
    TAIL_LIMIT("tail_limit_banner"),   //查询车辆限行车尾号
    ALL_SERVICE("all_services_banner"), // 首页所有功能下的 banner 广告
    NEW_CAR_QUERY_PRICE("new_car_query_price_banner"), //新车车型详情查询底价、获取优惠 banner
    ROLL_NUM("roll_num_banner"), //首页摇号 banner
    OIL_STATION_DETAIL("oil_stations_banner");    // 加油站详情 banner

    private String value;

    private DspAPIPath(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }


}
