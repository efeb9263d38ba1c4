/*
 * Builds the ApiRequest objects for the photo fault-recognition feature. They cover feedback on a
 * recognition, the indicator catalogue and single fault details, recognizing an uploaded image
 * URL, vehicle lists, and paged lookups of nearby dealers, fuel stations and service providers.
 * Each public method wraps a DialogProvider whose get() assembles an okhttp Request with
 * ApiRequestBuilder against a URL from buildUrl. ApiRequest.Builder then attaches the response
 * class and, for the indicator list only, caching. Nothing is sent here; callers run the returned
 * ApiRequest. The three nearby lookups read the current city and device location inside get(), so
 * they use whatever values exist when the Request is built.
 */
package app.fault.net;

import android.location.Location;

import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.net.api.ApiRequestBuilder;
import cn.briletia.common.util.DialogProvider;
import cn.briletia.kizuna.model.beans.AIScanMainPage;
import cn.briletia.kizuna.model.beans.AIScanResult;
import cn.briletia.kizuna.model.beans.CarFault;
import cn.briletia.kizuna.model.beans.NearbyServiceResponse;
import cn.briletia.kizuna.model.beans.SimpleVehicleList;
import cn.briletia.location.city.model.WeicheCity;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.location.locate.LocationProvider;
import cn.briletia.martin.util.AppConfig;

import okhttp3.Request;

public class ScanApi {

	/**
	 * Joins the main API base from AppConfig and the path by plain concatenation, adding no
	 * separator, so every path passed here starts with '/'. For example "/mustang/recg" yields the
	 * base followed directly by /mustang/recg.
	 */
	private static String buildUrl(String path){
	    return AppConfig.getMainApiUrl() + path;
    }

	/**
	 * Posts the user's verdict on one recognition result for one indicator as form values. success
	 * is sent as 1 and failure as 0. No response class is set.
	 */
	public static ApiRequest submitFeedback(final int recgId, final int indicatorId, final boolean success) {
		return new ApiRequest.Builder().setRequestSupplier(new DialogProvider<Request>() {
			@Override
			public Request get() {
				return new ApiRequestBuilder().
						usePostMethod()
						.url(buildUrl("/mustang/recg/feedback"))
						.addFormValue("recg_id", recgId)
						.addFormValue("indicator_id", indicatorId)
						.addFormValue("is_success", success?1:0)
						.build();
			}
		}).build();
	}

	/**
	 * Fetches the indicator catalogue with GET and reads the body as AIScanMainPage. It is the
	 * only request in this class that turns on caching.
	 */
	public static ApiRequest getIndicators() {
		return new ApiRequest.Builder().setRequestSupplier(new DialogProvider<Request>() {
			@Override
			public Request get() {
				return new ApiRequestBuilder().
						get()
						.url(buildUrl("/mustang/recg/indicators"))
						.build();
			}
		}).setResponseClass(AIScanMainPage.class).setCacheEnabled(true).build();
	}

	/**
	 * Posts the address of an already uploaded image as the image_url form field and reads the
	 * outcome as AIScanResult. The image bytes are not part of this request.
	 */
	public static ApiRequest recognizeImage(final String url) {
		return new ApiRequest.Builder().setRequestSupplier(new DialogProvider<Request>() {
			@Override
			public Request get() {
				return new ApiRequestBuilder().
						usePostMethod()
						.url(buildUrl("/mustang/recg"))
						.addFormField("image_url", url)
						.build();
			}
		}).setResponseClass(AIScanResult.class).build();
	}

	/**
	 * Posts the three vehicle identifiers as form fields; unlike the other lookups it sets no
	 * response class.
	 */
	public static ApiRequest getVehicles(final String brandId, final String typeId, final String subTypeId) {
		return new ApiRequest.Builder().setRequestSupplier(new DialogProvider<Request>() {
			@Override
			public Request get() {
				 return new ApiRequestBuilder().
						usePostMethod()
						.url(buildUrl("/mustang/recg/vehicles"))
						.addFormField("brand_id",brandId)
						.addFormField("type_id",typeId)
						.addFormField("sub_type_id",subTypeId)
						.build();
			}
		}).build();
	}

	public static ApiRequest getUserVehicles() {
		return new ApiRequest.Builder().setRequestSupplier(new DialogProvider<Request>() {
			@Override
			public Request get() {
				return new ApiRequestBuilder().
						get()
						.url(buildUrl("/mustang/user/vehicles"))
						.build();
			}
		}).setResponseClass(SimpleVehicleList.class).build();
	}

	/**
	 * The fault id becomes a path segment, so faultId 42 requests /mustang/recg/indicators/42. The
	 * body is read as CarFault.
	 */
	public static ApiRequest getFaultDetail(final int faultId) {
		return new ApiRequest.Builder().setRequestSupplier(new DialogProvider<Request>() {
			@Override
			public Request get() {
				return new ApiRequestBuilder().
						get()
						.url(buildUrl("/mustang/recg/indicators/" + faultId))
						.build();
			}
		}).setResponseClass(CarFault.class).build();
	}

	/**
	 * Pages dealers matching the vehicle identifiers near the user. Brand, type and sub-type go in
	 * the query string together with city id, coordinates and page.
	 */
	public static ApiRequest getDealers(final String brandId,
								   final String typeId,
								   final String subTypeId,
								   final int page) {
		return new ApiRequest.Builder().setRequestSupplier(new DialogProvider<Request>() {
			@Override
			public Request get() {
			    WeicheCity city = LocationManager2.getInstance().getCurrentCity();
			    // With no current city, the default city's id is sent instead, so the query always
			    // carries a city_id.
			    int localCityId = city == null ? LocationManager2.getInstance().getDefaultCity().getId() : city.getId();
				// The coordinates are those LocationProvider holds at the moment get() runs, not
				// when getDealers was called.
				Location location = LocationProvider.INSTANCE.getLocation();
				return new ApiRequestBuilder().
						get()
						.url(buildUrl("/mustang/recg/dealers"))
						.addQueryParam("brand_id",brandId)
						.addQueryParam("type_id",typeId)
						.addQueryParam("sub_type_id",subTypeId)
						.addQueryValue("city_id", localCityId)
						.addQueryValue("latitude", location.getLatitude())
						.addQueryValue("longitude", location.getLongitude())
						.addQueryValue("page",page)
						.build();
			}
		}).setResponseClass(NearbyServiceResponse.class).build();
	}

	/**
	 * Sends the same city, coordinate and page query as getDealers but with no vehicle filters;
	 * getServicers below differs only in its path.
	 */
	public static ApiRequest getOilStations(final int page) {
		return new ApiRequest.Builder().setRequestSupplier(new DialogProvider<Request>() {
			@Override
			public Request get() {
				WeicheCity city = LocationManager2.getInstance().getCurrentCity();
				int cityId = city == null ? LocationManager2.getInstance().getDefaultCity().getId() : city.getId();
				Location location = LocationProvider.INSTANCE.getLocation();
				return new ApiRequestBuilder().
						get()
						.url(buildUrl("/mustang/recg/oil-stations"))
						.addQueryValue("city_id", cityId)
						.addQueryValue("latitude", location.getLatitude())
						.addQueryValue("longitude", location.getLongitude())
						.addQueryValue("page", page)
						.build();
			}
		}).setResponseClass(NearbyServiceResponse.class).build();
	}

	public static ApiRequest getServicers(final int page) {
		return new ApiRequest.Builder().setRequestSupplier(new DialogProvider<Request>() {
			@Override
			public Request get() {
				WeicheCity city = LocationManager2.getInstance().getCurrentCity();
				int cityId = city == null ? LocationManager2.getInstance().getDefaultCity().getId() : city.getId();
				Location location = LocationProvider.INSTANCE.getLocation();
				return new ApiRequestBuilder().
						get()
						.url(buildUrl("/mustang/recg/servicers"))
						.addQueryValue("city_id", cityId)
						.addQueryValue("latitude", location.getLatitude())
						.addQueryValue("longitude", location.getLongitude())
						.addQueryValue("page", page)
						.build();
			}
		}).setResponseClass(NearbyServiceResponse.class).build();
	}

}
