/*
 * Static helpers for vehicle screens. They build display text, look up cities from a plate prefix
 * through CityDataManager, and work out which numbers (plate, body, engine) a vehicle's driving
 * cities require and at what length. getInputErrorHint combines getAvailableNumTypes and
 * getNumLength to check an EditText, and the InputFilter factories restrict what can be typed into
 * such fields. Other helpers map a 122 account status to a dialog step, load a vehicle type image,
 * and stop a refresh layout when a task ends. The only shared state is allowedSymbols, which two
 * filters read.
 */
package cn.briletia.violation.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.briletia.common.AppContext;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.StringUtils;
import cn.briletia.location.cache.CityDataManager;
import cn.briletia.location.city.model.City;
import cn.briletia.martin.R;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleBrand;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleNum;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleType;
import cn.briletia.violation.model.beans.violation.vehicle.Web122Account;
import cn.briletia.violation.model.beans.violation.vehicle.Web122AccountStatus;
import cn.briletia.violation.mvp.presenter.violation.account.DataSourceAccountVerifyDialog;

import com.bumptech.glide.RequestBuilder;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VehicleUtils {
    /**
     * The int given to each constant is kept in the package-visible field value, so same-package
     * code can read it without a getter.
     */
    public enum VehicleLicenseType {
        VEHICLE_TYPE_NEW_POWER(1),
        VEHICLE_TYPE_SMALL(2),
        VEHICLE_TYPE_LARGE(3);
        int value;
        VehicleLicenseType(int value){
            this.value = value;
        }
    }

    /**
     * Returns the type name, prefixed with the brand and two spaces unless the type name already
     * starts with the brand: brand "A" with type "A6" gives "A6", and with type "Q5" gives "A
     * Q5". Null parts count as empty, so the result is never null.
     */
    public static String getBrandAndTypeName(Vehicle vehicle) {
        String brandName = "";
        String typeName = "";
        VehicleBrand brand = null;
        VehicleType model = null;
        if (vehicle != null) {
            brand = vehicle.getVehicle_brand();
            model = vehicle.getVehicle_type();
        }
        if (brand != null && brand.getName() != null) {
            brandName = brand.getName();
        }
        if (model != null && model.getName() != null) {
            typeName += model.getName();
        }
        if (brandName.length() > 0 && !typeName.startsWith(brandName)) {
            typeName = brandName + "  " + typeName;
        }

        return typeName;
    }

    /**
     * Scans the cached cities in order and returns the first whose license_prefixes holds an
     * exact, case-sensitive match; null when the cache has no list.
     */
    public static City findCityByLicensePrefix(String prefix) {
        List<City> cities = CityDataManager.getInstance().getCities();
        if (cities == null) {
            return null;
        }
        for (City city : cities) {
            String[] prefixes = city.getLicense_prefixes();
            if (prefixes == null) {
                return null;
            }
            for (String p : prefixes) {
                if (p.equals(prefix)) {
                    return city;
                }
            }
        }
        return null;
    }

    /**
     * A negative configured length means the city does not ask for that number, while 0 means it
     * asks for it with no fixed length.
     */
    private static Set<VehicleNum> getVehicleNumTypes(City city) {
        Set<VehicleNum> types = new HashSet<>();
        if (StringUtils.isNotBlank(city.getCityLicencePrefix())) {
            types.add(VehicleNum.LICENCE_PLATE);
        }
        if (city.getBody_length() >= 0) {
            types.add(VehicleNum.BODY);
        }
        if (city.getEngine_length() >= 0) {
            types.add(VehicleNum.ENGINE);
        }
        return types;
    }

    /**
     * Statuses outside these groups yield null; a null status throws NullPointerException from the
     * switch.
     */
    public static DataSourceAccountVerifyDialog.VerifyStep toVerifyStep(Web122AccountStatus status) {
        switch (status) {
            case BASE_INFO_UNKNOWN:
            case BASE_INFO_PHONE_ERROR:
            case BASE_INFO_USER_NAME_ERROR:
            case BASE_INFO_IDENTIFY_CARD_ERROR:
            case BASE_INFO_VEHICLE_NOT_MATCH:
            case BASE_INFO_NOT_MATCH:
                return DataSourceAccountVerifyDialog.VerifyStep.VERIFY_IDENTITY_INFO;
            case PASSWORD_ERROR:
            case PASSWORD_EMPTY:
            case PASSWORD_CHANGED:
                return DataSourceAccountVerifyDialog.VerifyStep.VERIFY_PASSWORD;
            case REGISTER_PASSWORD_EMPTY:
            case REGISTER_PASSWORD_ERROR:
                return DataSourceAccountVerifyDialog.VerifyStep.SET_PASSWORD;
            case REGISTER_SMS_EMPTY:
            case REGISTER_SMS_ERROR:
                return DataSourceAccountVerifyDialog.VerifyStep.INPUT_CAPTCHA;
            case RESET_PASSWORD_SMS_EMPTY:
            case RESET_PASSWORD_ERROR:
            case RESET_PASSWORD_SMS_ERROR:
                return DataSourceAccountVerifyDialog.VerifyStep.RESET_PASSWORD;
            case OK:
                return DataSourceAccountVerifyDialog.VerifyStep.FINISH;
            default:
                return null;
        }
    }

    /**
     * One character for plates starting with the four listed characters, otherwise two: "京A12345"
     * gives "京", and "粤B12345" gives "粤B".
     */
    public static String getPlatePrefix(String plate){
        if (StringUtils.isBlank(plate)){
            return "";
        }
        char firsChar = plate.charAt(0);
        if (firsChar == '京' || firsChar == '津' || firsChar == '沪' || firsChar == '渝'){
            return plate.substring(0, 1);
        }else {
            return plate.substring(0, 2);
        }
    }

    /**
     * 车牌号规整为查询用的格式：去掉空白，字母转大写。null 得到 ""。
     */
    public static String formatPlateNum(String plate) {
        if (plate == null) {
            return "";
        }
        // Java's \s matches only ASCII whitespace, so full-width spaces survive.
        return plate.replaceAll("\\s", "").toUpperCase();
    }

    /**
     * The last matching driving city wins, so list order matters; -1 when none applies, and plates
     * are always 6. For example, cities with body lengths 6 then 0 give 0, which getInputErrorHint
     * treats as a free length.
     */
    public static int getNumLength(Vehicle vehicle, VehicleNum type) {
        List<Integer> cityIds = vehicle.getDriving_cities();
        int length = -1;
        City city;
        for (int id : cityIds) {
            city = CityDataManager.getInstance().getCityById(id);
            if (city == null) {
                continue;
            }
            Set<VehicleNum> types = getVehicleNumTypes(city);
            if (types == null || !types.contains(type)) {
                continue;
            }
            switch (type) {
                case LICENCE_PLATE:
                    length = 6;
                    break;
                case BODY:
                    length = city.getBody_length();
                    break;
                case ENGINE:
                    length = city.getEngine_length();
                    break;
            }
        }
        return length;
    }

    /**
     * Union over all driving cities; unresolved ids are skipped, and a null vehicle or city list
     * gives an empty set.
     */
    public static Set<VehicleNum> getAvailableNumTypes(Vehicle vehicle) {
        Set<VehicleNum> types = new HashSet<>();
        if (vehicle == null || vehicle.getDriving_cities() == null){
            return types;
        }
        for (int id : vehicle.getDriving_cities()) {
            City city = CityDataManager.getInstance().getCityById(id);
            if (city == null) {
                continue;
            }

            types.addAll(getVehicleNumTypes(city));
        }

        return types;
    }

    /**
     * Blank input is rejected first, so eight spaces fail.
     */
    public static boolean isValidVehicleCode(String vehicleCode){
        if (StringUtils.isBlank(vehicleCode)){
            return false;
        }
        return vehicleCode.length() == 8;
    }

    /**
     * Always makes the view visible; the default brand icon serves as placeholder, error image and
     * the fallback when there is no URL.
     */
    public static void loadVehicleTypeImage(Vehicle vehicle, ImageView typeImageView) {
        if (typeImageView == null) {
            return;
        }

        boolean shouldLoadImage = (vehicle != null && vehicle.getVehicle_type() != null && !StringUtils.isBlank(vehicle.getVehicle_type().getImage_url()));
        typeImageView.setVisibility(View.VISIBLE);
        if (shouldLoadImage) {
            ((RequestBuilder) ((RequestBuilder) ImageLoader.loadUrl(AppContext.getContext(), vehicle.getVehicle_type().getImage_url())
                    .placeholder(R.drawable.ic_default_brand_icon)).error(R.drawable.ic_default_brand_icon)).into(typeImageView);
        } else {
            typeImageView.setImageResource(R.drawable.ic_default_brand_icon);
        }
    }

    /**
     * An account already reporting OK cancels the need even when need_122 is set and
     * vehicle_info_ok is 0.
     */
    public static boolean needs122Verification(Vehicle vehicle) {
        if (vehicle == null) {
            return false;
        }
        boolean result = vehicle.isNeed_122() && vehicle.getVehicle_info_ok() == 0;
        if (result) {
            Web122Account web122Account = vehicle.getWeb_122_account();
            if (web122Account != null && web122Account.getWeb_122_account_status() == Web122AccountStatus.OK) {
                return false;
            }
        }
        return result;
    }

    /**
     * Symbols the plate and space-trim filters accept besides letters and digits.
     */
    private static List<Character> allowedSymbols = Arrays.asList('*', '#','+','-','_','.');

    /**
     * Returns null when the input is fine or the type does not apply to the vehicle. With a fixed
     * length only too-short input is flagged: engine length 6 with 4 typed gives the "请输入…后6位"
     * hint. With no fixed length, empty input asks for the field, and fewer than 3 or more than
     * 100 characters gets the range hint.
     */
    public static String getInputErrorHint(Context context, EditText input, Vehicle v, VehicleNum type) {
        if (v == null || input == null) {
            return null;
        }
        String hint = null;
        Set<VehicleNum> types = getAvailableNumTypes(v);
        if (types == null || !types.contains(type)) {
            return hint;
        }
        int inputLength = getNumLength(v, type);
        int lenth = input.length();
        if (inputLength > 0) {
            if (lenth < inputLength) {
                hint = type == VehicleNum.LICENCE_PLATE ? "请输入完整的车牌号码" : String.format("请输入%s后%d位", type.getName(), inputLength);
            }
        } else if (lenth == 0) {
            hint = String.format("请输入%s", type.getName());
        } else if (lenth < 3 || lenth > 100) {
            hint = String.format("%s最少输入后%s位,最多输入%s位", type.getName(), 3, 100);
        }
        return hint;
    }

    /**
     * Per InputFilter, "" drops the whole inserted chunk and null keeps it, so one bad character
     * rejects a paste: "AB!" inserts nothing.
     */
    public static InputFilter getPlateCharFilter(){
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i ++){
                    char c = source.charAt(i);
                    if (!MartinStringUtils.isAlphanumeric(c) && !allowedSymbols.contains(c)){
                        return "";
                    }
                }
                return null;
            }
        };
    }

    public static InputFilter getSpaceTrimFilter(){
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String text = source.toString();
                // Only runs of two or more whitespace characters become one space, so a lone tab
                // stays and fails the check below.
                String tripWhiteSpaceBody = text.replaceAll("\\s{2,}", " ");
                for(int i = 0; i < tripWhiteSpaceBody.length(); i ++){
                    char c = tripWhiteSpaceBody.charAt(i);
                    if (!MartinStringUtils.isAlphanumeric(c) && !allowedSymbols.contains(c) && c != ' '){
                        return "";
                    }
                }

                // A leading space is dropped at the field start or after an existing space: a
                // space typed after "AB " inserts nothing.
                if (tripWhiteSpaceBody.length() > 0 && tripWhiteSpaceBody.charAt(0) == ' '){
                    if (dstart == 0 || dest.charAt(dstart - 1) == ' '){
                        tripWhiteSpaceBody = tripWhiteSpaceBody.length() > 1 ? tripWhiteSpaceBody.subSequence(1, tripWhiteSpaceBody.length()).toString(): "";
                    }
                }

                // Likewise a trailing space is dropped when the next character in dest is already
                // a space.
                if (tripWhiteSpaceBody.length() > 0 &&
                        tripWhiteSpaceBody.charAt(tripWhiteSpaceBody.length() - 1) == ' '){
                    if (dest.length() > dend && dest.charAt(dend) == ' '){
                        tripWhiteSpaceBody = tripWhiteSpaceBody.length() > 1 ? tripWhiteSpaceBody.subSequence(0, tripWhiteSpaceBody.length() - 1).toString(): "";
                    }
                }
                return tripWhiteSpaceBody;
            }
        };
    }

    /**
     * Uses the same all-or-nothing rule as the plate filter, but only letters and digits pass.
     */
    public static InputFilter getAlphanumericFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i ++){
                    char c = source.charAt(i);
                    if (!MartinStringUtils.isAlphanumeric(c)){
                        return "";
                    }
                }
                return null;
            }
        };
    }

    /**
     * Finishes the layout's refresh on success, on failure and on every state change, so the
     * layout is updated however the task ends.
     */
    public static void bindRefreshLayout(BaseTask task, final SmartRefreshLayout refreshLayout) {
        task.setTaskListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object param) {
                refreshLayout.finishRefresh();
            }

            @Override
            public void onFail(BaseTask task, Object param) {
                refreshLayout.finishRefresh();
            }
        });
        // A second listener handles cancellation, so the indicator also stops when the task is
        // cancelled.
        task.addTaskListener(new BaseTask.TaskListener() {
            @Override
            public void onCancelled(BaseTask task, Object param) {
                refreshLayout.finishRefresh();
            }
        });
    }
}
