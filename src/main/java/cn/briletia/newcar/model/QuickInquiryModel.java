package cn.briletia.newcar.model;

import java.io.Serializable;
import java.util.List;

/**
 * 快速询价弹窗的内容。
 */
public class QuickInquiryModel implements Serializable {

    private static final long serialVersionUID = 4870530532016180941L;

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * 介绍文字（html）、横幅图、默认是否勾选协议、资讯类型、是否显示取消按钮（1 显示）。
     */
    public static class Data implements Serializable {
        private static final long serialVersionUID = -2652296779651651707L;

        private String txt;
        private String banner;
        private boolean check_status;
        private List<QueryPriceNewsType> nws_type;
        private int cancelButton;

        public String getTxt() {
            return txt;
        }

        public String getBanner() {
            return banner;
        }

        public boolean isCheck_status() {
            return check_status;
        }

        public List<QueryPriceNewsType> getNws_type() {
            return nws_type;
        }

        public int getCancelButton() {
            return cancelButton;
        }
    }
}
