/*
 * Holds one project listed under an agent as a mutable, serializable bean: each field has a plain
 * getter and setter, and value equality plus hashing run over every field. Three reads derive a
 * value instead of returning a field. getAgent_app_key falls back to app_key, isOfflineStatus maps
 * online_status onto a yes/no answer, and getTags splits the comma-separated agent_tag into a
 * list. The int constant groups give meaning to the status, freeze, full and entry-type fields,
 * but the class never checks that a field holds one of them.
 */
package cn.briletia.finance.model.beans;

import android.text.TextUtils;

import cn.briletia.common.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 代理商对应的项目信息
 */
public class Project implements Serializable {

    /**
     * Values for online_status; isOfflineStatus treats both 0 and 2 as offline, so only 1 counts
     * as online.
     */
    public static final int STATUS_UN_ONLINE = 0;   //项目未上线
    public static final int STATUS_ONLINE = 1;   //项目上线
    public static final int STATUS_OFFLINE = 2;   //项目下线

    /**
     * Values for is_freeze. The groups reuse 0 and 1, so STATUS_FREEZE equals STATUS_ONLINE and
     * STATUS_FULL; compare each field only with its own group.
     */
    public static final int STATUS_FREEZE = 1;   //项目冻结
    public static final int STATUS_NOT_FREEZE = 0;   //项目不冻结

    public static final int STATUS_FULL = 1;   //满额
    public static final int STATUS_NOT_FULL = 0;   //未满额

    //入口类型：直投和非直投
    public static final int JOIN_TYPE_DIRECT = 0;
    /**
     * Values for join_type; a constructor-built Project has join_type 0, the direct entry, until
     * it is set.
     */
    public static final int JOIN_TYPE_UNDIRECT = 1;

    /**
     * Fixed stream version for Java serialization; changing it makes objects written under the old
     * value fail to read back with InvalidClassException.
     */
    private static final long serialVersionUID = 521832437644120984L;

    private String name;    //项目名
    private String project_number;  //项目编号
    /**
     * The numeric term and its display text are stored independently; nothing in this class keeps
     * them in step.
     */
    private int time_limit;         //期限
    private String time_limit_desc; //期限显示标题
    private String logo;    //项目LOGO
    /**
     * Held as a float; equals compares it with Float.compare, so 0.0f and -0.0f count as different
     * values while NaN equals NaN.
     */
    private float invest_income;    //预期年化收益率
    /**
     * Amounts and progress are kept as text exactly as set; the class does no parsing or
     * arithmetic on them.
     */
    private String min_invest;      //最低投资
    private String project_invest;      //项目投资
    private String project_progress;    //目前进度
    private String app_key; //项目关联的AppKey
    private int payback_way;        //回款方式
    private int is_freeze;          //是否冻结
    private int is_full;            //是否已满额
    private String url;        //项目投资的URL
    private String charge_url;  //项目充值的URL
    private String content; //项目描述
    private String sumary;  //项目摘要
    private int id; //ID
    private String hot_title; //热度文案
    /**
     * Raw comma-separated text; getTags splits it again on each call, so editing a returned list
     * never changes this field.
     */
    private String agent_tag;   //标签，以逗号分隔
    private int join_type;      //入口类型
    /**
     * The only field with a non-default starting value, so a constructor-built object counts as
     * online until a status of 0 or 2 is set.
     */
    private int online_status = STATUS_ONLINE;  //项目上下线情况(1:上线)
    private String activity_title;   //活动文案
    private String activity_sumary; //活动内容
    private boolean is_show_header; //是否在详情页显示代理商布局

    private String agent_name;   //代理商名称
    private String agent_logo;    //代理商logo
    /**
     * The getter applies the fallback, but equals and hashCode use this raw field, so two projects
     * can report the same key yet still differ.
     */
    private String agent_app_key; //代理商的AppKey，为空时使用app_key

    /**
     * Leaves every field at its Java default (null, 0 or false) apart from online_status.
     */
    public Project() {

    }

    /**
     * Compares all 28 fields, and only objects of exactly the same runtime class can match, so a
     * subclass instance never equals a Project. A new field should be added here and to hashCode
     * together so that equal objects keep hashing alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Project project = (Project) o;

        if (time_limit != project.time_limit) return false;
        if (Float.compare(project.invest_income, invest_income) != 0) return false;
        if (payback_way != project.payback_way) return false;
        if (is_freeze != project.is_freeze) return false;
        if (is_full != project.is_full) return false;
        if (id != project.id) return false;
        if (join_type != project.join_type) return false;
        if (online_status != project.online_status) return false;
        if (is_show_header != project.is_show_header) return false;
        if (name != null ? !name.equals(project.name) : project.name != null) return false;
        if (project_number != null ? !project_number.equals(project.project_number) : project.project_number != null)
            return false;
        if (time_limit_desc != null ? !time_limit_desc.equals(project.time_limit_desc) : project.time_limit_desc != null)
            return false;
        if (logo != null ? !logo.equals(project.logo) : project.logo != null) return false;
        if (min_invest != null ? !min_invest.equals(project.min_invest) : project.min_invest != null)
            return false;
        if (project_invest != null ? !project_invest.equals(project.project_invest) : project.project_invest != null)
            return false;
        if (project_progress != null ? !project_progress.equals(project.project_progress) : project.project_progress != null)
            return false;
        if (app_key != null ? !app_key.equals(project.app_key) : project.app_key != null) return false;
        if (url != null ? !url.equals(project.url) : project.url != null) return false;
        if (charge_url != null ? !charge_url.equals(project.charge_url) : project.charge_url != null)
            return false;
        if (content != null ? !content.equals(project.content) : project.content != null) return false;
        if (sumary != null ? !sumary.equals(project.sumary) : project.sumary != null) return false;
        if (hot_title != null ? !hot_title.equals(project.hot_title) : project.hot_title != null)
            return false;
        if (agent_tag != null ? !agent_tag.equals(project.agent_tag) : project.agent_tag != null)
            return false;
        if (activity_title != null ? !activity_title.equals(project.activity_title) : project.activity_title != null)
            return false;
        if (activity_sumary != null ? !activity_sumary.equals(project.activity_sumary) : project.activity_sumary != null)
            return false;
        if (agent_name != null ? !agent_name.equals(project.agent_name) : project.agent_name != null)
            return false;
        if (agent_logo != null ? !agent_logo.equals(project.agent_logo) : project.agent_logo != null)
            return false;
        return agent_app_key != null ? agent_app_key.equals(project.agent_app_key) : project.agent_app_key == null;

    }

    /**
     * Folds each field into the running result with the multiply-by-31 step, over the same field
     * set as equals.
     */
    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (project_number != null ? project_number.hashCode() : 0);
        result = 31 * result + time_limit;
        result = 31 * result + (time_limit_desc != null ? time_limit_desc.hashCode() : 0);
        result = 31 * result + (logo != null ? logo.hashCode() : 0);
        // Zero maps to 0 rather than its bit pattern; -0.0f also compares == to +0.0f and so
        // hashes 0, which keeps equal objects hashing alike. For 1.5f the term is
        // floatToIntBits(1.5f), 0x3FC00000.
        result = 31 * result + (invest_income != +0.0f ? Float.floatToIntBits(invest_income) : 0);
        result = 31 * result + (min_invest != null ? min_invest.hashCode() : 0);
        result = 31 * result + (project_invest != null ? project_invest.hashCode() : 0);
        result = 31 * result + (project_progress != null ? project_progress.hashCode() : 0);
        result = 31 * result + (app_key != null ? app_key.hashCode() : 0);
        result = 31 * result + payback_way;
        result = 31 * result + is_freeze;
        result = 31 * result + is_full;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (charge_url != null ? charge_url.hashCode() : 0);
        result = 31 * result + (content != null ? content.hashCode() : 0);
        result = 31 * result + (sumary != null ? sumary.hashCode() : 0);
        result = 31 * result + id;
        result = 31 * result + (hot_title != null ? hot_title.hashCode() : 0);
        result = 31 * result + (agent_tag != null ? agent_tag.hashCode() : 0);
        result = 31 * result + join_type;
        result = 31 * result + online_status;
        result = 31 * result + (activity_title != null ? activity_title.hashCode() : 0);
        result = 31 * result + (activity_sumary != null ? activity_sumary.hashCode() : 0);
        // The boolean contributes 1 or 0.
        result = 31 * result + (is_show_header ? 1 : 0);
        result = 31 * result + (agent_name != null ? agent_name.hashCode() : 0);
        result = 31 * result + (agent_logo != null ? agent_logo.hashCode() : 0);
        result = 31 * result + (agent_app_key != null ? agent_app_key.hashCode() : 0);
        return result;
    }

    public String getActivity_sumary() {
        return activity_sumary;
    }

    public void setActivity_sumary(String activity_sumary) {
        this.activity_sumary = activity_sumary;
    }

    public String getActivity_title() {
        return activity_title;
    }

    public void setActivity_title(String activity_title) {
        this.activity_title = activity_title;
    }

    /**
     * TextUtils.isEmpty is true for null and for the empty string, so either yields app_key; for
     * example agent_app_key "" with app_key "k1" returns "k1". A value of only spaces is not empty
     * and is returned as it is.
     */
    public String getAgent_app_key() {
        return TextUtils.isEmpty(agent_app_key) ? app_key : agent_app_key;
    }

    /**
     * Passing null or "" makes getAgent_app_key fall back to app_key again.
     */
    public void setAgent_app_key(String agent_app_key) {
        this.agent_app_key = agent_app_key;
    }

    public String getAgent_logo() {
        return agent_logo;
    }

    public void setAgent_logo(String agent_logo) {
        this.agent_logo = agent_logo;
    }

    public String getAgent_name() {
        return agent_name;
    }

    public void setAgent_name(String agent_name) {
        this.agent_name = agent_name;
    }

    public String getAgent_tag() {
        return agent_tag;
    }

    public void setAgent_tag(String agent_tag) {
        this.agent_tag = agent_tag;
    }

    /**
     * Returns the field itself with no fallback, unlike getAgent_app_key.
     */
    public String getApp_key() {
        return app_key;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public String getCharge_url() {
        return charge_url;
    }

    public void setCharge_url(String charge_url) {
        this.charge_url = charge_url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHot_title() {
        return hot_title;
    }

    public void setHot_title(String hot_title) {
        this.hot_title = hot_title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getInvest_income() {
        return invest_income;
    }

    public void setInvest_income(float invest_income) {
        this.invest_income = invest_income;
    }

    public int getIs_freeze() {
        return is_freeze;
    }

    public void setIs_freeze(int is_freeze) {
        this.is_freeze = is_freeze;
    }

    public int getIs_full() {
        return is_full;
    }

    public void setIs_full(int is_full) {
        this.is_full = is_full;
    }

    public boolean isIs_show_header() {
        return is_show_header;
    }

    public void setIs_show_header(boolean is_show_header) {
        this.is_show_header = is_show_header;
    }

    public int getJoin_type() {
        return join_type;
    }

    public void setJoin_type(int join_type) {
        this.join_type = join_type;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getMin_invest() {
        return min_invest;
    }

    public void setMin_invest(String min_invest) {
        this.min_invest = min_invest;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOnline_status() {
        return online_status;
    }

    public void setOnline_status(int online_status) {
        this.online_status = online_status;
    }

    /**
     * True for 0 and 2; 1 and any value outside the three constants, such as 3, give false, so an
     * unknown status is treated as online.
     */
    public boolean isOfflineStatus() {
        return online_status == STATUS_UN_ONLINE || online_status == STATUS_OFFLINE;
    }

    public int getPayback_way() {
        return payback_way;
    }

    public void setPayback_way(int payback_way) {
        this.payback_way = payback_way;
    }

    public String getProject_invest() {
        return project_invest;
    }

    public void setProject_invest(String project_invest) {
        this.project_invest = project_invest;
    }

    public String getProject_number() {
        return project_number;
    }

    public void setProject_number(String project_number) {
        this.project_number = project_number;
    }

    public String getProject_progress() {
        return project_progress;
    }

    public void setProject_progress(String project_progress) {
        this.project_progress = project_progress;
    }

    public String getSumary() {
        return sumary;
    }

    public void setSumary(String sumary) {
        this.sumary = sumary;
    }

    /**
     * Always returns a new mutable list, empty when agent_tag is blank. Callers can modify
     * it without touching the field.
     */
    public List<String> getTags() {
        // Arrays.asList gives a fixed-size view, so copying it into this ArrayList is what makes
        // the result resizable.
        List<String> result = new ArrayList<>();
        if (StringUtils.isNotBlank(agent_tag)) {
            // String.split keeps inner empty pieces, drops trailing ones and does no trimming:
            // "a,,b," gives "a", "" and "b", and "a, b" gives "a" and " b" with the leading space
            // kept.
            result.addAll(Arrays.asList(agent_tag.split(",")));
        }

        return result;
    }

    public int getTime_limit() {
        return time_limit;
    }

    public void setTime_limit(int time_limit) {
        this.time_limit = time_limit;
    }

    public String getTime_limit_desc() {
        return time_limit_desc;
    }

    public void setTime_limit_desc(String time_limit_desc) {
        this.time_limit_desc = time_limit_desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
