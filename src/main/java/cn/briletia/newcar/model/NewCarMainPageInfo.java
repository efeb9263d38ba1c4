package cn.briletia.newcar.model;

import java.io.Serializable;
import java.util.List;

/**
 * 新车首页数据：顶部图标、滚动文字广告、热门品牌与条件、推荐车系分栏、品牌列表。
 * showAskPrice 为 1 时首页弹出快速询价。
 */
public class NewCarMainPageInfo implements Serializable {

    private static final long serialVersionUID = -1590316946470036216L;

    private List<Icon> topIcons;
    private List<RollingAd> rollingAd1;
    private BrandCondition brandCondition;
    private List<TabList> promoteCarHistory;
    private List<BrandGroup> brandGroups;
    private int showAskPrice;

    public List<Icon> getTopIcons() {
        return topIcons;
    }

    public List<RollingAd> getRollingAd1() {
        return rollingAd1;
    }

    public BrandCondition getBrandCondition() {
        return brandCondition;
    }

    public List<TabList> getPromoteCarHistory() {
        return promoteCarHistory;
    }

    public List<BrandGroup> getBrandGroups() {
        return brandGroups;
    }

    public int getShowAskPrice() {
        return showAskPrice;
    }

    /**
     * 图标入口：图片、文字、角标图和跳转链接。
     */
    public static class Icon implements Serializable {
        private static final long serialVersionUID = 2976113420516046620L;

        private String icon;
        private String caption;
        private String title;
        private String flag;
        private String target;

        public String getIcon() {
            return icon;
        }

        public String getCaption() {
            return caption;
        }

        public String getTitle() {
            return title;
        }

        public String getFlag() {
            return flag;
        }

        public String getTarget() {
            return target;
        }
    }

    /**
     * 滚动的文字广告。
     */
    public static class RollingAd implements Serializable {
        private static final long serialVersionUID = -4283536001944466913L;

        private String txt;
        private String title;
        private String fontColor;
        private String target;

        public String getTxt() {
            return txt;
        }

        public String getTitle() {
            return title;
        }

        public String getFontColor() {
            return fontColor;
        }

        public String getTarget() {
            return target;
        }
    }

    /**
     * 热门条件：文字、颜色和跳转链接。
     */
    public static class Condition implements Serializable {
        private static final long serialVersionUID = 7714917212036006357L;

        private String txt;
        private String title;
        private String fontColor;
        private String target;

        public String getTxt() {
            return txt;
        }

        public String getTitle() {
            return title;
        }

        public String getFontColor() {
            return fontColor;
        }

        public String getTarget() {
            return target;
        }
    }

    /**
     * 热门品牌图标和热门条件。
     */
    public static class BrandCondition implements Serializable {
        private static final long serialVersionUID = -5541787391232101186L;

        private List<Icon> brands;
        private List<Condition> conditions;

        public List<Icon> getBrands() {
            return brands;
        }

        public List<Condition> getConditions() {
            return conditions;
        }
    }

    /**
     * 推荐车系的一个分栏；浏览历史也作为一栏加在后面。
     */
    public static class TabList implements Serializable {
        private static final long serialVersionUID = 1139464716376540863L;

        private String title;
        private List<CarSeries> list;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<CarSeries> getList() {
            return list;
        }

        public void setList(List<CarSeries> list) {
            this.list = list;
        }
    }
}
