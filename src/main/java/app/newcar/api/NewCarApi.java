/*
 * Builds the okhttp requests behind the new-car screens. Each public factory pairs a
 * DialogProvider with the model class the response is parsed into. The provider's get assembles
 * the Request through ApiRequestBuilder. Every path except getVerifyCode goes through buildUrl,
 * and filter maps are flattened into form fields by addParams. Only getBrands,
 * retrieveConditionFilter, getConditionGroups (and so getConditions) and getMainPageInfo turn
 * caching on. compareModels is the only factory that does work before get runs: it joins its ids
 * at call time.
 */
package app.newcar.api;

import android.location.Location;

import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.net.api.ApiRequestBuilder;
import cn.briletia.common.net.client.RequestBodies;
import cn.briletia.common.util.DialogProvider;
import cn.briletia.common.util.StringUtils;
import cn.briletia.location.city.model.WeicheCity;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.martin.util.AppConfig;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.newcar.model.AssociationResult;
import cn.briletia.newcar.model.BrandCarSeriesResponse;
import cn.briletia.newcar.model.BrandGroups;
import cn.briletia.newcar.model.CarModel;
import cn.briletia.newcar.model.CarSeriesSearchResult;
import cn.briletia.newcar.model.ConditionFilterResult;
import cn.briletia.newcar.model.ConditionGroups;
import cn.briletia.newcar.model.FollowVehicleResult;
import cn.briletia.newcar.model.FollowVehicleStyleResult;
import cn.briletia.newcar.model.HotSearchKeys;
import cn.briletia.newcar.model.MatchVehicleCount;
import cn.briletia.newcar.model.ModelConfigResponse;
import cn.briletia.newcar.model.ModelGroups;
import cn.briletia.newcar.model.NewCarMainPageInfo;
import cn.briletia.newcar.model.QueryPriceModel;
import cn.briletia.newcar.model.QueryVehiclePriceResult;
import cn.briletia.newcar.model.QuickInquiryModel;
import cn.briletia.newcar.model.VehiclePicList;
import cn.briletia.newcar.model.VehicleStyleDetailModel;
import cn.briletia.newcar.model.VerifyCodeResponse;
import cn.briletia.newcar.model.param.QueryVehiclePriceParams;

import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * Static factories for the new-car endpoints. Each returns an ApiRequest whose supplier builds the
 * okhttp Request lazily, so values read inside get, such as the current city, are taken when
 * the request is built, not when the factory is called.
 */
public class NewCarApi {

    /**
     * Sends params as the request body through RequestBodies.createBodyFromObject rather than as form fields,
     * unlike most calls here.
     */
    public static ApiRequest queryVehiclePrice(final QueryVehiclePriceParams params) {
        return new ApiRequest.Builder()
                .setRequestSupplier(new DialogProvider<Request>() {
                    @Override
                    public Request get() {
                        // params is captured by reference and only serialized when get runs, so
                        // changes made to it between the factory call and the build show up in the
                        // body.
                        ApiRequestBuilder builder = new ApiRequestBuilder() ;
                        return builder.post(RequestBodies.createBodyFromObject(params))
                                .url(buildUrl("/askPrice"))
                                .build();
                    }
                })
                .setResponseClass(QueryVehiclePriceResult.class)
                .build();
    }

    /**
     * Posts a sale lead to /sale as form fields cmid, cityid and mobile. The reply is parsed as
     * FollowVehicleResult, the same model followVehicle uses.
     */
    public static ApiRequest submitSale(final String carModelId, final String cityId, final String mobile, final String name) {
        return new ApiRequest.Builder()
                .setRequestSupplier(new DialogProvider<Request>() {
                    @Override
                    public Request get() {
                        ApiRequestBuilder builder = new ApiRequestBuilder().usePostMethod()
                                .url(buildUrl("/sale"))
                                .addFormField("cmid", carModelId)
                                .addFormField("cityid", cityId)
                                .addFormField("mobile", mobile);
                        // A null or blank name leaves the field out entirely rather than sending
                        // it empty.
                        if (StringUtils.isNotBlank(name)) {
                            builder.addFormField("name", name);
                        }
                        return builder.build();
                    }
                })
                .setResponseClass(FollowVehicleResult.class)
                .build();
    }

    // Each filter's values are joined into a single form field.
    private static void addParams(ApiRequestBuilder builder, Map<String, List<String>> params) {
        // A null map adds nothing, and so does an empty one. Callers can pass either without
        // checking, which getMatchVehicleCount and retrieveConditionFilter rely on.
        if (params == null) return;
        for (Map.Entry<String, List<String>> filterEntry : params.entrySet()) {
            String key = filterEntry.getKey();
            List<String> values = filterEntry.getValue();
            // Fields are added in the map's own iteration order. A map with keys "price" and
            // "level" therefore yields two form fields, each holding the joinList result of its
            // values.
            builder.addFormField(key, MartinStringUtils.joinList(values));
        }
    }

    /**
     * No separator is inserted, so relativePath must begin with "/". For example,
     * buildUrl("/models") gives getMainApiUrlAlt() followed by "/api/auto/models".
     */
    private static String buildUrl(String relativePath) {
        return AppConfig.getMainApiUrlAlt() + "/api/auto" + relativePath;
    }


    /**
     * Posts csid to /models with no city or filters. getModelsByFilter hits the same endpoint with
     * cityid and filter fields added, and both parse into ModelGroups.
     */
    public static ApiRequest getModelsBySeries(final String seriesId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(new DialogProvider<Request>() {
                    @Override
                    public Request get() {
                        return new ApiRequestBuilder()
                                .usePostMethod()
                                .url(buildUrl("/models"))
                                .addFormField("csid", seriesId)
                                .build();
                    }
                })
                .setResponseClass(ModelGroups.class)
                .build();
    }

    /**
     * GET /serie/list for one brand. isNewEnergy is sent as "1" or "0", the same encoding
     * getBrands and getMainPageInfo use.
     */
    public static ApiRequest getSeriesList(final String brandId, final boolean isNewEnergy) {
        return new ApiRequest.Builder()
                .setRequestSupplier(new DialogProvider<Request>() {
                    @Override
                    public Request get() {
                        return new ApiRequestBuilder()
                                .get()
                                .url(buildUrl("/serie/list"))
                                .addQueryParam("bid", brandId)
                                .addQueryParam("is_new_energy", isNewEnergy ? "1" : "0")
                                .build();
                    }
                })
                .setResponseClass(BrandCarSeriesResponse.class)
                .build();
    }

    /**
     * Unlike getSeriesList, this request has caching enabled. The new-energy and regular brand
     * lists are separate requests, told apart only by the is_new_energy query value.
     */
    public static ApiRequest getBrands(final boolean isNewEnergy) {
        return new ApiRequest.Builder()
                .setRequestSupplier(new DialogProvider<Request>() {
                    @Override
                    public Request get() {
                        return new ApiRequestBuilder()
                                .get()
                                .url(buildUrl("/brands"))
                                .addQueryParam("is_new_energy", isNewEnergy ? "1" : "0")
                                .build();
                    }
                })
                .setResponseClass(BrandGroups.class)
                .setCacheEnabled(true)
                .build();
    }

    /**
     * The keyword is sent under key, with the current city's id and the last known position (the
     * city's coordinates when there is no fix) under city_id, lon and lat.
     */
    public static ApiRequest getVerbalAssociation(final String keyword) {
        return new ApiRequest.Builder()
                .setRequestSupplier(new DialogProvider<Request>() {
                    @Override
                    public Request get() {
                        // Both values are read on every build, so one ApiRequest follows later
                        // city or location changes. The location, when present, is used for both
                        // lon and lat.
                        WeicheCity city = LocationManager2.getInstance().getCurrentCity();
                        Location location = LocationManager2.getLastLocation();
                        return new ApiRequestBuilder()
                                .get()
                                .url(buildUrl("/verbalAssociation"))
                                .addQueryParam("key", keyword)
                                .addQueryValue("city_id", city.getId())
                                .addQueryValue("lon", location != null ? location.getLongitude() : city.getLongitude())
                                .addQueryValue("lat", location != null ? location.getLatitude() : city.getLatitude())
                                .build();
                    }
                })
                .setResponseClass(AssociationResult.class)
                .build();
    }

    /**
     * Posts the chosen filters to /retrieve together with the page number. Caching is enabled, so
     * a repeated page with the same filters goes through the cache setting like getBrands.
     */
    public static ApiRequest retrieveConditionFilter(final Map<String, List<String>> stringListMap, final int nextPage) {
        return new ApiRequest.Builder()
                .setRequestSupplier(new DialogProvider<Request>() {
                    @Override
                    public Request get() {
                        ApiRequestBuilder builder = new ApiRequestBuilder()
                                .usePostMethod()
                                .url(buildUrl("/retrieve"));
                        // nextPage is added before the filter fields, so it always comes first in
                        // the form body whatever the map holds.
                        builder.addFormValue("nextPage", nextPage);
                        addParams(builder, stringListMap);
                        return builder.build();
                    }
                })
                .setResponseClass(ConditionFilterResult.class)
                .setCacheEnabled(true)
                .build();
    }

    /**
     * Plain GET /hotsearch with no parameters, parsed into HotSearchKeys.
     */
    public static ApiRequest getHotSearchKeys() {
        return new ApiRequest.Builder()
                .setRequestSupplier(new DialogProvider<Request>() {
                    @Override
                    public Request get() {
                        return new ApiRequestBuilder()
                                .get()
                                .url(buildUrl("/hotsearch"))
                                .build();
                    }
                })
                .setResponseClass(HotSearchKeys.class)
                .build();
    }

    /**
     * Same /models endpoint as getModelsBySeries, narrowed by city and optional filters.
     */
    public static ApiRequest getModelsByFilter(final Map<String, List<String>> stringListMap, final String seriesId,
                                               final String cityId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(new DialogProvider<Request>() {
                    @Override
                    public Request get() {
                        ApiRequestBuilder builder = new ApiRequestBuilder()
                                .usePostMethod()
                                .url(buildUrl("/models"));
                        builder.addFormField("csid", seriesId);
                        builder.addFormField("cityid", cityId);
                        // addParams already returns early on null, so this check only skips the
                        // call; removing it would not change the request.
                        if (stringListMap != null) {
                            addParams(builder, stringListMap);
                        }
                        return builder.build();
                    }
                })
                .setResponseClass(ModelGroups.class)
                .build();
    }

    /**
     * Posts only the filter fields to /count. With a null or empty map the POST carries no form
     * fields at all.
     */
    public static ApiRequest getMatchVehicleCount(final Map<String, List<String>> stringListMap) {
        return new ApiRequest.Builder()
                .setRequestSupplier(new DialogProvider<Request>() {
                    @Override
                    public Request get() {
                        ApiRequestBuilder builder = new ApiRequestBuilder()
                                .usePostMethod()
                                .url(buildUrl("/count"));

                        addParams(builder, stringListMap);

                        return builder.build();
                    }
                })
                .setResponseClass(MatchVehicleCount.class)
                .build();
    }

    /**
     * Passes a null group, which the blank check in getConditionGroups turns into a request
     * without the group parameter.
     */
    public static ApiRequest getConditions() {
        return getConditionGroups(null);
    }

    /**
     * GET /conditions, optionally limited to one group, parsed into ConditionGroups with caching
     * enabled.
     */
    public static ApiRequest getConditionGroups(final String group) {
        return new ApiRequest.Builder()
                .setRequestSupplier(new DialogProvider<Request>() {
                    @Override
                    public Request get() {
                        ApiRequestBuilder builder = new ApiRequestBuilder()
                                .get()
                                .url(buildUrl("/conditions"));
                        // A null, empty or whitespace-only group omits the parameter, so the
                        // server receives the unfiltered request.
                        if (StringUtils.isNotBlank(group)) {
                            builder.addQueryParam("group", group);
                        }
                        return builder.build();
                    }
                })
                .setCacheEnabled(true)
                .setResponseClass(ConditionGroups.class)
                .setCacheEnabled(true)
                .build();
    }


    public static ApiRequest getMainPageInfo(final boolean isNewEnergy) {
        return new ApiRequest.Builder()
                .setRequestSupplier(new DialogProvider<Request>() {
                    @Override
                    public Request get() {
                        // The city id is looked up when get runs, not when getMainPageInfo is
                        // called.
                        int cityId = LocationManager2.getInstance().getCurrentCity().getId();
                        return new ApiRequestBuilder()
                                .get()
                                .url(buildUrl("/init"))
                                .addQueryValue("city_id", cityId)
                                .addQueryParam("is_new_energy", isNewEnergy ? "1" : "0")
                                .build();
                    }
                })
                .setResponseClass(NewCarMainPageInfo.class)
                .setCacheEnabled(true)
                .build();
    }

    public static ApiRequest compareModels(final int cityId, final List<CarModel> models) {
        // The ids are joined once, at factory time, so later changes to models are not seen by the
        // request. toString does not clear the builder, so every build reuses the same text.
        final StringBuilder ids = new StringBuilder();
        for (int i = 0; i < models.size(); i++) {
            // A comma goes only before the second and later ids. Models with cmids 12 and 34 give
            // "12,34".
            if (i > 0) {
                ids.append(",");
            }
            ids.append(models.get(i).getCmid());
        }
        return new ApiRequest.Builder()
                .setRequestSupplier(new DialogProvider<Request>() {
                    @Override
                    public Request get() {
                        return new ApiRequestBuilder()
                                .get()
                                .url(buildUrl("/model/compare"))
                                .addQueryParam("cmid", ids.toString())
                                .addQueryValue("cityid", cityId)
                                .build();
                    }
                })
                .setResponseClass(ModelConfigResponse.class)
                .build();
    }

    /**
     * Plain GET /asksInfo with no parameters, parsed into QuickInquiryModel.
     */
    public static ApiRequest getQuickInquiry() {
        return new ApiRequest.Builder()
                .setRequestSupplier(new DialogProvider<Request>() {
                    @Override
                    public Request get() {
                        return new ApiRequestBuilder()
                                .get()
                                .url(buildUrl("/asksInfo"))
                                .build();
                    }
                })
                .setResponseClass(QuickInquiryModel.class)
                .build();
    }

    /**
     * GET /search with the raw query text under key and the page under nextPage.
     */
    public static ApiRequest searchSeries(final String queryText, final int nextPage) {
        return new ApiRequest.Builder()
                .setRequestSupplier(new DialogProvider<Request>() {
                    @Override
                    public Request get() {
                        return new ApiRequestBuilder()
                                .get()
                                .url(buildUrl("/search"))
                                .addQueryParam("key", queryText)
                                .addQueryValue("nextPage", nextPage)
                                .build();
                    }
                })
                .setResponseClass(CarSeriesSearchResult.class)
                .build();
    }


    /**
     * The ids are joined by joinList into the single csids parameter. The reply uses
     * AssociationResult, the same model as getVerbalAssociation.
     */
    public static ApiRequest getSeriesByIds(final List<String> ids) {
        return new ApiRequest.Builder()
                .setRequestSupplier(new DialogProvider<Request>() {
                    @Override
                    public Request get() {
                        return new ApiRequestBuilder()
                                .get()
                                .url(buildUrl("/serie/getListByIds"))
                                .addQueryParam("csids", MartinStringUtils.joinList(ids))
                                .build();
                    }
                })
                .setResponseClass(AssociationResult.class)
                .build();
    }


    public static ApiRequest getSeriesDetail(
            final String csid,
            final String cityid) {

        return new ApiRequest.Builder()
                .setRequestSupplier(new DialogProvider<Request>() {
                    @Override
                    public Request get() {
                        // csid and cityid are added as query parameters before the URL is set, the
                        // same call order getVehiclePics uses.
                        return new ApiRequestBuilder()
                                .get()
                                .addQueryParam("csid", csid)
                                .addQueryParam("cityid", cityid)
                                .url(buildUrl("/serie/detail"))
                                .build();
                    }
                })
                .setResponseClass(VehicleStyleDetailModel.class)
                .build();
    }


    /**
     * Pages through a series' pictures, optionally narrowed by color and picture type.
     */
    public static ApiRequest getVehiclePics(final String csid,
                                            final String color, final String picType,
                                            final int page) {
        return new ApiRequest.Builder()
                .setRequestSupplier(new DialogProvider<Request>() {
                    @Override
                    public Request get() {
                        ApiRequestBuilder builder = new ApiRequestBuilder()
                                .get()
                                .addQueryParam("csid", csid);
                        // color and picType are each sent only when not blank, so either filter
                        // can be dropped independently.
                        if (StringUtils.isNotBlank(color)) {
                            builder.addQueryParam("color", color);
                        }
                        if (StringUtils.isNotBlank(picType)) {
                            builder.addQueryParam("picType", picType);
                        }
                        // The page argument travels under the name nextPage, matching the other
                        // paged calls here.
                        builder.addQueryValue("nextPage", page);
                        return builder.url(buildUrl("/serie/pics"))
                                .build();
                    }
                })
                .setResponseClass(VehiclePicList.class)
                .build();
    }

    /**
     * Prices a series near a point. The lng argument is sent as lon.
     */
    public static ApiRequest getModelPrice(final String seriesId, final String modelId,
                                           final double lng, final double lat,
                                           final int cityId, final String referer) {
        return new ApiRequest.Builder()
                .setRequestSupplier(new DialogProvider<Request>() {
                    @Override
                    public Request get() {
                        ApiRequestBuilder builder = new ApiRequestBuilder()
                                .get()
                                .url(buildUrl("/model/price"))
                                .addQueryParam("csid", seriesId)
                                .addQueryValue("lon", lng)
                                .addQueryValue("lat", lat)
                                .addQueryParam("referer", referer);
                        // cmid is optional: a blank modelId asks about the whole series rather
                        // than one model.
                        if (StringUtils.isNotBlank(modelId)) {
                            builder.addQueryParam("cmid", modelId);
                        }
                        return builder.addQueryValue("cityid", cityId)
                                .build();
                    }
                })
                .setResponseClass(QueryPriceModel.class)
                .build();
    }


    public static ApiRequest getVerifyCode(final String phone, final String type,
                                           final String captchaId, final String captchaCode) {
        return new ApiRequest.Builder()
                .setRequestSupplier(new DialogProvider<Request>() {
                    @Override
                    public Request get() {
                        // This is the one call that does not go through buildUrl. It posts
                        // directly to AppConfig.getWebUrlAlt().
                        ApiRequestBuilder builder = new ApiRequestBuilder().usePostMethod()
                                .url(AppConfig.getWebUrlAlt())
                                .addFormField("phone", phone)
                                .addFormField("type", type);
                        // The captcha pair is sent only when both id and code are non-blank. If
                        // either is missing, neither field is added.
                        if (StringUtils.isNotBlank(captchaCode) && StringUtils.isNotBlank(captchaId)) {
                            builder.addFormField("captcha_id", captchaId)
                                    .addFormField("captcha_code", captchaCode);
                        }
                        return builder.build();
                    }
                })
                .setResponseClass(VerifyCodeResponse.class)
                .build();
    }

    public static ApiRequest followVehicle(final String csid) {
        return new ApiRequest.Builder()
                .setRequestSupplier(new DialogProvider<Request>() {
                    @Override
                    public Request get() {
                        // Uses POST but puts csid in the query string rather than in a form field.
                        return new ApiRequestBuilder()
                                .usePostMethod()
                                .url(buildUrl("/follow/execute"))
                                .addQueryParam("csid", csid)
                                .build();
                    }
                })
                .setResponseClass(FollowVehicleResult.class)
                .build();
    }

    public static ApiRequest getFollowList(final int page) {
        return new ApiRequest.Builder()
                .setRequestSupplier(new DialogProvider<Request>() {
                    @Override
                    public Request get() {
                        // Posts the page number as the only form value to /follow/list.
                        return new ApiRequestBuilder()
                                .usePostMethod()
                                .url(buildUrl("/follow/list"))
                                .addFormValue("nextPage", page)
                                .build();
                    }
                })
                .setResponseClass(FollowVehicleStyleResult.class)
                .build();
    }

    public static ApiRequest queryVehiclePriceMore(final QueryVehiclePriceParams params) {
        return new ApiRequest.Builder()
                .setRequestSupplier(new DialogProvider<Request>() {
                    @Override
                    public Request get() {
                        // Same body handling as queryVehiclePrice, sent to /askPriceMore instead
                        // and parsed into the same result model.
                        ApiRequestBuilder builder = new ApiRequestBuilder() ;
                        return builder.post(RequestBodies.createBodyFromObject(params))
                                .url(buildUrl("/askPriceMore"))
                                .build();
                    }
                })
                .setResponseClass(QueryVehiclePriceResult.class)
                .build();
    }

}
