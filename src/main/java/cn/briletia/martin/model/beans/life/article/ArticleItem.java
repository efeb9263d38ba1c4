/*
 * One feed entry that carries one of three payloads (an Article, an ArticleService or an
 * ArticleNews) along with banner tip and advertising details. The item kind and the tip kind are
 * stored as raw ints and turned into enum constants on each read through the nested valueOf(int)
 * lookups, which map unknown codes to NONE. SubscriptionsList selects the payload by getItem_type
 * and also checks that the matching field is non-null. equals and hashCode cover every field and
 * compare the raw ints.
 */
package cn.briletia.martin.model.beans.life.article;

import cn.briletia.martin.model.json.Article;
import cn.briletia.martin.model.beans.PartnerAdInfo;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.oldnews.beans.ArticleService;

import java.io.Serializable;

public class ArticleItem implements Serializable {

    public enum ArticleItemType {
        NONE(-1), ARTICLE(0), ARTICLE_SERVICE(1), ARTICLE_NEWS(2);
        private final int value;

        ArticleItemType(int value) {
            this.value = value;
        }

        /**
         * Overloads the enum's built-in valueOf(String) with a linear scan over the constants. A
         * code with no match, such as 5, returns NONE, and -1 also returns NONE.
         */
        public static ArticleItemType valueOf(int value) {
            for (ArticleItemType type : ArticleItemType.values()) {
                if (type.value == value)
                    return type;
            }
            return NONE;
        }
    }

    public enum BannerTipType {
        NONE(-1), ADVERTISEMENT(0), ARTICLE(1), EVENT(2);

        private final int value;

        BannerTipType(int value) {
            this.value = value;
        }

        /**
         * Same lookup as ArticleItemType.valueOf(int); an unmatched code such as 9 gives NONE.
         */
        public static BannerTipType valueOf(int value) {
            for (BannerTipType type : BannerTipType.values()) {
                if (type.value == value)
                    return type;
            }
            return NONE;
        }

        /**
         * Unlike ArticleItemType, this enum exposes its code, so a tip type can be written back
         * with setTip_type(getTip_type().getValue()).
         */
        public int getValue() {
            return value;
        }
    }

    private static final long serialVersionUID = -3809835335605956407L;
    private String ad_tip_url;
    private PartnerAdInfo partner_ad_info;
    /**
     * Raw code behind getTip_type; its default of 0 reads as ADVERTISEMENT until set.
     */
    private int tip_type;
    private String banner_tip;
    private boolean advertising;

    /**
     * Raw code behind getItem_type; its default of 0 reads as ARTICLE until set.
     */
    private int item_type;
    private Article article;
    private ArticleService service;

    private ArticleNews article_news;


    public PartnerAdInfo getPartner_ad_info() {
        return partner_ad_info;
    }

    public void setPartner_ad_info(PartnerAdInfo partner_ad_info) {
        this.partner_ad_info = partner_ad_info;
    }

    public String getAd_tip_url() {
        return ad_tip_url;
    }

    public void setAd_tip_url(String ad_tip_url) {
        this.ad_tip_url = ad_tip_url;
    }

    public BannerTipType getTip_type() {
        return BannerTipType.valueOf(tip_type);
    }

    public void setTip_type(int tip_type) {
        this.tip_type = tip_type;
    }

    public String getBanner_tip() {
        return banner_tip;
    }

    public void setBanner_tip(String banner_tip) {
        this.banner_tip = banner_tip;
    }

    public boolean isAdvertising() {
        return advertising;
    }

    public void setAdvertising(boolean advertising) {
        this.advertising = advertising;
    }

    /**
     * Converts the stored code on every call. An unknown code reads as NONE while the raw value is
     * kept.
     */
    public ArticleItemType getItem_type() {
        return ArticleItemType.valueOf(item_type);
    }

    public void setItem_type(int item_type) {
        this.item_type = item_type;
    }

    public Article getArticle() {
        return article;
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    public ArticleService getService() {
        return service;
    }

    public void setService(ArticleService service) {
        this.service = service;
    }

    public ArticleNews getArticle_news() {
        return article_news;
    }

    public void setArticle_news(ArticleNews article_news) {
        this.article_news = article_news;
    }

    @Override
    public boolean equals(Object object){
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;

        ArticleItem that = (ArticleItem) object;

        // Compares the raw codes, so items holding the unknown codes 7 and 9 are unequal even
        // though both report NONE.
        if (item_type != that.item_type) return false;
        if (tip_type != that.tip_type) return false;
        if (advertising != that.advertising) return false;
        if (banner_tip != null ? !banner_tip.equals(that.banner_tip) : that.banner_tip != null) return false;
        if (article != null ? !article.equals(that.article) : that.article != null) return false;
        if (service != null ? !service.equals(that.service) : that.service != null) return false;
        if (ad_tip_url != null ? !ad_tip_url.equals(that.ad_tip_url) : that.ad_tip_url != null) return false;
        if (partner_ad_info != null ? !partner_ad_info.equals(that.partner_ad_info) : that.partner_ad_info != null)
            return false;
        return article_news != null ? article_news.equals(that.article_news) : that.article_news == null;

    }

    @Override
    public int hashCode(){
        // Starts from the raw item code and folds in the rest with the multiplier 31, with null
        // references adding 0.
        int result = item_type;
        result = 31 * result + tip_type;
        result = 31 * result + (banner_tip != null ? banner_tip.hashCode() : 0);
        result = 31 * result + (article != null ? article.hashCode() : 0);
        result = 31 * result + (service != null ? service.hashCode() : 0);
        result = 31 * result + (advertising ? 1 : 0);
        result = 31 * result + (ad_tip_url != null ? ad_tip_url.hashCode() : 0);
        result = 31 * result + (partner_ad_info != null ? partner_ad_info.hashCode() : 0);
        result = 31 * result + (article_news != null ? article_news.hashCode() : 0);
        return result;
    }
}
