/*
 * Holds one agent record as flat fields, mostly strings and int codes, plus a list of Project
 * entries. It is filled through its setters and read back through its getters. getTags is the only
 * derived view: it cuts the comma-separated agent_tag into a fresh list on each call and stores
 * nothing. equals and hashCode both cover every instance field, including the project list, so two
 * agents match only when all values agree. An Agent used as a map key or set member must therefore
 * not be changed afterwards, and no setter checks its input.
 */
package cn.briletia.finance.model.beans;

import cn.briletia.common.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Agent implements Serializable{

    private static final long serialVersionUID = 6092454554167512718L;

    /**
     * Join-type codes; setJoin_type stores any int without comparing it to these, and equals
     * compares the raw ints.
     */
    public static final int JOIN_TYPE_DIRECT = 0;
    public static final int JOIN_TYPE_UNDIRECT = 1;

    /**
     * Freeze codes; setIs_freeze stores whatever int it is given, so 2 or -1 are kept as they are.
     */
    public static final int STATUS_UNFREEZE = 0;
    public static final int STATUS_FREEZE = 1;

    /**
     * The id alone does not decide equality: two agents with the same id but, say, a different
     * logo are unequal under equals.
     */
    private int id;

    private String name;
    private String app_key;
    private String company_name;
    private String hot_title;
    private String logo;
    private int join_type;
    /**
     * Both bounds are kept as raw strings; nothing in this class parses them or compares the
     * minimum with the maximum.
     */
    private String min_annualized_interval;
    private String max_annualized_interval;
    private String agent_tag;
    private String public_praise;

    /**
     * Each of evaluation_report and news is an int stored beside its own title and url strings,
     * and the class does not tie the int to whether those strings are set.
     */
    private int evaluation_report;
    private String evaluation_report_title;
    private String evaluation_report_url;

    private int news;
    private String news_title;
    private String news_url;

    private int special_column_id;
    private String sumary;

    private String document;

    private String activity_title;
    private String activity_sumary;

    private int is_freeze;

    private String url;

    private String charge_url;

    /**
     * A plain int that takes part in equals and hashCode like any other field, so two otherwise
     * identical records with different create_time values differ.
     */
    private int create_time;

    /**
     * setProject and getProject store and return this reference as it is, so edits made through
     * either reference show up in this agent and change its equals and hashCode results.
     */
    private List<Project> project;

    /**
     * Splits agent_tag on commas into a new mutable list on every call. The list is empty when
     * agent_tag is blank. No trimming or de-duplication is done, so "a, b" gives "a" and " b",
     * and "a,,b" gives an empty middle tag.
     */
    public List<String> getTags() {
        // A new ArrayList is built each time, so a caller editing the returned list never changes
        // agent_tag, and two calls return distinct lists.
        List<String> tags = new ArrayList<>();
        if (StringUtils.isNotBlank(agent_tag)) {
            // String.split with no limit drops trailing empty pieces but keeps leading ones:
            // "a,b," gives [a, b], ",a" gives ["", a], and "," alone gives an empty list.
            tags.addAll(Arrays.asList(agent_tag.split(",")));
        }
        return tags;
    }

    @Override
    public boolean equals(Object o) {
        // Checks run cheapest first: reference identity, then exact class, then the seven int
        // fields, then the strings and finally the project list.
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain Agent, even when every field matches.
        if (o == null || getClass() != o.getClass()) return false;

        Agent agent = (Agent) o;

        if (join_type != agent.join_type) return false;
        if (evaluation_report != agent.evaluation_report) return false;
        if (news != agent.news) return false;
        if (special_column_id != agent.special_column_id) return false;
        if (is_freeze != agent.is_freeze) return false;
        if (create_time != agent.create_time) return false;
        if (id != agent.id) return false;
        // Each string check treats two nulls as equal and a null against a non-null as unequal, so
        // null and "" differ.
        if (name != null ? !name.equals(agent.name) : agent.name != null) return false;
        if (app_key != null ? !app_key.equals(agent.app_key) : agent.app_key != null) return false;
        if (company_name != null ? !company_name.equals(agent.company_name) : agent.company_name != null)
            return false;
        if (hot_title != null ? !hot_title.equals(agent.hot_title) : agent.hot_title != null)
            return false;
        if (logo != null ? !logo.equals(agent.logo) : agent.logo != null) return false;
        if (min_annualized_interval != null ? !min_annualized_interval.equals(agent.min_annualized_interval) : agent.min_annualized_interval != null)
            return false;
        if (max_annualized_interval != null ? !max_annualized_interval.equals(agent.max_annualized_interval) : agent.max_annualized_interval != null)
            return false;
        if (agent_tag != null ? !agent_tag.equals(agent.agent_tag) : agent.agent_tag != null)
            return false;
        if (public_praise != null ? !public_praise.equals(agent.public_praise) : agent.public_praise != null)
            return false;
        if (evaluation_report_title != null ? !evaluation_report_title.equals(agent.evaluation_report_title) : agent.evaluation_report_title != null)
            return false;
        if (news_title != null ? !news_title.equals(agent.news_title) : agent.news_title != null)
            return false;
        if (evaluation_report_url != null ? !evaluation_report_url.equals(agent.evaluation_report_url) : agent.evaluation_report_url != null)
            return false;
        if (news_url != null ? !news_url.equals(agent.news_url) : agent.news_url != null)
            return false;
        if (sumary != null ? !sumary.equals(agent.sumary) : agent.sumary != null) return false;
        if (document != null ? !document.equals(agent.document) : agent.document != null) return false;
        if (activity_title != null ? !activity_title.equals(agent.activity_title) : agent.activity_title != null)
            return false;
        if (activity_sumary != null ? !activity_sumary.equals(agent.activity_sumary) : agent.activity_sumary != null)
            return false;
        if (url != null ? !url.equals(agent.url) : agent.url != null) return false;
        if (charge_url != null ? !charge_url.equals(agent.charge_url) : agent.charge_url != null)
            return false;
        // The project lists are compared with List.equals, which goes element by element in order,
        // so the same projects in another order make the agents unequal.
        return project != null ? project.equals(agent.project) : agent.project == null;

    }

    @Override
    public int hashCode() {
        // A 31-multiplier fold over the same fields that equals compares, with null references
        // adding 0 and int overflow simply wrapping. An Agent with every field at its default
        // hashes to 0, since each step is 31 * 0 + 0.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (app_key != null ? app_key.hashCode() : 0);
        result = 31 * result + (company_name != null ? company_name.hashCode() : 0);
        result = 31 * result + (hot_title != null ? hot_title.hashCode() : 0);
        result = 31 * result + (logo != null ? logo.hashCode() : 0);
        result = 31 * result + join_type;
        result = 31 * result + (min_annualized_interval != null ? min_annualized_interval.hashCode() : 0);
        result = 31 * result + (max_annualized_interval != null ? max_annualized_interval.hashCode() : 0);
        result = 31 * result + (agent_tag != null ? agent_tag.hashCode() : 0);
        result = 31 * result + (public_praise != null ? public_praise.hashCode() : 0);
        result = 31 * result + evaluation_report;
        result = 31 * result + (evaluation_report_title != null ? evaluation_report_title.hashCode() : 0);
        result = 31 * result + news;
        result = 31 * result + (news_title != null ? news_title.hashCode() : 0);
        result = 31 * result + special_column_id;
        result = 31 * result + (evaluation_report_url != null ? evaluation_report_url.hashCode() : 0);
        result = 31 * result + (news_url != null ? news_url.hashCode() : 0);
        result = 31 * result + (sumary != null ? sumary.hashCode() : 0);
        result = 31 * result + (document != null ? document.hashCode() : 0);
        result = 31 * result + (activity_title != null ? activity_title.hashCode() : 0);
        result = 31 * result + (activity_sumary != null ? activity_sumary.hashCode() : 0);
        result = 31 * result + is_freeze;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (charge_url != null ? charge_url.hashCode() : 0);
        result = 31 * result + create_time;
        result = 31 * result + id;
        // Hashing the project list walks every element, so the cost grows with the list length and
        // the value changes whenever the list is edited.
        result = 31 * result + (project != null ? project.hashCode() : 0);
        return result;
    }

    public String getActivity_sumary() {
        return activity_sumary;
    }

    public String getActivity_title() {
        return activity_title;
    }

    public String getAgent_tag() {
        return agent_tag;
    }

    public String getApp_key() {
        return app_key;
    }

    public String getCharge_url() {
        return charge_url;
    }

    public String getCompany_name() {
        return company_name;
    }

    public int getCreate_time() {
        return create_time;
    }

    public String getDocument() {
        return document;
    }

    public int getEvaluation_report() {
        return evaluation_report;
    }

    public String getEvaluation_report_title() {
        return evaluation_report_title;
    }

    public String getEvaluation_report_url() {
        return evaluation_report_url;
    }

    public String getHot_title() {
        return hot_title;
    }

    public int getId() {
        return id;
    }

    public int getIs_freeze() {
        return is_freeze;
    }

    public int getJoin_type() {
        return join_type;
    }

    public String getLogo() {
        return logo;
    }

    public String getMax_annualized_interval() {
        return max_annualized_interval;
    }

    public String getMin_annualized_interval() {
        return min_annualized_interval;
    }

    public String getName() {
        return name;
    }

    public int getNews() {
        return news;
    }

    public String getNews_title() {
        return news_title;
    }

    public String getNews_url() {
        return news_url;
    }

    /**
     * Returns the stored list itself, which is null until setProject is called.
     */
    public List<Project> getProject() {
        return project;
    }

    public String getPublic_praise() {
        return public_praise;
    }

    public int getSpecial_column_id() {
        return special_column_id;
    }

    public String getSumary() {
        return sumary;
    }

    public String getUrl() {
        return url;
    }

    public void setActivity_sumary(String activity_sumary) {
        this.activity_sumary = activity_sumary;
    }

    public void setActivity_title(String activity_title) {
        this.activity_title = activity_title;
    }

    public void setAgent_tag(String agent_tag) {
        this.agent_tag = agent_tag;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public void setCharge_url(String charge_url) {
        this.charge_url = charge_url;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public void setEvaluation_report(int evaluation_report) {
        this.evaluation_report = evaluation_report;
    }

    public void setEvaluation_report_title(String evaluation_report_title) {
        this.evaluation_report_title = evaluation_report_title;
    }

    public void setEvaluation_report_url(String evaluation_report_url) {
        this.evaluation_report_url = evaluation_report_url;
    }

    public void setHot_title(String hot_title) {
        this.hot_title = hot_title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_freeze(int is_freeze) {
        this.is_freeze = is_freeze;
    }

    public void setJoin_type(int join_type) {
        this.join_type = join_type;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMax_annualized_interval(String max_annualized_interval) {
        this.max_annualized_interval = max_annualized_interval;
    }

    public void setMin_annualized_interval(String min_annualized_interval) {
        this.min_annualized_interval = min_annualized_interval;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNews(int news) {
        this.news = news;
    }

    public void setNews_title(String news_title) {
        this.news_title = news_title;
    }

    public void setNews_url(String news_url) {
        this.news_url = news_url;
    }

    public void setProject(List<Project> project) {
        this.project = project;
    }

    public void setPublic_praise(String public_praise) {
        this.public_praise = public_praise;
    }

    public void setSpecial_column_id(int special_column_id) {
        this.special_column_id = special_column_id;
    }

    public void setSumary(String sumary) {
        this.sumary = sumary;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
