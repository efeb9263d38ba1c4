package cn.briletia.martin.net;

import android.content.Context;
import android.webkit.WebSettings;

import cn.briletia.account.model.User;
import cn.briletia.account.model.beans.Coupon;
import cn.briletia.account.model.beans.OrderCoupons;
import cn.briletia.account.model.beans.OrderStatus;
import cn.briletia.account.model.beans.PaymentAccount;
import cn.briletia.account.model.beans.ViolationOrderDetailInfo;
import cn.briletia.common.AppContext;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.net.api.ApiRequestBuilder;
import cn.briletia.common.net.client.RequestBodies;
import cn.briletia.common.util.JsonUtils2;
import cn.briletia.common.util.Logger;
import cn.briletia.location.city.model.CityList;
import cn.briletia.martin.model.beans.GlobalConfig;
import cn.briletia.martin.model.beans.HelpFeedbackResponse;
import cn.briletia.martin.model.beans.LaunchConfig;
import cn.briletia.martin.model.beans.SharePage;
import cn.briletia.martin.model.beans.UserOilOrderInfo;
import cn.briletia.martin.model.beans.YouzanLoginInfo;
import cn.briletia.martin.model.beans.adaggregation.AdAggregationInfo;
import cn.briletia.martin.model.beans.life.onroad.GPSPoint;
import cn.briletia.martin.model.beans.life.onroad.OnroadErrorType;
import cn.briletia.martin.model.beans.life.onroad.OnroadStartTime;
import cn.briletia.martin.model.beans.life.onroad.SegmentList;
import cn.briletia.martin.model.beans.life.onroad.ShakeResult;
import cn.briletia.martin.model.beans.life.onroad.ShakeResultType;
import cn.briletia.martin.model.beans.life.onroad.TransMode;
import cn.briletia.martin.model.beans.life.onroad.WeeklySummaryList;
import cn.briletia.martin.model.beans.life.quote.CarQuoteBrandResp;
import cn.briletia.martin.model.beans.life.quote.CarQuoteLatestInfo;
import cn.briletia.martin.model.beans.life.quote.CarQuoteOrder;
import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleTypesResp;
import cn.briletia.martin.model.beans.life.quote.FiltersResponse;
import cn.briletia.martin.model.beans.life.quote.QuoteModelDealersResp;
import cn.briletia.martin.model.beans.life.quote.QuoteModelsResp;
import cn.briletia.martin.model.beans.life.quote.QuoteRecordResp;
import cn.briletia.martin.model.beans.life.quote.QuoteVehicleTypeDealersResp;
import cn.briletia.martin.model.beans.main.HomeLatestInfo;
import cn.briletia.martin.model.beans.main.HomeUpdates;
import cn.briletia.martin.model.beans.main.service.AllService;
import cn.briletia.martin.model.beans.oil.pay.PreOilOrderInfoResponse;
import cn.briletia.martin.model.beans.violation.vio.ViolationTicket;
import cn.briletia.martin.model.beans.violation.vio.ViolationTicketsInfo;
import cn.briletia.martin.model.json.APIShareChannel;
import cn.briletia.martin.model.json.Article;
import cn.briletia.martin.model.json.CommentList;
import cn.briletia.martin.model.json.ModeRoute;
import cn.briletia.martin.model.json.NoviceTaskInfo;
import cn.briletia.martin.model.json.SmsCaptchaType;
import cn.briletia.martin.model.beans.life.onroad.SuggestAddresses;
import cn.briletia.martin.model.json.TailLimitCityList;
import cn.briletia.martin.model.json.TailLimitVehicle;
import cn.briletia.martin.model.json.TailLimitVehicleList;
import cn.briletia.martin.model.json.ViolationPaymentShareConfig;
import cn.briletia.martin.model.json.oil.OilStationComment;
import cn.briletia.martin.model.json.oil.OilStationComments;
import cn.briletia.martin.model.json.carquoter.InterestingVehicleTypesResponse;
import cn.briletia.martin.model.json.carquoter.QuoteGarageResp;
import cn.briletia.martin.model.json.carquoter.VehicleTypesResponse;
import cn.briletia.martin.util.AppConfig;
import cn.briletia.news.beans.ArticleNewsTheme;
import cn.briletia.news.beans.ArticleNewsThemeList;
import cn.briletia.news.beans.ArticleNewsUpdate;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.beans.ClassifyFeedsResponse;
import cn.briletia.news.beans.ClassifyResponse;
import cn.briletia.news.beans.FavoriteArticleNewsList;
import cn.briletia.news.beans.PushHistoryArticleListResponse;
import cn.briletia.news.beans.RecommendationsList;
import cn.briletia.news.beans.SubscriptionsList;
import cn.briletia.news.beans.ThemeArticlesInfo;
import cn.briletia.news.beans.ThemeRecommendations;
import cn.briletia.oil.model.CityOilLabel;
import cn.briletia.oil.model.GoodsList;
import cn.briletia.oil.model.GoodsOrder;
import cn.briletia.oil.model.OilCoupons;
import cn.briletia.oil.model.OilLatestInfo;
import cn.briletia.oil.model.OilOderRecordsResp;
import cn.briletia.oil.model.OilPrepayCardAccountInfo;
import cn.briletia.oil.model.OilPrepayCardConfig;
import cn.briletia.oil.model.OilPrepayOrder;
import cn.briletia.oil.model.OilStation;
import cn.briletia.oil.task.OilStationCommentConfigTask;
import cn.briletia.oil.model.OilStationResp;
import cn.briletia.oil.model.OilStations;
import cn.briletia.oil.model.QRResp;
import cn.briletia.oil.model.RefuelOrder;
import cn.briletia.violation.model.beans.recall.ReCallQueryInfo;
import cn.briletia.violation.model.beans.recall.ReCallResult;
import cn.briletia.violation.model.beans.roll.RollNumCityList;
import cn.briletia.violation.model.beans.roll.UserRollNumList;
import cn.briletia.violation.model.beans.ticket.DirectPaymentTicketOrder;
import cn.briletia.violation.model.beans.ticket.TicketHome;
import cn.briletia.violation.model.beans.ticket.TicketModel;
import cn.briletia.violation.model.beans.ticket.TicketNumberVerify;
import cn.briletia.violation.model.beans.ticket.TicketPaymentConfig;
import cn.briletia.violation.model.beans.ticket.TicketPaymentOrder;
import cn.briletia.violation.model.beans.violation.driverLicensePoint.DriverLicense;
import cn.briletia.violation.model.beans.violation.driverLicensePoint.DriverLicenseResp;
import cn.briletia.violation.model.beans.violation.pay.DirectPaymentViolationOrder;
import cn.briletia.violation.model.beans.violation.vehicle.AddVehicleRequest;
import cn.briletia.violation.model.beans.violation.vehicle.CustomRemind;
import cn.briletia.martin.model.NearbyCheckPoint;
import cn.briletia.martin.util.MapUtils;
import cn.briletia.violation.model.beans.violation.vehicle.EditOwnerInfoRequest;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleBrandList;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleInspectionInfo;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleInsuranceInfo;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleLatestInfo;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleList;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleSubTypeList;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleSupplementaryInfo;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleTypeList;
import cn.briletia.violation.model.beans.violation.vehicle.ViolationOrderStatusInfo;
import cn.briletia.violation.model.beans.violation.vehicle.Web122Account;
import cn.briletia.violation.model.beans.violation.vio.TicketInfo;
import cn.briletia.violation.model.beans.violation.vio.UnPaidViolationInfo;
import cn.briletia.violation.model.beans.violation.vio.ViolationInterest;
import cn.briletia.violation.model.beans.violation.vio.QueryDrivingLicenseResponse;
import cn.briletia.violation.model.beans.violation.vio.Violation;
import cn.briletia.violation.model.beans.violation.vio.ViolationPaymentConfig;
import cn.briletia.violation.model.beans.violation.vio.ViolationPaymentOrder;
import cn.briletia.violation.model.beans.violation.vio.ViolationPaymentTextInfo;
import cn.briletia.violation.model.beans.violation.vio.ViolationPaymentVehicleList;
import cn.briletia.violation.model.beans.violation.vio.ViolationShareConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 主接口的请求工厂：每个方法构造一个 ApiRequest，请求在执行时才由 supplier 生成，
 * 地址都在 AppConfig.getMainApiUrl() 之下。
 */
public class ApiRequests {

    private static volatile String webUserAgent;

    /**
     * 相对路径拼在主接口地址之后，路径须以 / 开头
     */
    private static String buildUrl(String relativePath) {
        return AppConfig.getMainApiUrl() + relativePath;
    }

    // 以逗号连接 id，空列表为 null（不发送该参数）
    private static String joinIds(List<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Integer id : ids) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(id);
        }
        return sb.toString();
    }

    private static String joinIds(int[] ids) {
        if (ids == null || ids.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(id);
        }
        return sb.toString();
    }

    /**
     * 系统的 http.agent
     */
    public static String getUserAgent() {
        String ua = System.getProperty("http.agent");
        return ua == null ? "" : ua;
    }

    /**
     * WebView 的 User-Agent，取一次后缓存；取不到时用 http.agent
     */
    public static String getWebUserAgent() {
        if (webUserAgent == null) {
            String ua = null;
            try {
                ua = WebSettings.getDefaultUserAgent(AppContext.getContext());
            } catch (Exception e) {
                Logger.errorWithTag("ApiRequests", "getDefaultUserAgent: " + e);
            }
            webUserAgent = ua != null ? ua : getUserAgent();
        }
        return webUserAgent;
    }

    /**
     * 用户的全部车辆
     */
    public static ApiRequest getVehicles() {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/vehicles"))
                        .build())
                .setResponseClass(VehicleList.class)
                .build();
    }

    /**
     * 用户的所有车辆及当前城市的车辆服务
     */
    public static ApiRequest getVehicleLatestInfo(int cityId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/vehicles/latest"))
                        .addQueryValue("city_id", cityId)
                        .build())
                .setResponseClass(VehicleLatestInfo.class)
                .build();
    }

    /**
     * 添加车辆，车辆信息以 JSON 提交
     */
    public static ApiRequest addVehicle(AddVehicleRequest request) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().post(RequestBodies.createBodyFromObject(request))
                        .url(buildUrl("/vehicles"))
                        .build())
                .setResponseClass(Vehicle.class)
                .build();
    }

    /**
     * 只凭车牌添加车辆
     */
    public static ApiRequest addVehicleByPlate(String plate, int seriesType) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/vehicles/plate"))
                        .addFormValue("license_plate_num", plate)
                        .addFormValue("vehicle_series_type", seriesType)
                        .build())
                .setResponseClass(Vehicle.class)
                .build();
    }

    /**
     * 修改车辆
     */
    public static ApiRequest updateVehicle(int vehicleId, AddVehicleRequest request) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().put(RequestBodies.createBodyFromObject(request))
                        .url(buildUrl("/vehicles/" + vehicleId))
                        .build())
                .setResponseClass(Vehicle.class)
                .build();
    }

    /**
     * 修改车主信息
     */
    public static ApiRequest updateOwnerInfo(int vehicleId, EditOwnerInfoRequest request) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().put(RequestBodies.createBodyFromObject(request))
                        .url(buildUrl("/vehicles/" + vehicleId + "/owner"))
                        .build())
                .setResponseClass(Vehicle.class)
                .build();
    }

    /**
     * 删除车辆
     */
    public static ApiRequest deleteVehicle(int vehicleId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().useDeleteMethod()
                        .url(buildUrl("/vehicles/" + vehicleId))
                        .build())
                .build();
    }

    /**
     * 添加车辆前按车牌查询需要填写的信息
     */
    public static ApiRequest getVehicleGuidance(String plate, int seriesType) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/vehicles/guidance"))
                        .addQueryValue("license_plate_num", plate)
                        .addQueryValue("vehicle_series_type", seriesType)
                        .build())
                .build();
    }

    /**
     * 车辆及其违章
     */
    public static ApiRequest getVehicleViolationsPage(int vehicleId, int loadCount, int cityId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/vehicles/" + vehicleId + "/violations"))
                        .addQueryValue("load_count", loadCount)
                        .addQueryValue("city_id", cityId)
                        .build())
                .setResponseClass(Vehicle.class)
                .build();
    }

    /**
     * 车辆及其违章，从 lastId 之后继续
     */
    public static ApiRequest getCachedVehicleViolations(int vehicleId, int lastId, int loadCount, int cityId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/vehicles/" + vehicleId + "/violations"))
                        .addQueryValue("last_id", lastId)
                        .addQueryValue("load_count", loadCount)
                        .addQueryValue("city_id", cityId)
                        .build())
                .setResponseClass(Vehicle.class)
                .build();
    }

    /**
     * 一条违章
     */
    public static ApiRequest getViolation(int violationId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/violations/" + violationId))
                        .build())
                .setResponseClass(Violation.class)
                .build();
    }

    /**
     * 把违章标为已读
     */
    public static ApiRequest markViolationsRead(int vehicleId, List<Integer> violationIds, boolean display) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/vehicles/" + vehicleId + "/violations/read"))
                        .addFormValue("violation_ids", joinIds(violationIds))
                        .addFormValue("display", display ? 1 : 0)
                        .build())
                .build();
    }

    /**
     * 标记违章地点：用户在地图上为某辆车的一条违章选定的坐标
     */
    public static ApiRequest getViolationLocation(int vehicleId, int violationId, double latitude, double longitude) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/violations/location"))
                        .addQueryValue("vehicle_id", vehicleId)
                        .addQueryValue("violation_id", violationId)
                        .addQueryValue("lat", latitude)
                        .addQueryValue("lon", longitude)
                        .build())
                .build();
    }

    /**
     * 一个违章检测点
     */
    public static ApiRequest getCheckPoint(int checkPointId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/check_points/" + checkPointId))
                        .build())
                .setResponseClass(cn.briletia.martin.model.json.CheckPoint.class)
                .build();
    }

    /**
     * 违章地点的建议地址
     */
    public static ApiRequest getSuggestAddresses(int violationId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/violations/" + violationId + "/suggest_addresses"))
                        .build())
                .setResponseClass(SuggestAddresses.class)
                .build();
    }

    /**
     * 车型（车系）列表
     */
    public static ApiRequest getVehicleTypes(int brandId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/vehicle_types"))
                        .addQueryValue("brand_id", brandId)
                        .build())
                .setResponseClass(VehicleTypeList.class)
                .build();
    }

    /**
     * 车系下的车款
     */
    public static ApiRequest getVehicleSubTypes(int brandId, int typeId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/vehicle_types/" + typeId + "/sub_types"))
                        .addQueryValue("brand_id", brandId)
                        .build())
                .setResponseClass(VehicleSubTypeList.class)
                .build();
    }

    /**
     * 品牌列表
     */
    public static ApiRequest getVehicleBrands() {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/vehicle_brands"))
                        .build())
                .setResponseClass(VehicleBrandList.class)
                .build();
    }

    /**
     * 车辆页推荐文章
     */
    public static ApiRequest getRecommendedArticles(int provinceId, int cityId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/vehicles/articles"))
                        .addQueryValue("prov_id", provinceId)
                        .addQueryValue("city_id", cityId)
                        .build())
                .setResponseClass(ViolationInterest.class)
                .build();
    }

    /**
     * 更新年检、保险信息
     */
    public static ApiRequest updateSupplementaryInfo(int vehicleId, VehicleInspectionInfo inspection, VehicleInsuranceInfo insurance, int registrationTime) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePutMethod()
                        .url(buildUrl("/vehicles/" + vehicleId + "/supplementary"))
                        .addFormValue("inspection", inspection == null ? null : JsonUtils2.toJson(inspection))
                        .addFormValue("insurance", insurance == null ? null : JsonUtils2.toJson(insurance))
                        .addFormValue("registration_time", registrationTime)
                        .build())
                .setResponseClass(VehicleSupplementaryInfo.class)
                .build();
    }

    /**
     * 同 updateSupplementaryInfo
     */
    public static ApiRequest updateRemindInfo(int vehicleId, VehicleInspectionInfo inspection, VehicleInsuranceInfo insurance, int registrationTime) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePutMethod()
                        .url(buildUrl("/vehicles/" + vehicleId + "/supplementary"))
                        .addFormValue("inspection", inspection == null ? null : JsonUtils2.toJson(inspection))
                        .addFormValue("insurance", insurance == null ? null : JsonUtils2.toJson(insurance))
                        .addFormValue("registration_time", registrationTime)
                        .build())
                .setResponseClass(VehicleSupplementaryInfo.class)
                .build();
    }

    /**
     * 关闭年检、保险或召回提醒
     */
    public static ApiRequest updateSupplementaryHandled(int vehicleId, boolean inspection, boolean insurance, boolean recall, int newsId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/vehicles/" + vehicleId + "/supplementary/handled"))
                        .addFormValue("inspection", inspection ? 1 : 0)
                        .addFormValue("insurance", insurance ? 1 : 0)
                        .addFormValue("recall", recall ? 1 : 0)
                        .addFormValue("news_id", newsId)
                        .build())
                .setResponseClass(VehicleSupplementaryInfo.class)
                .build();
    }

    /**
     * 同 updateSupplementaryHandled
     */
    public static ApiRequest closeRemind(int vehicleId, boolean inspection, boolean insurance, boolean recall, int newsId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/vehicles/" + vehicleId + "/supplementary/handled"))
                        .addFormValue("inspection", inspection ? 1 : 0)
                        .addFormValue("insurance", insurance ? 1 : 0)
                        .addFormValue("recall", recall ? 1 : 0)
                        .addFormValue("news_id", newsId)
                        .build())
                .setResponseClass(VehicleSupplementaryInfo.class)
                .build();
    }

    /**
     * 提醒推送开关
     */
    public static ApiRequest updateRemindSwitch(int vehicleId, boolean violation, int open) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePutMethod()
                        .url(buildUrl("/vehicles/" + vehicleId + "/remind_switch"))
                        .addFormValue("type", violation ? "violation" : "reminder")
                        .addFormValue("open", open)
                        .build())
                .build();
    }

    /**
     * 附近某类地点（摄像头、停车场、银行、加油站、交通队），由近及远
     */
    public static ApiRequest getNearbyPois(MapUtils.POIType type, double latitude, double longitude) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/nearby/pois"))
                        .addQueryValue("type", type.name())
                        .addQueryValue("latitude", latitude)
                        .addQueryValue("longitude", longitude)
                        .build())
                .setResponseClass(NearbyCheckPoint[].class)
                .build();
    }

    /**
     * 保存自定义提醒：新建时添加到车辆，编辑时按提醒 id 更新
     */
    public static ApiRequest saveCustomRemind(CustomRemind remind, boolean create) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> {
                    String path = "/vehicles/" + remind.getVehicle_id() + "/custom_reminders";
                    ApiRequestBuilder builder = create ? new ApiRequestBuilder().usePostMethod().url(buildUrl(path))
                            : new ApiRequestBuilder().usePutMethod().url(buildUrl(path + "/" + remind.getReminder_id()));
                    return builder.addFormValue("theme", remind.getTheme())
                            .addFormValue("time", remind.getTime())
                            .addFormValue("calendar_id", remind.getCalendar_id())
                            .build();
                })
                .setResponseClass(CustomRemind.class)
                .build();
    }

    /**
     * 稍后提醒添加车辆
     */
    public static ApiRequest addVehiclePush(int seconds, String plate) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/vehicle_push"))
                        .addFormValue("seconds", seconds)
                        .addFormValue("license_plate_num", plate)
                        .build())
                .build();
    }

    /**
     * 稍后提醒添加车辆
     */
    public static ApiRequest addVehiclePushDelay(int seconds) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/vehicle_push"))
                        .addFormValue("seconds", seconds)
                        .build())
                .build();
    }

    /**
     * 取消添加车辆提醒
     */
    public static ApiRequest deleteAddVehiclePush() {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().useDeleteMethod()
                        .url(buildUrl("/vehicle_push"))
                        .build())
                .build();
    }

    /**
     * 取消某车牌的添加车辆提醒
     */
    public static ApiRequest deleteAddVehiclePushByPlate(String plate) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().useDeleteMethod()
                        .url(buildUrl("/vehicle_push"))
                        .addQueryValue("license_plate_num", plate)
                        .build())
                .build();
    }

    /**
     * 同 addVehiclePushDelay
     */
    public static ApiRequest createAlarmRequest(int seconds) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/vehicle_push"))
                        .addFormValue("seconds", seconds)
                        .build())
                .build();
    }

    /**
     * 同 deleteAddVehiclePush
     */
    public static ApiRequest cancelAlarmRequest() {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().useDeleteMethod()
                        .url(buildUrl("/vehicle_push"))
                        .build())
                .build();
    }

    /**
     * 核验车主的 12123 账号
     */
    public static ApiRequest verifyWeb122Account(int vehicleId, String userName, String phone, String identityCard) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/vehicles/" + vehicleId + "/web122/verify"))
                        .addFormValue("user_name", userName)
                        .addFormValue("phone", phone)
                        .addFormValue("identity_card", identityCard)
                        .build())
                .setResponseClass(Web122Account.class)
                .build();
    }

    /**
     * 选择车主账号
     */
    public static ApiRequest updateWeb122Account(int vehicleId, int accountId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePutMethod()
                        .url(buildUrl("/vehicles/" + vehicleId + "/web122"))
                        .addFormValue("web_122_account_id", accountId)
                        .build())
                .setResponseClass(Web122Account.class)
                .build();
    }

    /**
     * 设置 12123 密码
     */
    public static ApiRequest setWeb122Password(int vehicleId, String password) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePutMethod()
                        .url(buildUrl("/vehicles/" + vehicleId + "/web122/password"))
                        .addFormValue("password", password)
                        .build())
                .setResponseClass(Web122Account.class)
                .build();
    }

    /**
     * 重设 12123 密码
     */
    public static ApiRequest resetWeb122Password(int vehicleId, String captcha, String password) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/vehicles/" + vehicleId + "/web122/password/reset"))
                        .addFormValue("captcha", captcha)
                        .addFormValue("password", password)
                        .build())
                .setResponseClass(Web122Account.class)
                .build();
    }

    /**
     * 注册验证码
     */
    public static ApiRequest verifyRegisterCaptcha(int vehicleId, String captcha) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/vehicles/" + vehicleId + "/web122/register/verify"))
                        .addFormValue("captcha", captcha)
                        .build())
                .setResponseClass(Web122Account.class)
                .build();
    }

    /**
     * 重发注册验证码
     */
    public static ApiRequest resendRegisterCaptcha(int vehicleId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/vehicles/" + vehicleId + "/web122/register/captcha"))
                        .build())
                .setResponseClass(Web122Account.class)
                .build();
    }

    /**
     * 重发重设密码验证码
     */
    public static ApiRequest resendResetPasswordCaptcha(int vehicleId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/vehicles/" + vehicleId + "/web122/password/captcha"))
                        .build())
                .setResponseClass(Web122Account.class)
                .build();
    }

    /**
     * 违章分享配置
     */
    public static ApiRequest getViolationShareConfig() {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/violations/share_config"))
                        .build())
                .setResponseClass(ViolationShareConfig.class)
                .build();
    }

    /**
     * 代缴订单状态
     */
    public static ApiRequest getViolationOrderStatus() {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/violation_orders/status"))
                        .build())
                .setResponseClass(ViolationOrderStatusInfo.class)
                .build();
    }

    /**
     * 未处理的代缴
     */
    public static ApiRequest getNonpayViolations() {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/nonpay_violations"))
                        .build())
                .setResponseClass(UnPaidViolationInfo.class)
                .build();
    }

    /**
     * 车辆可代缴的违章罚单
     */
    public static ApiRequest getViolationTickets(int vehicleId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/vehicles/" + vehicleId + "/violation_tickets"))
                        .build())
                .setResponseClass(ViolationTicketsInfo.class)
                .build();
    }

    /**
     * 代缴页的说明文字（处理时间、提示），按车牌
     */
    public static ApiRequest getViolationPaymentDocument(String plateNum) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/violation_payment/document"))
                        .addQueryValue("license_plate_num", plateNum)
                        .build())
                .setResponseClass(ViolationPaymentTextInfo.class)
                .build();
    }

    /**
     * 代缴扣分罚单前查询驾驶证的分数
     */
    public static ApiRequest submitDrivingLicenseQuery(int vehicleId, String identityCard, String documentNum,
                                                       List<ViolationTicket> tickets) {
        Map<String, Object> query = new HashMap<>();
        query.put("identity_card", identityCard);
        query.put("document_num", documentNum);
        query.put("tickets", tickets);
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().post(RequestBodies.createBodyFromObject(query))
                        .url(buildUrl("/vehicles/" + vehicleId + "/driving_license_query"))
                        .build())
                .setResponseClass(QueryDrivingLicenseResponse.class)
                .build();
    }

    /**
     * 提交待缴的违章
     */
    public static ApiRequest submitNonpayViolation(ViolationPaymentOrder order) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().post(RequestBodies.createBodyFromObject(order))
                        .url(buildUrl("/nonpay_violations"))
                        .build())
                .setResponseClass(UnPaidViolationInfo.class)
                .build();
    }

    /**
     * 待支付代缴订单的详情
     */
    public static ApiRequest getNonpayViolationDetail(String orderId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/nonpay_violations/" + orderId))
                        .build())
                .setResponseClass(ViolationOrderDetailInfo.class)
                .build();
    }

    /**
     * 取消代缴订单
     */
    public static ApiRequest cancelNonpayOrder(String orderId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().useDeleteMethod()
                        .url(buildUrl("/nonpay_violations/" + orderId))
                        .build())
                .build();
    }

    /**
     * 代缴订单过期
     */
    public static ApiRequest expireNonpayOrder(String orderId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/nonpay_violations/" + orderId + "/expire"))
                        .build())
                .build();
    }

    /**
     * 支付前核对代缴订单
     */
    public static ApiRequest checkNonpayOrder(String orderId, Coupon coupon) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/nonpay_violations/" + orderId + "/check"))
                        .addFormValue("coupon_id", coupon == null ? null : coupon.getCoupon_id())
                        .build())
                .setResponseClass(OrderStatus.class)
                .build();
    }

    /**
     * 支付前核对订单状态
     */
    public static ApiRequest checkOrderStatus(String orderId, Coupon coupon) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/violation_orders/" + orderId + "/check"))
                        .addFormValue("coupon_id", coupon == null ? null : coupon.getCoupon_id())
                        .build())
                .setResponseClass(OrderStatus.class)
                .build();
    }

    /**
     * 可代缴的车辆
     */
    public static ApiRequest getViolationPaymentVehicles() {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/payment_vehicles"))
                        .build())
                .setResponseClass(ViolationPaymentVehicleList.class)
                .build();
    }

    /**
     * 同 getViolationPaymentVehicles
     */
    public static ApiRequest getPaymentVehicles() {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/payment_vehicles"))
                        .build())
                .setResponseClass(ViolationPaymentVehicleList.class)
                .build();
    }

    /**
     * 代缴配置
     */
    public static ApiRequest getViolationPaymentConfig(String configType) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/violation_payment/config"))
                        .addQueryValue("config_type", configType)
                        .build())
                .setResponseClass(ViolationPaymentConfig.class)
                .build();
    }

    /**
     * 代缴订单可用的优惠券
     */
    public static ApiRequest getViolationPaymentCoupons(int orderId, int[] couponIds) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/violation_orders/" + orderId + "/coupons"))
                        .addQueryValue("coupon_ids", joinIds(couponIds))
                        .build())
                .setResponseClass(OrderCoupons.class)
                .build();
    }

    /**
     * 创建代缴订单
     */
    public static ApiRequest createViolationPaymentOrder(ViolationPaymentOrder order, boolean payByBalance, boolean useCoupons) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/violation_orders"))
                        .addFormValue("order", JsonUtils2.toJson(order))
                        .addFormValue("pay_by_balance", payByBalance ? 1 : 0)
                        .addFormValue("use_coupons", useCoupons ? 1 : 0)
                        .build())
                .setResponseClass(ViolationPaymentOrder.class)
                .build();
    }

    /**
     * 支付代缴订单
     */
    public static ApiRequest payViolationOrder(String payMethod, String orderId, Coupon coupon, double amount, double discount, String sign) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/violation_orders/" + orderId + "/pay"))
                        .addFormValue("payment_channel", payMethod)
                        .addFormValue("coupon_id", coupon == null ? null : coupon.getCoupon_id())
                        .addFormValue("amount", amount)
                        .addFormValue("discount", discount)
                        .addFormValue("sign", sign)
                        .build())
                .setResponseClass(DirectPaymentViolationOrder.class)
                .build();
    }

    /**
     * 代缴分享配置
     */
    public static ApiRequest getViolationPaymentShareConfig(String enterKey, String action) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/violation_payment/share_config"))
                        .addQueryValue("enter_key", enterKey)
                        .addQueryValue("action", action)
                        .build())
                .setResponseClass(ViolationPaymentShareConfig.class)
                .build();
    }

    /**
     * 领取分享红包
     */
    public static ApiRequest getOrderShare(String hongbaoUuid) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/hongbao/" + hongbaoUuid))
                        .build())
                .build();
    }

    /**
     * 反馈支付失败
     */
    public static ApiRequest reportPaymentFailed(String contact) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/violation_payment/failed"))
                        .addFormValue("contact", contact)
                        .build())
                .build();
    }

    /**
     * 罚单代缴首页
     */
    public static ApiRequest getNewTicketHome() {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/tickets/home"))
                        .build())
                .setResponseClass(TicketHome.class)
                .build();
    }

    /**
     * 按决定书编号查询罚单
     */
    public static ApiRequest checkTicketNumber(String ticketNo) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/tickets/" + ticketNo))
                        .build())
                .setResponseClass(TicketInfo.class)
                .build();
    }

    /**
     * 核验罚单编号
     */
    public static ApiRequest verifyTicketNumber(TicketNumberVerify verify) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().post(RequestBodies.createBodyFromObject(verify))
                        .url(buildUrl("/tickets/verify"))
                        .build())
                .build();
    }

    /**
     * 罚单代缴配置
     */
    public static ApiRequest getTicketPaymentConfig(int cityId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/tickets/config"))
                        .addQueryValue("city_id", cityId)
                        .build())
                .setResponseClass(TicketPaymentConfig.class)
                .build();
    }

    /**
     * 罚单可用的优惠券
     */
    public static ApiRequest getTicketPaymentCoupons(int cityId, double serviceFee, double fine) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/tickets/coupons"))
                        .addQueryValue("city_id", cityId)
                        .addQueryValue("service_fee", serviceFee)
                        .addQueryValue("fine", fine)
                        .build())
                .setResponseClass(OrderCoupons.class)
                .build();
    }

    /**
     * 同 getTicketPaymentCoupons
     */
    public static ApiRequest getTicketCoupons(int cityId, double serviceFee, double fine) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/tickets/coupons"))
                        .addQueryValue("city_id", cityId)
                        .addQueryValue("service_fee", serviceFee)
                        .addQueryValue("fine", fine)
                        .build())
                .setResponseClass(OrderCoupons.class)
                .build();
    }

    /**
     * 创建罚单代缴订单，按支付渠道返回不同的订单
     */
    public static ApiRequest createTicketPaymentOrder(TicketModel ticket, Class<?> responseClass) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().post(RequestBodies.createBodyFromObject(ticket))
                        .url(buildUrl("/ticket_orders"))
                        .build())
                .setResponseClass(responseClass)
                .build();
    }

    /**
     * 同 createTicketPaymentOrder
     */
    public static ApiRequest payTicket(TicketPaymentOrder ticket, Class<?> responseClass) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().post(RequestBodies.createBodyFromObject(ticket))
                        .url(buildUrl("/ticket_orders"))
                        .build())
                .setResponseClass(responseClass)
                .build();
    }

    /**
     * 罚单订单
     */
    public static ApiRequest getTicketOrder(String orderId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/ticket_orders/" + orderId))
                        .build())
                .setResponseClass(DirectPaymentTicketOrder.class)
                .build();
    }

    /**
     * 同 getTicketOrder
     */
    public static ApiRequest getTicketPaymentResult(String orderId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/ticket_orders/" + orderId))
                        .build())
                .setResponseClass(DirectPaymentTicketOrder.class)
                .build();
    }

    /**
     * 驾驶证列表
     */
    public static ApiRequest getDriverLicense() {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/driver_licenses"))
                        .build())
                .setResponseClass(DriverLicenseResp.class)
                .build();
    }

    /**
     * 同 getDriverLicense
     */
    public static ApiRequest getLicensePointInfo() {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/driver_licenses"))
                        .build())
                .setResponseClass(DriverLicenseResp.class)
                .build();
    }

    /**
     * 保存驾驶证，有 row_id 时修改
     */
    public static ApiRequest saveDriverLicense(DriverLicense license) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().post(RequestBodies.createBodyFromObject(license))
                        .url(buildUrl("/driver_licenses"))
                        .build())
                .setResponseClass(DriverLicense.class)
                .build();
    }

    /**
     * 删除驾驶证
     */
    public static ApiRequest deleteDriverLicense(int rowId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().useDeleteMethod()
                        .url(buildUrl("/driver_licenses/" + rowId))
                        .build())
                .build();
    }

    /**
     * 查询驾驶证记分
     */
    public static ApiRequest queryDriverLicensePoints(int rowId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/driver_licenses/" + rowId + "/points"))
                        .build())
                .setResponseClass(DriverLicense.class)
                .build();
    }

    /**
     * 同 queryDriverLicensePoints
     */
    public static ApiRequest getDriverLicensePoints(int rowId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/driver_licenses/" + rowId + "/points"))
                        .build())
                .setResponseClass(DriverLicense.class)
                .build();
    }

    /**
     * 驾驶证推送开关
     */
    public static ApiRequest setLicensePushEnabled(boolean enabled, int rowId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePutMethod()
                        .url(buildUrl("/driver_licenses/" + rowId + "/push"))
                        .addFormValue("enabled", enabled ? 1 : 0)
                        .build())
                .setResponseClass(DriverLicense.class)
                .build();
    }

    /**
     * 同 setLicensePushEnabled
     */
    public static ApiRequest setDriverLicensePush(boolean enabled, int rowId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePutMethod()
                        .url(buildUrl("/driver_licenses/" + rowId + "/push"))
                        .addFormValue("enabled", enabled ? 1 : 0)
                        .build())
                .setResponseClass(DriverLicense.class)
                .build();
    }

    /**
     * 召回查询页：用户车辆和召回资讯
     */
    public static ApiRequest getReCallQueryInfo(int page, int pageSize) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/recall/query_info"))
                        .addQueryValue("page", page)
                        .addQueryValue("page_size", pageSize)
                        .build())
                .setResponseClass(ReCallQueryInfo.class)
                .build();
    }

    /**
     * 同 getReCallQueryInfo
     */
    public static ApiRequest getRecallQueryInfo(int page, int pageSize) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/recall/query_info"))
                        .addQueryValue("page", page)
                        .addQueryValue("page_size", pageSize)
                        .build())
                .setResponseClass(ReCallQueryInfo.class)
                .build();
    }

    /**
     * 召回资讯，从 lastNewsId 之后
     */
    public static ApiRequest getRecallNews(int lastNewsId, int pageSize) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/recall/query_info"))
                        .addQueryValue("last_news_id", lastNewsId)
                        .addQueryValue("page_size", pageSize)
                        .build())
                .setResponseClass(ReCallQueryInfo.class)
                .build();
    }

    /**
     * 按车型查询召回
     */
    public static ApiRequest queryRecall(int brandId, int typeId, int subTypeId, int vehicleId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/recall/result"))
                        .addQueryValue("brand_id", brandId)
                        .addQueryValue("type_id", typeId)
                        .addQueryValue("sub_type_id", subTypeId)
                        .addQueryValue("vehicle_id", vehicleId)
                        .build())
                .setResponseClass(ReCallResult.class)
                .build();
    }

    /**
     * 同 queryRecall
     */
    public static ApiRequest getRecallResult(int brandId, int typeId, int subTypeId, int vehicleId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/recall/result"))
                        .addQueryValue("brand_id", brandId)
                        .addQueryValue("type_id", typeId)
                        .addQueryValue("sub_type_id", subTypeId)
                        .addQueryValue("vehicle_id", vehicleId)
                        .build())
                .setResponseClass(ReCallResult.class)
                .build();
    }

    /**
     * 按车型查询召回
     */
    public static ApiRequest checkRecall(int brandId, int typeId, int subTypeId, int vehicleId, int fromPush) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/recall/result"))
                        .addQueryValue("brand_id", brandId)
                        .addQueryValue("type_id", typeId)
                        .addQueryValue("sub_type_id", subTypeId)
                        .addQueryValue("vehicle_id", vehicleId)
                        .addQueryValue("from_push", fromPush)
                        .build())
                .setResponseClass(ReCallResult.class)
                .build();
    }

    /**
     * 按车架号精确查询召回
     */
    public static ApiRequest checkRecallByVin(String vin, int vehicleId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/recall/result/vin"))
                        .addQueryValue("vin", vin)
                        .addQueryValue("vehicle_id", vehicleId)
                        .build())
                .setResponseClass(ReCallResult.class)
                .build();
    }

    /**
     * 同 checkRecallByVin
     */
    public static ApiRequest getPreciseRecallResult(String vin, int vehicleId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/recall/result/vin"))
                        .addQueryValue("vin", vin)
                        .addQueryValue("vehicle_id", vehicleId)
                        .build())
                .setResponseClass(ReCallResult.class)
                .build();
    }

    /**
     * 记录查询过召回的车辆
     */
    public static ApiRequest checkRecallUser(int vehicleId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/recall/users"))
                        .addFormValue("vehicle_id", vehicleId)
                        .build())
                .build();
    }

    /**
     * 召回资讯分享次数
     */
    public static ApiRequest shareRecallNews(int shareCount, int newsId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePutMethod()
                        .url(buildUrl("/recall/news/" + newsId + "/share"))
                        .addFormValue("share_count", shareCount)
                        .build())
                .build();
    }

    /**
     * 同 shareRecallNews
     */
    public static ApiRequest updateShareCount(int shareCount, int newsId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePutMethod()
                        .url(buildUrl("/recall/news/" + newsId + "/share"))
                        .addFormValue("share_count", shareCount)
                        .build())
                .build();
    }

    /**
     * 支持摇号查询的城市
     */
    public static ApiRequest getRollNumCities() {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/roll/cities"))
                        .build())
                .setResponseClass(RollNumCityList.class)
                .build();
    }

    /**
     * 用户的摇号编码
     */
    public static ApiRequest getRollNums(int page) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/roll/nums"))
                        .addQueryValue("page", page)
                        .build())
                .setResponseClass(UserRollNumList.class)
                .build();
    }

    /**
     * 同 getRollNums
     */
    public static ApiRequest getUserRollNums(int page) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/roll/nums"))
                        .addQueryValue("page", page)
                        .build())
                .setResponseClass(UserRollNumList.class)
                .build();
    }

    /**
     * 添加摇号编码
     */
    public static ApiRequest submitRollNum(String number, int cityId, String comment) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/roll/nums"))
                        .addFormValue("roll_num", number)
                        .addFormValue("city_id", cityId)
                        .addFormValue("comment", comment)
                        .build())
                .setResponseClass(UserRollNumList.class)
                .build();
    }

    /**
     * 修改摇号编码
     */
    public static ApiRequest updateRollNum(int rollId, int cityId, String comment, String number) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePutMethod()
                        .url(buildUrl("/roll/nums/" + rollId))
                        .addFormValue("roll_num", number)
                        .addFormValue("city_id", cityId)
                        .addFormValue("comment", comment)
                        .build())
                .setResponseClass(UserRollNumList.class)
                .build();
    }

    /**
     * 删除摇号编码
     */
    public static ApiRequest deleteRollNum(int rollId, int cityId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().useDeleteMethod()
                        .url(buildUrl("/roll/nums/" + rollId))
                        .addQueryValue("city_id", cityId)
                        .build())
                .setResponseClass(UserRollNumList.class)
                .build();
    }

    /**
     * 登录摇号账号
     */
    public static ApiRequest rollNumLogin(String number, int cityId, String secret) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/roll/accounts"))
                        .addFormValue("account", number)
                        .addFormValue("city_id", cityId)
                        .addFormValue("password", secret)
                        .build())
                .setResponseClass(UserRollNumList.class)
                .build();
    }

    /**
     * 删除摇号账号
     */
    public static ApiRequest deleteRollNumAccount(int accountId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().useDeleteMethod()
                        .url(buildUrl("/roll/accounts/" + accountId))
                        .build())
                .setResponseClass(UserRollNumList.class)
                .build();
    }

    /**
     * 同 deleteRollNumAccount
     */
    public static ApiRequest deleteRollAccount(int accountId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().useDeleteMethod()
                        .url(buildUrl("/roll/accounts/" + accountId))
                        .build())
                .setResponseClass(UserRollNumList.class)
                .build();
    }

    /**
     * 添加限行提醒的车辆
     */
    public static ApiRequest queryTailLimitVehicles(String plate, ArrayList<Integer> cityIds) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/tail_limit/vehicles"))
                        .addFormValue("license_plate_num", plate)
                        .addFormValue("city_ids", joinIds(cityIds))
                        .build())
                .setResponseClass(TailLimitVehicle.class)
                .build();
    }

    /**
     * 修改限行提醒的城市
     */
    public static ApiRequest updateTailLimitVehicle(String plate, ArrayList<Integer> cityIds) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePutMethod()
                        .url(buildUrl("/tail_limit/vehicles"))
                        .addFormValue("license_plate_num", plate)
                        .addFormValue("city_ids", joinIds(cityIds))
                        .build())
                .setResponseClass(TailLimitVehicle.class)
                .build();
    }

    /**
     * 有限行规则的城市
     */
    public static ApiRequest getTailLimitCities() {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/tail_limit/cities"))
                        .build())
                .setResponseClass(TailLimitCityList.class)
                .build();
    }

    /**
     * 用户设了限行提醒的车辆
     */
    public static ApiRequest getTailLimitVehicles() {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/tail_limit/vehicles"))
                        .build())
                .setResponseClass(TailLimitVehicleList.class)
                .build();
    }

    /**
     * 删除限行提醒的车辆
     */
    public static ApiRequest deleteTailLimitVehicle(String plate) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().useDeleteMethod()
                        .url(buildUrl("/tail_limit/vehicles"))
                        .addQueryValue("license_plate_num", plate)
                        .build())
                .build();
    }

    /**
     * 启动配置：首页的 Tab、是否注入脚本、隐私协议版本
     */
    public static ApiRequest getLaunchConfig() {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/launch_config"))
                        .build())
                .setResponseClass(LaunchConfig.class)
                .build();
    }

    /**
     * 全局配置
     */
    public static ApiRequest getGlobalConfig(int cityId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/global_config"))
                        .addQueryValue("city_id", cityId)
                        .build())
                .setResponseClass(GlobalConfig.class)
                .build();
    }

    /**
     * 推送设置
     */
    public static ApiRequest updatePushSettings(int enablePush, int onroadDailyPush, int onroadStatus, int lowerPricePush) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePutMethod()
                        .url(buildUrl("/global_config/push"))
                        .addFormValue("enable_push", enablePush)
                        .addFormValue("onroad_daily_push", onroadDailyPush)
                        .addFormValue("onroad_status", onroadStatus)
                        .addFormValue("lower_price_push", lowerPricePush)
                        .build())
                .build();
    }

    /**
     * 首页的最新信息（天气、限行、服务、banner...）；dspAd、eventAd 为是否还要弹窗广告与活动
     */
    public static ApiRequest getHomeLatestInfo(int cityId, boolean dspAd, boolean eventAd) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/home/latest"))
                        .addQueryValue("city_id", cityId)
                        .addQueryValue("dsp_ad", dspAd ? 1 : 0)
                        .addQueryValue("event_ad", eventAd ? 1 : 0)
                        .build())
                .setResponseClass(HomeLatestInfo.class)
                .build();
    }

    /**
     * 全部服务
     */
    public static ApiRequest getHomeAllServices() {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/home/services"))
                        .build())
                .setResponseClass(AllService.class)
                .build();
    }

    /**
     * 首页的消息更新
     */
    public static ApiRequest getHomeUpdates(int cityId, int violationsMsgTime, int alertMsgTime, int readingMsgTime) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/home/updates"))
                        .addQueryValue("city_id", cityId)
                        .addQueryValue("violations_msg_time", violationsMsgTime)
                        .addQueryValue("alert_msg_time", alertMsgTime)
                        .addQueryValue("reading_msg_time", readingMsgTime)
                        .build())
                .setResponseClass(HomeUpdates.class)
                .build();
    }

    /**
     * 广告聚合页
     */
    public static ApiRequest getAdAggregation(int id, int cityId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/ad_aggregations/" + id))
                        .addQueryValue("city_id", cityId)
                        .build())
                .setResponseClass(AdAggregationInfo.class)
                .build();
    }

    /**
     * 上报打开的深度链接广告
     */
    public static ApiRequest getDspDeepAd(String adId, int count) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/dsp/deeplink"))
                        .addFormValue("ad_id", adId)
                        .addFormValue("count", count)
                        .build())
                .build();
    }

    /**
     * 城市列表
     */
    public static ApiRequest getCities(boolean test) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/cities"))
                        .addQueryValue("test", test ? 1 : null)
                        .build())
                .setResponseClass(CityList.class)
                .build();
    }

    /**
     * 保存用户所在城市
     */
    public static ApiRequest getMe(int cityId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePutMethod()
                        .url(buildUrl("/me/city"))
                        .addFormValue("city_id", cityId)
                        .build())
                .build();
    }

    /**
     * 帮助与反馈的问题
     */
    public static ApiRequest getHelpFeedbackTheme(int themeId, int type) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/help/themes/" + themeId))
                        .addQueryValue("type", type)
                        .build())
                .setResponseClass(HelpFeedbackResponse.class)
                .build();
    }

    /**
     * 意见反馈
     */
    public static ApiRequest submitFeedback(String content, String contact) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/feedback"))
                        .addFormValue("content", content)
                        .addFormValue("contact", contact)
                        .build())
                .build();
    }

    /**
     * 加油的车牌和油号
     */
    public static ApiRequest getUserOilOrderInfo(String plate, String oilName) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/me/oil_order_info"))
                        .addQueryValue("license_plate_num", plate)
                        .addQueryValue("oil_name", oilName)
                        .build())
                .setResponseClass(UserOilOrderInfo.class)
                .build();
    }

    /**
     * 保存加油的车牌和油号
     */
    public static ApiRequest updateUserOilOrderInfo(String plate, String oilName) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePutMethod()
                        .url(buildUrl("/me/oil_order_info"))
                        .addFormValue("license_plate_num", plate)
                        .addFormValue("oil_name", oilName)
                        .build())
                .setResponseClass(UserOilOrderInfo.class)
                .build();
    }

    /**
     * 用当前会话取用户信息
     */
    public static ApiRequest getInitializationRequest(Context context) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/me"))
                        .build())
                .setResponseClass(User.class)
                .build();
    }

    /**
     * 短信验证码登录
     */
    public static ApiRequest loginByPhoneCaptcha(String phone, String captcha) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/sessions/sms"))
                        .addFormValue("phone", phone)
                        .addFormValue("captcha", captcha)
                        .build())
                .setResponseClass(User.class)
                .build();
    }

    /**
     * 一键登录
     */
    public static ApiRequest quicklyLogin(String token) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/sessions/token"))
                        .addFormValue("token", token)
                        .build())
                .setResponseClass(User.class)
                .build();
    }

    /**
     * 微信登录
     */
    public static ApiRequest weixinLogin(String weixinId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/sessions/weixin"))
                        .addFormValue("weixin_id", weixinId)
                        .build())
                .setResponseClass(User.class)
                .build();
    }

    /**
     * 发送短信验证码
     */
    public static ApiRequest getSmsCaptcha(String phone, String imageCaptcha, String captchaToken, int type, String weixinId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/sms_captcha"))
                        .addFormValue("phone", phone)
                        .addFormValue("captcha", imageCaptcha)
                        .addFormValue("captcha_token", captchaToken)
                        .addFormValue("type", type)
                        .addFormValue("weixin_id", weixinId)
                        .build())
                .build();
    }

    /**
     * 绑定手机号
     */
    public static ApiRequest bindPhone(String phone, String captcha, int newUser, String weixinId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/me/phone"))
                        .addFormValue("phone", phone)
                        .addFormValue("captcha", captcha)
                        .addFormValue("new_user", newUser)
                        .addFormValue("weixin_id", weixinId)
                        .build())
                .setResponseClass(User.class)
                .build();
    }

    /**
     * 绑定手机号（短信验证码）
     */
    public static ApiRequest bindPhone(String captcha, String phone, SmsCaptchaType type) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/me/phone"))
                        .addFormValue("phone", phone)
                        .addFormValue("captcha", captcha)
                        .addFormValue("type", type.getValue())
                        .build())
                .setResponseClass(User.class)
                .build();
    }

    /**
     * 新微信用户绑定手机号
     */
    public static ApiRequest bindNewPhone(int cityId, String phone, String captcha, String password, String weixinId, boolean newUser) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/me/phone"))
                        .addFormValue("city_id", cityId)
                        .addFormValue("phone", phone)
                        .addFormValue("captcha", captcha)
                        .addFormValue("password", password)
                        .addFormValue("weixin_id", weixinId)
                        .addFormValue("new_user", newUser ? 1 : 0)
                        .build())
                .setResponseClass(User.class)
                .build();
    }

    /**
     * 手机号已绑定其他微信时选择保留的账号
     */
    public static ApiRequest checkPhoneBindConflict(boolean retainWechat, String phone, String weixinId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/me/phone/conflict"))
                        .addFormValue("retain_weixin", retainWechat ? 1 : 0)
                        .addFormValue("phone", phone)
                        .addFormValue("weixin_id", weixinId)
                        .build())
                .setResponseClass(User.class)
                .build();
    }

    /**
     * 更换手机号或微信
     */
    public static ApiRequest alterAccount(String password, String phone, String captcha, String weixinId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePutMethod()
                        .url(buildUrl("/me/account"))
                        .addFormValue("password", password)
                        .addFormValue("phone", phone)
                        .addFormValue("captcha", captcha)
                        .addFormValue("weixin_id", weixinId)
                        .build())
                .setResponseClass(User.class)
                .build();
    }

    /**
     * 校验登录密码
     */
    public static ApiRequest verifyPassword(String password) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/me/password/verify"))
                        .addFormValue("password", password)
                        .build())
                .build();
    }

    /**
     * 修改登录密码
     */
    public static ApiRequest changePassword(String oldPassword, String newPassword) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePutMethod()
                        .url(buildUrl("/me/password"))
                        .addFormValue("old_password", oldPassword)
                        .addFormValue("password", newPassword)
                        .build())
                .build();
    }

    /**
     * 申请重设密码
     */
    public static ApiRequest requestPasswordReset(String phone) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/password_reset"))
                        .addFormValue("phone", phone)
                        .build())
                .build();
    }

    /**
     * 支付账户
     */
    public static ApiRequest getPaymentAccount(int cityId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/me/payment_account"))
                        .addQueryValue("city_id", cityId)
                        .build())
                .setResponseClass(PaymentAccount.class)
                .build();
    }

    /**
     * 有赞登录信息
     */
    public static ApiRequest createYouzanLoginRequest(boolean async) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/youzan/login"))
                        .addQueryValue("async", async ? 1 : 0)
                        .build())
                .setResponseClass(YouzanLoginInfo.class)
                .build();
    }

    /**
     * 更新推送绑定
     */
    public static ApiRequest updateToken(Context context, String phone, String userId, String cityCode) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePutMethod()
                        .url(buildUrl("/push/token"))
                        .addFormValue("phone", phone)
                        .addFormValue("user_id", userId)
                        .addFormValue("city_code", cityCode)
                        .build())
                .build();
    }

    /**
     * 回执收到的推送
     */
    public static ApiRequest reportPushReceived(Context context, String pushId, String pushToken, boolean ackFlag) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/push/ack"))
                        .addFormValue("push_id", pushId)
                        .addFormValue("push_token", pushToken)
                        .addFormValue("ack", ackFlag ? 1 : 0)
                        .build())
                .build();
    }

    /**
     * 请求再推送一次
     */
    public static ApiRequest pushAgain(JSONObject message) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().post(RequestBodies.createBodyFromString(message.toString()))
                        .url(buildUrl("/push/again"))
                        .build())
                .build();
    }

    /**
     * 同 pushAgain
     */
    public static ApiRequest askPushAgain(JSONObject message) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().post(RequestBodies.createBodyFromString(message.toString()))
                        .url(buildUrl("/push/again"))
                        .build())
                .build();
    }

    /**
     * 评论文章
     */
    public static ApiRequest addArticleComment(boolean anonymous, String comment, long articleId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/articles/" + articleId + "/comments"))
                        .addFormValue("content", comment)
                        .addFormValue("anonymous", anonymous ? 1 : 0)
                        .build())
                .build();
    }

    /**
     * 同 addArticleComment
     */
    public static ApiRequest postComment(long articleId, String comment, boolean anonymous) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/articles/" + articleId + "/comments"))
                        .addFormValue("content", comment)
                        .addFormValue("anonymous", anonymous ? 1 : 0)
                        .build())
                .build();
    }

    /**
     * 评论资讯
     */
    public static ApiRequest addFeedComment(long articleId, String comment, boolean anonymous) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/articles/" + articleId + "/comments"))
                        .addFormValue("content", comment)
                        .addFormValue("anonymous", anonymous ? 1 : 0)
                        .build())
                .build();
    }

    /**
     * 点赞评论
     */
    public static ApiRequest likeComment(long articleId, int commentId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/articles/" + articleId + "/comments/" + commentId + "/like"))
                        .build())
                .build();
    }

    /**
     * 上报无法播放的视频
     */
    public static ApiRequest reportInvalidVideo(long articleId, String url) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/feeds/articles/" + articleId + "/video_error"))
                        .addFormValue("url", url)
                        .build())
                .build();
    }

    /**
     * 同 reportInvalidVideo
     */
    public static ApiRequest reportVideoError(long articleId, String url) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/feeds/articles/" + articleId + "/video_error"))
                        .addFormValue("url", url)
                        .build())
                .build();
    }

    /**
     * 专题
     */
    public static ApiRequest getArticleTheme(int themeId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/themes/" + themeId))
                        .build())
                .setResponseClass(ArticleNewsTheme.class)
                .build();
    }

    /**
     * 同 getArticleTheme
     */
    public static ApiRequest getTheme(int themeId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/themes/" + themeId))
                        .build())
                .setResponseClass(ArticleNewsTheme.class)
                .build();
    }

    /**
     * 推荐订阅的专题
     */
    public static ApiRequest getThemeRecommendations() {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/themes/recommendations"))
                        .build())
                .setResponseClass(ThemeRecommendations.class)
                .build();
    }

    /**
     * 订阅的专题
     */
    public static ApiRequest getSubscribingThemes(int page, int pageSize) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/themes/subscriptions"))
                        .addQueryValue("page", page)
                        .addQueryValue("page_size", pageSize)
                        .build())
                .setResponseClass(ArticleNewsThemeList.class)
                .build();
    }

    /**
     * 同 getSubscribingThemes
     */
    public static ApiRequest getSubscribedThemes(int page, int pageSize) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/themes/subscriptions"))
                        .addQueryValue("page", page)
                        .addQueryValue("page_size", pageSize)
                        .build())
                .setResponseClass(ArticleNewsThemeList.class)
                .build();
    }

    /**
     * 同步订阅的专题
     */
    public static ApiRequest updateThemeSubscriptions(List<ArticleNewsTheme> themes) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().put(RequestBodies.createBodyFromObject(themes))
                        .url(buildUrl("/themes/subscriptions"))
                        .build())
                .build();
    }

    /**
     * 资讯频道
     */
    public static ApiRequest getClassify() {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/feeds/classify"))
                        .build())
                .setResponseClass(ClassifyResponse.class)
                .build();
    }

    /**
     * 某个频道的资讯；翻页时 limit_count 为已有页数，index 为列表最后一篇的创建时间
     */
    public static ApiRequest getClassifyFeeds(int classifyId, int limitCount, int pageSize, int index) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/feeds/classify/" + classifyId))
                        .addQueryValue("limit_count", limitCount)
                        .addQueryValue("page_size", pageSize)
                        .addQueryValue("index", index)
                        .build())
                .setResponseClass(ClassifyFeedsResponse.class)
                .build();
    }

    /**
     * 订阅专题的资讯
     */
    public static ApiRequest getSubscriptions(int limitCount, int page, int pageSize, int index, long updateTime,
                                              int feedPage) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/feeds/subscriptions"))
                        .addQueryValue("limit_count", limitCount)
                        .addQueryValue("page", page)
                        .addQueryValue("page_size", pageSize)
                        .addQueryValue("index", index)
                        .addQueryValue("update_time", updateTime)
                        .addQueryValue("feed_page", feedPage)
                        .build())
                .setResponseClass(SubscriptionsList.class)
                .build();
    }

    /**
     * 推荐的资讯：第 page 页；recommendationKey 为上次返回的推荐批次，articlePage 为之前刷新的次数
     */
    public static ApiRequest getRecommendations(int cityId, int pageId, int page, int pageSize, float scale,
                                                String recommendationKey, int articlePage) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/feeds/recommendations"))
                        .addQueryValue("city_id", cityId)
                        .addQueryValue("page_id", pageId)
                        .addQueryValue("page", page)
                        .addQueryValue("page_size", pageSize)
                        .addQueryValue("scale", scale)
                        .addQueryValue("recommendation_key", recommendationKey)
                        .addQueryValue("article_page", articlePage)
                        .build())
                .setResponseClass(RecommendationsList.class)
                .build();
    }

    /**
     * 一篇资讯
     */
    public static ApiRequest getFeedArticle(long articleId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/feeds/articles/" + articleId))
                        .build())
                .setResponseClass(ArticleNews.class)
                .build();
    }

    /**
     * 一篇文章（评论所在的文章）；source 为空时不带
     */
    public static ApiRequest getArticle(long articleId, String source) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/articles/" + articleId))
                        .addQueryValue("source", source)
                        .build())
                .setResponseClass(Article.class)
                .build();
    }

    /**
     * 文章的评论，从 id 为 startId 的评论往后（更早）取；startId 为 0 时从最新的取
     */
    public static ApiRequest getArticleComments(long articleId, int startId, int pageSize) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/articles/" + articleId + "/comments"))
                        .addQueryValue("start_id", startId)
                        .addQueryValue("page_size", pageSize)
                        .build())
                .setResponseClass(CommentList.class)
                .build();
    }

    /**
     * 收藏的资讯，从第 index 条往后取
     */
    public static ApiRequest getFavorites(int index, int pageSize, long updateTime) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/feeds/favorites"))
                        .addQueryValue("index", index)
                        .addQueryValue("page_size", pageSize)
                        .addQueryValue("update_time", updateTime)
                        .build())
                .setResponseClass(FavoriteArticleNewsList.class)
                .build();
    }

    /**
     * 推送过的资讯，从第 index 条往后取
     */
    public static ApiRequest getPushHistoryArticles(int index, int pageSize) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/feeds/push_history"))
                        .addQueryValue("index", index)
                        .addQueryValue("page_size", pageSize)
                        .build())
                .setResponseClass(PushHistoryArticleListResponse.class)
                .build();
    }

    /**
     * 专题下的资讯；翻页时带上列表最后一篇的创建时间和 id
     */
    public static ApiRequest getThemeFeeds(int themeId, int page, int pageSize, int lastCreateTime, long lastArticleId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/themes/" + themeId + "/articles"))
                        .addQueryValue("page", page)
                        .addQueryValue("page_size", pageSize)
                        .addQueryValue("last_create_time", lastCreateTime)
                        .addQueryValue("last_article_id", lastArticleId)
                        .build())
                .setResponseClass(ThemeArticlesInfo.class)
                .build();
    }

    /**
     * 收藏或取消收藏
     */
    public static ApiRequest updateArticleFavorite(long articleId, boolean favorite) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePutMethod()
                        .url(buildUrl("/feeds/articles/" + articleId + "/favorite"))
                        .addFormValue("favorite", favorite ? 1 : 0)
                        .build())
                .build();
    }

    /**
     * 上传阅读、点赞、收藏状态
     */
    public static ApiRequest updateArticleStatus(List<ArticleNewsUpdate> updates) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().put(RequestBodies.createBodyFromObject(updates))
                        .url(buildUrl("/feeds/articles/status"))
                        .build())
                .build();
    }

    /**
     * 上传文章阅读数
     */
    public static ApiRequest updateArticleViews(List views) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().put(RequestBodies.createBodyFromObject(views))
                        .url(buildUrl("/articles/views"))
                        .build())
                .build();
    }

    /**
     * 附近的加油站
     */
    public static ApiRequest getOilStations(int cityId, double latitude, double longitude, int page, int pageSize, String sortOrder, String oilName, String source, String keyword) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/oil_stations"))
                        .addQueryValue("city_id", cityId)
                        .addQueryValue("lat", latitude)
                        .addQueryValue("lon", longitude)
                        .addQueryValue("page", page)
                        .addQueryValue("page_size", pageSize)
                        .addQueryValue("sort_order", sortOrder)
                        .addQueryValue("oil_name", oilName)
                        .addQueryValue("source", source)
                        .addQueryValue("keyword", keyword)
                        .build())
                .setResponseClass(OilStations.class)
                .build();
    }

    /**
     * 可用优惠券的加油站
     */
    public static ApiRequest getCouponOilStations(int couponType, double latitude, double longitude, int distance) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/oil_stations/coupon"))
                        .addQueryValue("coupon_type", couponType)
                        .addQueryValue("lat", latitude)
                        .addQueryValue("lon", longitude)
                        .addQueryValue("distance", distance)
                        .build())
                .setResponseClass(OilStationResp.class)
                .build();
    }

    /**
     * 加油站详情
     */
    public static ApiRequest getOilStation(int stationId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/oil_stations/" + stationId))
                        .build())
                .setResponseClass(OilStation.class)
                .build();
    }

    /**
     * 加油站的商品
     */
    public static ApiRequest getOilStationGoods(int stationId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/oil_stations/" + stationId + "/goods"))
                        .build())
                .setResponseClass(GoodsList.GoodsListWrapper.class)
                .build();
    }

    /**
     * 加油站的评论，从 commentId 之后取 count 条（0 为第一页）
     */
    public static ApiRequest getOilStationComments(int stationId, int commentId, int count) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/oil_stations/" + stationId + "/comments"))
                        .addQueryValue("comment_id", commentId)
                        .addQueryValue("count", count)
                        .build())
                .setResponseClass(OilStationComments.class)
                .build();
    }

    /**
     * 评论加油站
     */
    public static ApiRequest addOilStationComment(int stationId, String comment, boolean anonymous) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/oil_stations/" + stationId + "/comments"))
                        .addFormValue("content", comment)
                        .addFormValue("anonymous", anonymous ? 1 : 0)
                        .build())
                .setResponseClass(OilStationComment.class)
                .build();
    }

    /**
     * 评论加油站（标签和评分）
     */
    public static ApiRequest addOilStationCommentJson(int stationId, String json) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().post(RequestBodies.createBodyFromString(json))
                        .url(buildUrl("/oil_stations/" + stationId + "/comments"))
                        .build())
                .setResponseClass(OilStationComment.class)
                .build();
    }

    /**
     * 评论标签配置
     */
    public static ApiRequest getOilStationCommentConfig() {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/oil_stations/comment_config"))
                        .build())
                .setResponseClass(OilStationCommentConfigTask.OilStationCommentConfig.class)
                .build();
    }

    /**
     * 加油页最新信息
     */
    public static ApiRequest getLatestInfoRequest(int cityId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/oil/latest"))
                        .addQueryValue("city_id", cityId)
                        .build())
                .setResponseClass(OilLatestInfo.class)
                .build();
    }

    /**
     * 同 getLatestInfoRequest
     */
    public static ApiRequest oilLatestInfo(int cityId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/oil/latest"))
                        .addQueryValue("city_id", cityId)
                        .build())
                .setResponseClass(OilLatestInfo.class)
                .build();
    }

    /**
     * 城市的油号
     */
    public static ApiRequest getOilLabelRequest(int cityId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/oil/labels"))
                        .addQueryValue("city_id", cityId)
                        .build())
                .setResponseClass(CityOilLabel.class)
                .build();
    }

    /**
     * 同 getOilLabelRequest
     */
    public static ApiRequest cityOilLabels(int cityId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/oil/labels"))
                        .addQueryValue("city_id", cityId)
                        .build())
                .setResponseClass(CityOilLabel.class)
                .build();
    }

    /**
     * 最近的加油记录（轮播）
     */
    public static ApiRequest getOilOrderRecordsRequest(int cityId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/oil/order_records"))
                        .addQueryValue("city_id", cityId)
                        .build())
                .setResponseClass(OilOderRecordsResp.class)
                .build();
    }

    /**
     * 同 getOilOrderRecordsRequest
     */
    public static ApiRequest oilOrderRecords(int cityId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/oil/order_records"))
                        .addQueryValue("city_id", cityId)
                        .build())
                .setResponseClass(OilOderRecordsResp.class)
                .build();
    }

    /**
     * 新手任务及其完成情况
     */
    public static ApiRequest getNoviceTask(int taskId, int cityId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/novice_tasks/" + taskId))
                        .addQueryValue("city_id", cityId)
                        .build())
                .setResponseClass(NoviceTaskInfo.class)
                .build();
    }

    /**
     * 领取新手任务奖励
     */
    public static ApiRequest claimNoviceTaskReward(String taskId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/novice_tasks/" + taskId + "/reward"))
                        .build())
                .build();
    }

    /**
     * 加油优惠券
     */
    public static ApiRequest getOilCoupons(String oilNumber, double amount, int type, int couponId, boolean onlyValid) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/oil/coupons"))
                        .addQueryValue("oil_name", oilNumber)
                        .addQueryValue("amount", amount)
                        .addQueryValue("type", type)
                        .addQueryValue("coupon_id", couponId)
                        .addQueryValue("only_valid", onlyValid ? 1 : 0)
                        .build())
                .setResponseClass(OilCoupons.class)
                .build();
    }

    /**
     * 计算加油订单金额
     */
    public static ApiRequest getOilOrderFee(double oilFee, String oilName, int oilQuantity) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/oil/order_fee"))
                        .addQueryValue("oil_fee", oilFee)
                        .addQueryValue("oil_name", oilName)
                        .addQueryValue("quantity", oilQuantity)
                        .build())
                .build();
    }

    /**
     * 下单前的订单信息
     */
    public static ApiRequest getPreOilOrderInfo(RefuelOrder order) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().post(RequestBodies.createBodyFromObject(order))
                        .url(buildUrl("/oil_orders/pre"))
                        .build())
                .setResponseClass(PreOilOrderInfoResponse.class)
                .build();
    }

    /**
     * 创建加油订单，按支付渠道指定返回类型
     */
    public static ApiRequest createOilOrder(RefuelOrder order) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().post(RequestBodies.createBodyFromObject(order))
                        .url(buildUrl("/oil_orders"))
                        .build())
                .build();
    }

    /**
     * 购买加油站商品，按支付渠道指定返回类型
     */
    public static ApiRequest createGoodsOrder(String channel, double payAmount, int payType, GoodsOrder order) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/goods_orders"))
                        .addFormValue("payment_channel", channel)
                        .addFormValue("pay_amount", payAmount)
                        .addFormValue("pay_type", payType)
                        .addFormValue("order", JsonUtils2.toJson(order))
                        .build())
                .build();
    }

    /**
     * 加油卡充值配置
     */
    public static ApiRequest getOilPrepayCardConfig(int channel) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/prepay_cards/config"))
                        .addQueryValue("channel", channel)
                        .build())
                .setResponseClass(OilPrepayCardConfig.class)
                .build();
    }

    /**
     * 加油卡账户
     */
    public static ApiRequest getOilPrepayCardAccount(String cardUid, String cardNumber) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/prepay_cards/account"))
                        .addQueryValue("prepay_card_uid", cardUid)
                        .addQueryValue("prepay_card_number", cardNumber)
                        .build())
                .setResponseClass(OilPrepayCardAccountInfo.class)
                .build();
    }

    /**
     * 加油卡充值订单，按支付渠道指定返回类型
     */
    public static ApiRequest createPrepayCardOrder(OilPrepayOrder order) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().post(RequestBodies.createBodyFromObject(order))
                        .url(buildUrl("/prepay_card_orders"))
                        .build())
                .build();
    }

    /**
     * 扫码加油：二维码对应的地址
     */
    public static ApiRequest getQrCode(String url) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/oil/qrcode"))
                        .addQueryValue("url", url)
                        .build())
                .setResponseClass(QRResp.class)
                .build();
    }

    /**
     * 领取抽奖的优惠券
     */
    public static ApiRequest getLotteryCoupon(int lotteryId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/lotteries/" + lotteryId))
                        .build())
                .build();
    }

    /**
     * 分享订单红包
     */
    public static ApiRequest shareOrderHongbao(String orderId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/oil_orders/" + orderId + "/hongbao"))
                        .build())
                .build();
    }

    /**
     * 开始记录出行的时间
     */
    public static ApiRequest getOnroadStartTime() {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/onroad/start_time"))
                        .build())
                .setResponseClass(OnroadStartTime.class)
                .build();
    }

    /**
     * 出行路段
     */
    public static ApiRequest getSegments(int startTime, int days) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/onroad/segments"))
                        .addQueryValue("start_time", startTime)
                        .addQueryValue("days", days)
                        .build())
                .setResponseClass(SegmentList.class)
                .build();
    }

    /**
     * 修改路段的出行方式
     */
    public static ApiRequest getSegment(int startTime, TransMode mode) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePutMethod()
                        .url(buildUrl("/onroad/segments/" + startTime))
                        .addFormValue("trans_mode", mode == null ? null : mode.name())
                        .build())
                .build();
    }

    /**
     * 删除路段
     */
    public static ApiRequest deleteSegment(int startTime) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().useDeleteMethod()
                        .url(buildUrl("/onroad/segments/" + startTime))
                        .build())
                .build();
    }

    /**
     * 每周出行总结
     */
    public static ApiRequest getOnroadWeeklySummary(int cityId, int startTime, int days) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/onroad/weekly_summary"))
                        .addQueryValue("city_id", cityId)
                        .addQueryValue("start_time", startTime)
                        .addQueryValue("days", days)
                        .build())
                .setResponseClass(WeeklySummaryList.class)
                .build();
    }

    /**
     * 摇一摇
     */
    public static ApiRequest getShakeResult(long cityId, ShakeResultType type) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/onroad/shake"))
                        .addQueryValue("city_id", cityId)
                        .addQueryValue("type", type == null ? null : type.name())
                        .build())
                .setResponseClass(ShakeResult.class)
                .build();
    }

    /**
     * 出行记录纠错
     */
    public static ApiRequest submitOnroadFeedback(List<OnroadErrorType> errorTypes, String content, int segmentId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/onroad/feedback"))
                        .addFormValue("error_types", JsonUtils2.toJson(errorTypes))
                        .addFormValue("content", content)
                        .addFormValue("segment_id", segmentId)
                        .build())
                .build();
    }

    /**
     * 上传 GPS 点
     */
    public static ApiRequest uploadGpsPoints(List<GPSPoint> points) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().post(RequestBodies.createBodyFromObject(points))
                        .url(buildUrl("/onroad/gps"))
                        .build())
                .build();
    }

    /**
     * 上传出行原始数据
     */
    public static ApiRequest uploadOnroadRawData(List<GPSPoint> points, List<ModeRoute> modes) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/onroad/raw"))
                        .addFormValue("points", JsonUtils2.toJson(points))
                        .addFormValue("modes", JsonUtils2.toJson(modes))
                        .build())
                .build();
    }

    /**
     * 更新用户所在城市
     */
    public static ApiRequest updateLocation(int cityCode, String plate, String phone) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePutMethod()
                        .url(buildUrl("/me/location"))
                        .addFormValue("city_code", cityCode)
                        .addFormValue("license_plate_num", plate)
                        .addFormValue("phone", phone)
                        .build())
                .build();
    }

    /**
     * 记录一次分享
     */
    public static ApiRequest shareRecord(APIShareChannel channel, SharePage page, long id) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/share_records"))
                        .addFormValue("channel", channel == null ? null : channel.name())
                        .addFormValue("page", page == null ? null : page.name())
                        .addFormValue("id", id)
                        .build())
                .build();
    }

    /**
     * 报价首页
     */
    public static ApiRequest getCarQuoteLatestInfo() {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/car_quote/latest"))
                        .build())
                .setResponseClass(CarQuoteLatestInfo.class)
                .build();
    }

    /**
     * 品牌
     */
    public static ApiRequest getCarQuoteBrands() {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/car_quote/brands"))
                        .build())
                .setResponseClass(CarQuoteBrandResp.class)
                .build();
    }

    /**
     * 选车条件：价格区间、级别、国别及各自的默认项
     */
    public static ApiRequest getCarQuoteFilters() {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/car_quote/filters"))
                        .build())
                .setResponseClass(FiltersResponse.class)
                .build();
    }

    /**
     * 按条件选车
     */
    public static ApiRequest getCarQuoteVehicleTypes(double minPrice, double maxPrice, String country, String level, int page, int pageSize) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/car_quote/vehicle_types"))
                        .addQueryValue("min_price", minPrice)
                        .addQueryValue("max_price", maxPrice)
                        .addQueryValue("country", country)
                        .addQueryValue("level", level)
                        .addQueryValue("page", page)
                        .addQueryValue("page_size", pageSize)
                        .build())
                .setResponseClass(VehicleTypesResponse.class)
                .build();
    }

    /**
     * 相似车系（感兴趣的车：车系或车型，第 page 页，从 0 起）
     */
    public static ApiRequest getSimilarVehicleTypes(int vehicleTypeId, int vehicleModelId, int page, int pageSize) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/car_quote/vehicle_types/" + vehicleTypeId + "/similar"))
                        .addQueryValue("vehicle_model_id", vehicleModelId)
                        .addQueryValue("page", page)
                        .addQueryValue("page_size", pageSize)
                        .build())
                .setResponseClass(InterestingVehicleTypesResponse.class)
                .build();
    }

    /**
     * 品牌下的车系（CarTypeFragment 经 ServiceTask 以品牌 id 调用）
     */
    public static ApiRequest getCarQuoteVehicleTypeDetail(int brandId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/car_quote/brands/" + brandId + "/vehicle_types"))
                        .build())
                .setResponseClass(CarQuoteVehicleTypesResp.class)
                .build();
    }

    /**
     * 车系下的车型
     */
    public static ApiRequest getCarQuoteModels(int vehicleTypeId, int cityId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/car_quote/vehicle_types/" + vehicleTypeId + "/models"))
                        .addQueryValue("city_id", cityId)
                        .build())
                .setResponseClass(QuoteModelsResp.class)
                .build();
    }

    /**
     * 车型的经销商
     */
    public static ApiRequest getModelDealers(int modelId, int cityId, boolean refresh) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/car_quote/models/" + modelId + "/dealers"))
                        .addQueryValue("city_id", cityId)
                        .addQueryValue("refresh", refresh ? 1 : 0)
                        .build())
                .setResponseClass(QuoteModelDealersResp.class)
                .build();
    }

    /**
     * 车系的经销商
     */
    public static ApiRequest getVehicleTypeDealers(int cityId, int vehicleTypeId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/car_quote/vehicle_types/" + vehicleTypeId + "/dealers"))
                        .addQueryValue("city_id", cityId)
                        .build())
                .setResponseClass(QuoteVehicleTypeDealersResp.class)
                .build();
    }

    /**
     * 询底价
     */
    public static ApiRequest createCarQuoteOrder(CarQuoteOrder order) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().post(RequestBodies.createBodyFromObject(order))
                        .url(buildUrl("/car_quote/orders"))
                        .build())
                .setResponseClass(CarQuoteOrder.class)
                .build();
    }

    /**
     * 同 createCarQuoteOrder
     */
    public static ApiRequest submitQuoteOrder(CarQuoteOrder order) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().post(RequestBodies.createBodyFromObject(order))
                        .url(buildUrl("/car_quote/orders"))
                        .build())
                .setResponseClass(CarQuoteOrder.class)
                .build();
    }

    /**
     * 询价记录（轮询）
     */
    public static ApiRequest getCarQuoteRecords(int lastRecordId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/car_quote/records"))
                        .addQueryValue("last_record_id", lastRecordId)
                        .build())
                .setResponseClass(QuoteRecordResp.class)
                .build();
    }

    /**
     * 我的车库
     */
    public static ApiRequest getCarQuoteVehicles(int page, int pageSize) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/car_quote/garage"))
                        .addQueryValue("page", page)
                        .addQueryValue("page_size", pageSize)
                        .build())
                .setResponseClass(QuoteGarageResp.class)
                .build();
    }

    /**
     * 加入车库
     */
    public static ApiRequest subscribeCarQuoteVehicle(int modelId, int cityId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePostMethod()
                        .url(buildUrl("/car_quote/garage"))
                        .addFormValue("vehicle_model_id", modelId)
                        .addFormValue("city_id", cityId)
                        .build())
                .build();
    }

    /**
     * 移出车库
     */
    public static ApiRequest getCarQuoteVehiclesByModel(int modelId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().useDeleteMethod()
                        .url(buildUrl("/car_quote/garage/" + modelId))
                        .build())
                .build();
    }

    /**
     * 降价已读
     */
    public static ApiRequest markPriceReductionRead(int modelId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePutMethod()
                        .url(buildUrl("/car_quote/garage/" + modelId + "/read"))
                        .build())
                .build();
    }

    /**
     * 高发违章：城市里贴条最多的地点和违章最多的检测点
     */
    public static ApiRequest getHotViolationRank(int cityId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/frequent_violations"))
                        .addQueryValue("city_id", cityId)
                        .build())
                .setResponseClass(cn.briletia.martin.task.map.HotRankTask.HotRank.class)
                .build();
    }

    /**
     * 附近的贴条地点和贴条道路
     */
    public static ApiRequest getNearbyIllegalParking(double latitude, double longitude, int cityId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/illegal_parking_addresses/nearby"))
                        .addQueryValue("latitude", latitude)
                        .addQueryValue("longitude", longitude)
                        .addQueryValue("city_id", cityId)
                        .build())
                .setResponseClass(cn.briletia.martin.model.json.NearbyIllegalParkingInfo.class)
                .build();
    }

    /**
     * 附近的电子眼
     */
    public static ApiRequest getNearbyCameras(double latitude, double longitude) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/check_points/cameras"))
                        .addQueryValue("latitude", latitude)
                        .addQueryValue("longitude", longitude)
                        .build())
                .setResponseClass(cn.briletia.martin.model.json.CheckPointList.class)
                .build();
    }
}
