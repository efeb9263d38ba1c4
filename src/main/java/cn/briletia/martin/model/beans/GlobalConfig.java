package cn.briletia.martin.model.beans;

import cn.briletia.account.model.beans.login.RegisterEventInfo;
import cn.briletia.martin.activity.web.jobexecutor.Odyssey;
import cn.briletia.martin.model.json.ReferralShareConfig;
import cn.briletia.violation.model.beans.violation.driverLicensePoint.DriverLicense;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务器下发的全局配置：推送开关、驾驶证、加油信息、引导和网页脚本等。
 */
public class GlobalConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private int enable_push;
    private int onroad_daily_push;
    private int onroad_status;
    private int lower_price_push;
    private boolean new_user_coupon;

    private String js_url;
    private String domain_white_list;
    private String background_image;
    private String add_vehicle_dialog_content;
    private String add_vehicle_bottom_content;
    private String oil_payment_description;
    private String no_ticket_help;
    // image shown on the about-us screen (AboutUsActivity)
    private String about_us_image_url;

    private List<DriverLicense> drive_license;
    private List<RegisterEventInfo> register_event_infos;
    private UserOilOrderInfo user_oil_order_info;
    private ReferralShareConfig referral_share_config;
    private Odyssey odyssey;
    private SimpleGuidance violation_list_guidance;
    private DialogueGuidance homepage_guidance;
    private int vehicle_inspect_days;
    private int vehicle_insurance_days;
    /**
     * 年检、保险到期前提醒的天数，以逗号分隔，如 "30,7,1"
     */
    private String vehicle_inspect_calendar;
    private String vehicle_insurance_calendar;

    public int getEnable_push() {
        return enable_push;
    }

    public int getOnroad_daily_push() {
        return onroad_daily_push;
    }

    public int getOnroad_status() {
        return onroad_status;
    }

    public void setOnroad_status(int onroad_status) {
        this.onroad_status = onroad_status;
    }

    public int getLower_price_push() {
        return lower_price_push;
    }

    public void setLower_price_push(int lower_price_push) {
        this.lower_price_push = lower_price_push;
    }

    public boolean isNew_user_coupon() {
        return new_user_coupon;
    }

    public String getJs_url() {
        return js_url;
    }

    public String getDomain_white_list() {
        return domain_white_list;
    }

    public String getBackground_image() {
        return background_image;
    }

    public String getAdd_vehicle_dialog_content() {
        return add_vehicle_dialog_content;
    }

    public String getAdd_vehicle_bottom_content() {
        return add_vehicle_bottom_content;
    }

    public String getOil_payment_description() {
        return oil_payment_description;
    }

    public String getNo_ticket_help() {
        return no_ticket_help;
    }

    public List<DriverLicense> getDrive_license() {
        return drive_license;
    }

    public void setDrive_license(List<DriverLicense> drive_license) {
        this.drive_license = drive_license;
    }

    public List<RegisterEventInfo> getRegister_event_infos() {
        return register_event_infos;
    }

    public UserOilOrderInfo getUser_oil_order_info() {
        return user_oil_order_info;
    }

    public void setUser_oil_order_info(UserOilOrderInfo user_oil_order_info) {
        this.user_oil_order_info = user_oil_order_info;
    }

    public ReferralShareConfig getReferral_share_config() {
        return referral_share_config;
    }

    public Odyssey getOdyssey() {
        return odyssey;
    }

    public SimpleGuidance getViolation_list_guidance() {
        return violation_list_guidance;
    }

    public DialogueGuidance getHomepage_guidance() {
        return homepage_guidance;
    }

    public int getVehicle_inspect_days() {
        return vehicle_inspect_days;
    }

    public int getVehicle_insurance_days() {
        return vehicle_insurance_days;
    }

    public String getVehicle_inspect_calendar() {
        return vehicle_inspect_calendar;
    }

    public String getVehicle_insurance_calendar() {
        return vehicle_insurance_calendar;
    }

    /**
     * 广告列表
     */
    public static class AdList extends ArrayList<GlobalAd> {
        private static final long serialVersionUID = 1L;
    }

    /**
     * 广告来源，与服务器下发的整数对应
     */
    public enum AdSource {
        WEICHE(0), DSP(1), INMOBI(2);

        public final int value;

        AdSource(int value) {
            this.value = value;
        }

        /**
         * 未知的值返回 null
         */
        public static AdSource valueOf(int value) {
            for (AdSource source : values()) {
                if (source.value == value) {
                    return source;
                }
            }
            return null;
        }
    }

    /**
     * 广告内容类型：图片、网页、深度链接
     */
    public enum ContentType {
        PIC_AD(0), H5_AD(1), DEEPLINK_AD(2);

        public final int value;

        ContentType(int value) {
            this.value = value;
        }
    }

    /**
     * 引导：同一 id 只展示一次，只在有效时间内展示
     */
    public static class SimpleGuidance implements Serializable {
        private static final long serialVersionUID = 1L;

        private int guidance_id;
        private long start_time;
        private long end_time;
        private String content;
        private String head;
        private String url;

        public int getGuidance_id() {
            return guidance_id;
        }

        public String getContent() {
            return content;
        }

        // 点击引导打开的网页标题与地址
        public String getHead() {
            return head;
        }

        public String getUrl() {
            return url;
        }

        /**
         * 时间以秒计
         */
        public boolean isTimeValid() {
            long now = System.currentTimeMillis() / 1000;
            return now >= start_time && now < end_time;
        }
    }

    public String getAbout_us_image_url() {
        return about_us_image_url;
    }

    /**
     * 以对话框展示的引导
     */
    public static class DialogueGuidance extends SimpleGuidance {
        private static final long serialVersionUID = 1L;

        private String title;
        private String button;

        public String getTitle() {
            return title;
        }

        public String getButton() {
            return button;
        }
    }
}
