package cn.briletia.newcar.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 车款对比的一类配置（如“基本参数”），每项配置带着各车款的值。
 */
public class ModelConfig implements Serializable {

    private static final long serialVersionUID = 6302735093104815071L;

    private String label;
    private List<ConfigItem> items;

    public String getLabel() {
        return label;
    }

    public List<ConfigItem> getItems() {
        return items;
    }

    /**
     * 一项配置，values 按车款顺序排列。
     */
    public static class ConfigItem implements Serializable {
        private static final long serialVersionUID = -3290566286932402539L;

        private String name;
        private List<Value> values;

        public ConfigItem(ConfigItem item) {
            this.name = item.name;
            this.values = item.values == null ? new ArrayList<Value>() : new ArrayList<>(item.values);
        }

        public String getName() {
            return name;
        }

        public List<Value> getValues() {
            return values;
        }

        public void setValues(List<Value> values) {
            this.values = values;
        }

        /**
         * 各车款的值都相同时为 true（没有值或只有一个值也算相同）。
         */
        public boolean hasSameContent() {
            if (values == null || values.size() <= 1) {
                return true;
            }
            String first = values.get(0).getValue();
            for (Value value : values) {
                String current = value.getValue();
                if (first == null ? current != null : !first.equals(current)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * 某车款的值；ask 不为空时显示询底价按钮。
         */
        public static class Value implements Serializable {
            private static final long serialVersionUID = 1908766330592870134L;

            private String cmid;
            private String value;
            private String title;
            private String ask;

            public String getCmid() {
                return cmid;
            }

            public String getValue() {
                return value;
            }

            public String getTitle() {
                return title;
            }

            public String getAsk() {
                return ask;
            }
        }
    }
}
