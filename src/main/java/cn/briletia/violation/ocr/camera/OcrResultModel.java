package cn.briletia.violation.ocr.camera;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 行驶证识别结果：words_result 中每一项为识别出的一段文字。
 */
public class OcrResultModel implements Serializable {

    private static final long serialVersionUID = 2961385374106327805L;

    private long log_id;
    private WordsResult words_result;

    public long getLog_id() {
        return log_id;
    }

    public WordsResult getWords_result() {
        return words_result;
    }

    public static class WordsResult implements Serializable {

        private static final long serialVersionUID = -2718034420367614562L;

        @SerializedName("号牌号码")
        private WordsBean licensePlateNumber;
        @SerializedName("车辆类型")
        private WordsBean vehicleType;
        @SerializedName("发动机号码")
        private WordsBean engineNumber;
        @SerializedName("车辆识别代号")
        private WordsBean vehicleIdentificationCode;
        @SerializedName("注册日期")
        private WordsBean registrationDate;

        public WordsBean getEngineNumber() {
            return engineNumber;
        }

        public WordsBean getLicensePlateNumber() {
            return licensePlateNumber;
        }

        public WordsBean getRegistrationDate() {
            return registrationDate;
        }

        public WordsBean getVehicleIdentificationCode() {
            return vehicleIdentificationCode;
        }

        public WordsBean getVehicleType() {
            return vehicleType;
        }

        public static class WordsBean implements Serializable {

            private static final long serialVersionUID = 6417925078233181409L;

            private String words;

            public String getWords() {
                return words;
            }
        }
    }
}
