/*
 * Builds the HTTP requests the dianping feature sends to its backend. Each public method of the
 * companion returns an ApiRequest that pairs a lambda producing an okhttp Request with, for read
 * calls, the class the response maps to. Most of these methods hand the actual building to a
 * private build helper. All URLs come from three compose helpers over
 * AppConfig.getMainApiUrlAlt(): one for the dianping API, one for the pay API and one for the
 * plain API. Calls tied to a place read the current city from LocationManager2, use city id 1 when
 * there is none, and take coordinates from getLatLon. Some read city and location inside the
 * lambda; others read them once when the factory method runs and capture the values.
 */
package app.dianping.api

import app.base.satellink.helper.ApiConfig
import cn.briletia.common.net.api.ApiRequest
import cn.briletia.common.net.api.ApiRequestBuilder
import cn.briletia.dianping.model.DianPingCommentList
import cn.briletia.dianping.model.DianPingConfig
import cn.briletia.dianping.model.DianPingDetail
import cn.briletia.dianping.model.DianPingEditable
import cn.briletia.dianping.model.DianPingGoodsItemList
import cn.briletia.dianping.model.DianPingReplyList
import cn.briletia.dianping.model.DianPingShopDianPingList
import cn.briletia.dianping.model.DianPingShopInfo
import cn.briletia.dianping.model.DianPingShopMediaList
import cn.briletia.dianping.model.DianPingShopResponse
import cn.briletia.dianping.model.DianPingSimpleShopResponse
import cn.briletia.dianping.model.DianPingTipsResponse
import cn.briletia.dianping.model.DianPingUserInfoEditable
import cn.briletia.dianping.model.MainPageDianPingConfig
import cn.briletia.dianping.model.MainPageDianPingGroupData
import cn.briletia.dianping.model.SimpleUser
import cn.briletia.dianping.model.UserDianPingList
import cn.briletia.dianping.model.WeiCheTokenInfo
import cn.briletia.dianping.model.pay.DianPingCouponsByAvailable
import cn.briletia.dianping.model.pay.DianPingCouponsResponse
import cn.briletia.dianping.model.pay.DianPingOrderInfo
import cn.briletia.dianping.model.pay.DianPingOrderInfos
import cn.briletia.dianping.model.pay.DianPingOrderPayStatus
import cn.briletia.dianping.model.pay.DianPingOrderProductionInfo
import cn.briletia.dianping.model.pay.DianPingOrderRefundReasons
import cn.briletia.dianping.model.pay.DianPingOrderThirdPartyPayInfo
import cn.briletia.dianping.model.pay.DianPingPreOrderInfo
import cn.briletia.dianping.model.pay.DianPingUserOrderInfo
import cn.briletia.dianping.model.search.AssociationKeyList
import cn.briletia.dianping.model.search.HotSearchKeyList
import cn.briletia.dianping.model.search.SearchResult
import cn.briletia.dianping.model.washcards.DianPingWashCardsResponse
import cn.briletia.location.cache.CityManager
import cn.briletia.location.manager.LocationManager2
import cn.briletia.martin.util.AppConfig
import okhttp3.Request

/**
 * Has no fields or instance members. Every factory lives in the companion named RequestFactory, so
 * callers can write DianPingApi.loadShops(...) as well as
 * DianPingApi.RequestFactory.loadShops(...).
 */
class DianPingApi {
    companion object RequestFactory {
        /**
         * Fetches the feature config for the current city, with the form JSON from
         * ApiConfig.getFormJson() sent as the req_params query parameter. The city id is read
         * inside the supplier lambda, so it is taken each time the lambda runs, not when
         * loadConfig is called. Caching is enabled only here and in loadConfigItems.
         */
        fun loadConfig(): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        // getCurrentCity() may return null, or a city whose id is null, and the
                        // elvis then falls back to id 1. Every city lookup in this file uses the
                        // same fallback.
                        val cityId = LocationManager2.getCurrentCity()?.id ?: 1

                        ApiRequestBuilder().get().url(composeDianPingUrl("/configs"))
                                .addQueryValue("city_id", cityId)
                                .addQueryParam("req_params", ApiConfig.getFormJson())
                                .build()
                    }
                    .setResponseClass(DianPingConfig::class.java)
                    .setCacheEnabled(true)
                    .build()
        }

        /**
         * Loads the home page item config for the current city and position. Like loadConfig, it
         * is built with caching enabled and reads city and location inside the lambda.
         */
        fun loadConfigItems(): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        val cityId = LocationManager2.getCurrentCity()?.id ?: 1
                        // getLatLon returns (lat, lon), so the longitude sent below is
                        // location.second and the latitude is location.first. Swapping them would
                        // send each coordinate under the other's key.
                        val location = getLatLon(cityId)

                        ApiRequestBuilder().get().url(composeDianPingUrl("/items/configs"))
                                .addQueryValue("city_id", cityId)
                                .addQueryValue("lon", location.second)
                                .addQueryValue("lat", location.first)
                                .build()
                    }
                    .setResponseClass(MainPageDianPingConfig::class.java)
                    .setCacheEnabled(true)
                    .build()
        }

        /**
         * categoryId is sent as top_category through addQueryParam, while ids and coordinates go
         * through addQueryValue. The same split between string parameters and numeric values runs
         * through every query this file builds.
         */
        fun loadGroupItems(categoryId: String): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        val cityId = LocationManager2.getCurrentCity()?.id ?: 1
                        val location = getLatLon(cityId)

                        ApiRequestBuilder().get().url(composeDianPingUrl("/group/items"))
                                .addQueryValue("city_id", cityId)
                                .addQueryParam("top_category", categoryId)
                                .addQueryValue("lon", location.second)
                                .addQueryValue("lat", location.first)
                                .build()
                    }
                    .setResponseClass(MainPageDianPingGroupData::class.java)
                    .build()
        }

        /**
         * Fetches one page of shops near the current position, narrowed by the optional filters.
         * City and location are read inside the lambda, so each run of the supplier uses the
         * position current at that moment. The subtitle argument is sent under the key area.
         */
        fun loadShops(category: String?, sort: String?, regionArea: String?,
                      subCategory: String?, keyWords: String?,
                      subtitle: String?, page: Int): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        val cityId = LocationManager2.getCurrentCity()?.id ?: 1
                        val location = getLatLon(cityId)

                        val builder = ApiRequestBuilder().get().url(composeDianPingUrl("/shops"))
                                .addQueryValue("city_id", cityId)
                                .addQueryValue("lon", location.second)
                                .addQueryValue("lat", location.first)
                                .addQueryValue("page", page)

                        // Each filter is added only when it is non-null and non-empty: for null,
                        // ?.isNotEmpty() gives null, and null == true is false. For example,
                        // category = "" adds nothing, while category = "wash" adds category=wash.
                        if (category?.isNotEmpty() == true) builder.addQueryParam("category", category)
                        if (sort?.isNotEmpty() == true) builder.addQueryParam("sort", sort)
                        if (regionArea?.isNotEmpty() == true) builder.addQueryParam("region_area", regionArea)
                        if (subtitle?.isNotEmpty() == true) builder.addQueryParam("area", subtitle)
                        if (subCategory?.isNotEmpty() == true) builder.addQueryParam("sub_category", subCategory)

                        builder.build()
                    }
                    .setResponseClass(DianPingShopResponse::class.java)
                    .build()
        }

        /**
         * Loads recommended shops for the current city and position. Its response maps to the
         * simpler DianPingSimpleShopResponse, not the paged DianPingShopResponse that loadShops
         * uses.
         */
        fun loadRecommendedShops(): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        val cityId = LocationManager2.getCurrentCity()?.id ?: 1
                        val location = getLatLon(cityId)

                        ApiRequestBuilder().get().url(composeDianPingUrl("/recom/shops"))
                                .addQueryValue("city_id", cityId)
                                .addQueryValue("lon", location.second)
                                .addQueryValue("lat", location.first)
                                .build()
                    }
                    .setResponseClass(DianPingSimpleShopResponse::class.java)
                    .build()
        }

        /**
         * Unlike loadShops, this reads city and location once, when loadShopInfo is called, and
         * the lambda captures the values. Every later run of the supplier reuses those same
         * coordinates. cityId is only used to resolve the position and is not sent.
         */
        fun loadShopInfo(shopId: Int): ApiRequest {
            val cityId = LocationManager2.getCurrentCity()?.id ?: 1
            val location = getLatLon(cityId)
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        // Passes .second then .first, so that longitude and latitude land in
                        // buildShopInfoRequest's (lon, lat) parameters.
                        buildShopInfoRequest(shopId, location.second, location.first)
                    }
                    .setResponseClass(DianPingShopInfo::class.java)
                    .build()
        }

        /**
         * Coordinates are passed as lon, lat. This is the reverse of the (lat, lon) pair from
         * getLatLon, so the caller passes .second before .first.
         */
        private fun buildShopInfoRequest(shopId: Int, lon: Double, lat: Double): Request {
            return ApiRequestBuilder().get().url(composeDianPingUrl("/shop/info"))
                    .addQueryValue("shop_id", shopId)
                    .addQueryValue("lon", lon)
                    .addQueryValue("lat", lat)
                    .build()
        }

        /**
         * The shop id is part of the path here, while loadShopMedias and the favorites calls send
         * it as a shop_id value.
         */
        fun loadShopCoupons(shopId: Int): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        ApiRequestBuilder().get().url(composeDianPingUrl("/shops/$shopId/coupons"))
                                .build()
                    }
                    .setResponseClass(DianPingCouponsResponse::class.java)
                    .build()
        }

        /**
         * Lists a shop's media through GET /shop/medias with shop_id as a query value. The
         * response maps to DianPingShopMediaList.
         */
        fun loadShopMedias(shopId: Int): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildShopMediasRequest(shopId)
                    }
                    .setResponseClass(DianPingShopMediaList::class.java)
                    .build()
        }

        private fun buildShopMediasRequest(shopId: Int): Request {
            return ApiRequestBuilder().get().url(composeDianPingUrl("/shop/medias"))
                    .addQueryValue("shop_id", shopId)
                    .build()
        }

        /**
         * Adds a shop to the favorites. No response class is set here; the same holds for
         * removeFavorite, takeCoupon, the cancel, close and refund calls, and the submit and
         * delete calls further down.
         */
        fun addFavorite(shopId: Int): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildAddFavoriteRequest(shopId)
                    }
                    .build()
        }

        private fun buildAddFavoriteRequest(shopId: Int): Request {
            return ApiRequestBuilder().usePostMethod().url(composeDianPingUrl("/favorites"))
                    .addFormValue("shop_id", shopId)
                    .build()
        }

        fun removeFavorite(shopId: Int): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildRemoveFavoriteRequest(shopId)
                    }
                    .build()
        }

        /**
         * Uses the same /favorites path and shop_id form value as buildAddFavoriteRequest; only
         * the DELETE method tells removal apart from adding. GET on the same path in
         * buildFavoritesRequest lists the favorites instead.
         */
        private fun buildRemoveFavoriteRequest(shopId: Int): Request {
            return ApiRequestBuilder().useDeleteMethod().url(composeDianPingUrl("/favorites"))
                    .addFormValue("shop_id", shopId)
                    .build()
        }

        /**
         * Fetches one page of orders with no state filter. The two-argument overloads below add
         * order_status.
         */
        fun loadOrders(page: Int): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildOrdersRequest(page)
                    }
                    .setResponseClass(DianPingOrderInfos::class.java)
                    .build()
        }
        /**
         * Single-Int overload, picked by arity. It sends only page, e.g. page = 3 sends page=3 to
         * /orders.
         */
        private fun buildOrdersRequest(page: Int): Request {
            return ApiRequestBuilder().get().url(composeDianPingUrl("/orders"))
                    .addQueryValue("page", page)
                    .build()
        }
        /**
         * The type argument is passed to the two-argument buildOrdersRequest and is sent as
         * order_status. For equal numbers, the request is the same as the one loadOrdersByStatus
         * builds.
         */
        fun loadOrders(page: Int, type: Int): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildOrdersRequest(page, type)
                    }
                    .setResponseClass(DianPingOrderInfos::class.java)
                    .build()
        }
        /**
         * One page of the user's orders in one state (DianPingOrderState.state), as the order
         * list tabs ask for them.
         */
        fun loadOrdersByStatus(page: Int, status: Int): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildOrdersRequest(page, status)
                    }
                    .setResponseClass(DianPingOrderInfos::class.java)
                    .build()
        }
        /**
         * Two-Int overload. For example, page = 2 and order_status = 1 send page=2 and
         * order_status=1 to /orders.
         */
        private fun buildOrdersRequest(page: Int, order_status: Int): Request {
            return ApiRequestBuilder().get().url(composeDianPingUrl("/orders"))
                    .addQueryValue("page", page)
                    .addQueryValue("order_status", order_status)
                    .build()
        }

        /**
         * Searches for a keyword near the user. City and position are read when search is called
         * and captured, so each new page needs a new call to pick up a changed location. The
         * keyword is sent as key_word through addQueryParam.
         */
        fun search(keyword: String, page: Int): ApiRequest {
            val cityId = LocationManager2.getCurrentCity()?.id ?: 1
            val location = getLatLon(cityId)
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildSearchRequest(keyword, cityId, location.second, location.first, page)
                    }
                    .setResponseClass(SearchResult::class.java)
                    .build()
        }

        private fun buildSearchRequest(keyword: String, cityId: Int,
                                       lon: Double, lat: Double, page: Int): Request {
            return ApiRequestBuilder().get().url(composeDianPingUrl("/search"))
                    .addQueryParam("key_word", keyword)
                    .addQueryValue("city_id", cityId)
                    .addQueryValue("lon", lon)
                    .addQueryValue("lat", lat)
                    .addQueryValue("page", page)
                    .build()
        }
        /**
         * Passes location.first then location.second, matching buildAssociationRequest's (lat,
         * lon) parameter order. The coordinates therefore still land under the right keys, though
         * the order differs from the (lon, lat) helpers.
         */
        fun loadAssociationKeys(keyword: String): ApiRequest {
            val cityId = LocationManager2.getCurrentCity()?.id ?: 1
            val location = getLatLon(cityId)
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildAssociationRequest(keyword, cityId, location.first, location.second)
                    }
                    .setResponseClass(AssociationKeyList::class.java)
                    .build()
        }

        private fun buildAssociationRequest(keyword: String, cityId: Int, lat: Double, lon: Double): Request {
            return ApiRequestBuilder().get().url(composeDianPingUrl("/verbalassociation"))
                    .addQueryParam("key_word", keyword)
                    .addQueryValue("city_id", cityId)
                    .addQueryValue("lat", lat)
                    .addQueryValue("lon", lon)
                    .build()
        }

        /**
         * Loads tips for the current city. The city is read inside buildTipsRequest, so each run
         * of the supplier re-reads it. loadHotSearchKeys instead reads the city once up front and
         * captures it.
         */
        fun loadTips(): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildTipsRequest()
                    }
                    .setResponseClass(DianPingTipsResponse::class.java)
                    .build()
        }

        private fun buildTipsRequest(): Request {
            val cityId = LocationManager2.getCurrentCity()?.id ?: 1
            return ApiRequestBuilder().get().url(composeDianPingUrl("/tips"))
                    .addQueryValue("city_id", cityId)
                    .build()
        }

        /**
         * The city id is fixed when this method is called and captured by the lambda, so the hot
         * words stay those of that city however late the supplier runs.
         */
        fun loadHotSearchKeys(): ApiRequest {
            val cityId = LocationManager2.getCurrentCity()?.id ?: 1
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildHotwordsRequest(cityId)
                    }
                    .setResponseClass(HotSearchKeyList::class.java)
                    .build()
        }

        private fun buildHotwordsRequest(cityId: Int): Request {
            return ApiRequestBuilder().get().url(composeDianPingUrl("/hotwords"))
                    .addQueryValue("city_id", cityId)
                    .build()
        }

        /**
         * Lists the coupons usable for productCount units of one SKU. The call below reorders the
         * arguments to the builder's order (count, type, isActivity, productId, skuId,
         * selectedId), so adding a parameter means updating both signatures.
         */
        fun loadCouponsForOrder(isActivity: Boolean, productId: Int, skuId: Int,
                                productCount: Int, type: Int,
                                selectedId: Int): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildCouponOrderRequest(productCount, type, isActivity, productId, skuId, selectedId)
                    }
                    .setResponseClass(DianPingCouponsByAvailable::class.java)
                    .build()
        }

        private fun buildCouponOrderRequest(product_count: Int,
                                            type: Int,
                                            isActivity: Boolean,
                                            product_id: Int,
                                            product_sku_id: Int,
                                            selected_id: Int): Request {
            val builder = ApiRequestBuilder().get().url(composeDianPingUrl("/coupon/order"))
                    .addQueryValue("product_count", product_count)
                    .addQueryValue("type", type)
            // isActivity switches only the key names. The same ids go out as act_product_id and
            // act_product_sku_id for an activity product, and as product_id and product_sku_id
            // otherwise. buildProductsRequest makes the same switch.
            if (isActivity) {
                builder.addQueryValue("act_product_id", product_id)
                        .addQueryValue("act_product_sku_id", product_sku_id)
            } else {
                builder.addQueryValue("product_id", product_id)
                        .addQueryValue("product_sku_id", product_sku_id)
            }
            // selected_id is sent only when it is positive. For example, selected_id = 12 adds
            // selected_id=12, while 0 or a negative value adds nothing.
            if (selected_id > 0) builder.addQueryValue("selected_id", selected_id)

            return builder.build()
        }

        /**
         * Fetches product and SKU details for the order page. The ids are read as plain Ints and
         * captured when the method is called.
         */
        fun loadProductInfo(isActivity: Boolean, product_id: Int, product_sku_id: Int): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildProductsRequest(isActivity, product_id, product_sku_id)
                    }
                    .setResponseClass(DianPingOrderProductionInfo::class.java)
                    .build()
        }

        private fun buildProductsRequest(isActivity: Boolean, product_id: Int, product_sku_id: Int): Request {
            val builder = ApiRequestBuilder().get().url(composeDianPingUrl("/products"))
            if (isActivity) {
                builder.addQueryValue("act_product_id", product_id)
                        .addQueryValue("act_product_sku_id", product_sku_id)
            } else {
                builder.addQueryValue("product_id", product_id)
                        .addQueryValue("product_sku_id", product_sku_id)
            }

            return builder.build()
        }

        /**
         * Claims one coupon with a POST that carries its id in the path and has no body fields.
         * takeCoupons below claims several at once and maps the answer to DianPingCouponsResponse.
         */
        fun takeCoupon(couponId: Int): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildTakeCouponRequest(couponId)
                    }
                    .build()
        }

        private fun buildTakeCouponRequest(id: Int): Request {
            return ApiRequestBuilder().usePostMethod().url(composeDianPingUrl("/take/coupon/$id"))
                    .build()
        }

        fun takeCoupons(ids: String): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildTakeCouponsRequest(ids)
                    }
                    .setResponseClass(DianPingCouponsResponse::class.java)
                    .build()
        }

        /**
         * ids is sent as a single string, so joining several ids is up to the caller. It is a
         * query parameter even though the method is POST.
         */
        private fun buildTakeCouponsRequest(ids: String): Request {
            return ApiRequestBuilder().usePostMethod().url(composeDianPingUrl("/take/coupons"))
                    .addQueryParam("coupons_ids", ids)
                    .build()
        }

        /**
         * Creates the third-party payment for a normal product from a pre-order and maps the
         * answer to DianPingOrderThirdPartyPayInfo. preOrder is captured by reference, so its
         * fields are read when the builder runs, not when this method is called.
         */
        fun loadUnifiedPayInfo(preOrder: DianPingPreOrderInfo): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildUnifiedOrderRequest(preOrder)
                    }
                    .setResponseClass(DianPingOrderThirdPartyPayInfo::class.java)
                    .build()
        }

        private fun buildUnifiedOrderRequest(preOrder: DianPingPreOrderInfo): Request {
            // payment_way becomes the last path segment under the pay base. For example, a
            // payment_way of 2 ends the URL in /pay/unified_order/2.
            val requestBuilder = ApiRequestBuilder().get()
                    .url(composePayUrl("/unified_order/${preOrder.payment_way}"))
                    .addQueryValue("product_id", preOrder.product_id)
                    .addQueryValue("product_sku_id", preOrder.product_sku_id)
                    .addQueryValue("product_count", preOrder.product_count)
            // Both coupon ids are optional and are sent only when positive; pl_coupon_id is sent
            // under the key shop_coupon_id. For example, a pre-order with coupon_id 0 and
            // pl_coupon_id 5 sends only shop_coupon_id=5.
            if (preOrder.coupon_id > 0) requestBuilder.addQueryValue("coupon_id", preOrder.coupon_id)
            if (preOrder.pl_coupon_id > 0) requestBuilder.addQueryValue("shop_coupon_id", preOrder.pl_coupon_id)

            return requestBuilder.build()
        }

        fun loadActivityPayInfo(preOrder: DianPingPreOrderInfo): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildActivityUnifiedOrderRequest(preOrder)
                    }
                    .setResponseClass(DianPingOrderThirdPartyPayInfo::class.java)
                    .build()
        }

        /**
         * Differs from buildUnifiedOrderRequest in three ways: the /activity path prefix, the act_
         * key names for product and SKU, and sponsor_id, which is sent unconditionally. The coupon
         * rules are the same.
         */
        private fun buildActivityUnifiedOrderRequest(preOrder: DianPingPreOrderInfo): Request {
            val requestBuilder = ApiRequestBuilder().get()
                    .url(composePayUrl("/activity/unified_order/${preOrder.payment_way}"))
                    .addQueryValue("act_product_id", preOrder.product_id)
                    .addQueryValue("act_product_sku_id", preOrder.product_sku_id)
                    .addQueryValue("product_count", preOrder.product_count)
                    .addQueryValue("sponsor_id", preOrder.sponsor_id)
            if (preOrder.coupon_id > 0) requestBuilder.addQueryValue("coupon_id", preOrder.coupon_id)
            if (preOrder.pl_coupon_id > 0) requestBuilder.addQueryValue("shop_coupon_id", preOrder.pl_coupon_id)

            return requestBuilder.build()
        }
        /**
         * Loads the coupon popup for the current city and position, both fixed when this method is
         * called. The response maps to the same DianPingCouponsResponse as the shop coupon list.
         */
        fun loadCouponsPopup(): ApiRequest {
            val cityId = LocationManager2.getCurrentCity()?.id ?: 1
            val location = getLatLon(cityId)
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildCouponsPopupRequest(cityId, location.second, location.first)
                    }
                    .setResponseClass(DianPingCouponsResponse::class.java)
                    .build()
        }

        private fun buildCouponsPopupRequest(cityId: Int, lon: Double, lat: Double): Request {
            return ApiRequestBuilder().get().url(composeDianPingUrl("/coupons/popup"))
                    .addQueryValue("city_id", cityId)
                    .addQueryValue("lon", lon)
                    .addQueryValue("lat", lat)
                    .build()
        }

        /**
         * Fetches the detail of one order by order_sn, which goes into the path. City and
         * coordinates go with it and are fixed at the time of this call.
         */
        fun loadOrderInfo(order_sn: String): ApiRequest {
            val cityId = LocationManager2.getCurrentCity()?.id ?: 1
            val location = getLatLon(cityId)
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildOrderRequest(order_sn, cityId, location.second, location.first)
                    }
                    .setResponseClass(DianPingOrderInfo::class.java)
                    .build()
        }

        private fun buildOrderRequest(order_sn: String, cityId: Int, lon: Double, lat: Double): Request {
            return ApiRequestBuilder().get().url(composeDianPingUrl("/order/$order_sn"))
                    .addQueryValue("city_id", cityId)
                    .addQueryValue("lon", lon)
                    .addQueryValue("lat", lat)
                    .build()
        }

        /**
         * Shares buildOrderQueryRequest with loadPayStatus, so both send GET
         * /pay/order/{order_sn}/query and map the answer to DianPingOrderPayStatus.
         */
        fun loadOrderPayStatus(order_sn: String): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildOrderQueryRequest(order_sn)
                    }
                    .setResponseClass(DianPingOrderPayStatus::class.java)
                    .build()
        }

        /**
         * Pay result of an order as the pay-success page reads it right after paying; the same
         * query as loadOrderPayStatus.
         */
        fun loadPayStatus(order_sn: String): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildOrderQueryRequest(order_sn)
                    }
                    .setResponseClass(DianPingOrderPayStatus::class.java)
                    .build()
        }

        private fun buildOrderQueryRequest(order_sn: String): Request {
            return ApiRequestBuilder().get().url(composePayUrl("/order/$order_sn/query"))
                    .build()
        }

        /**
         * Retries payment with a PUT that has no body fields. The answer maps to the same
         * DianPingOrderThirdPartyPayInfo that loadUnifiedPayInfo and loadActivityPayInfo return.
         */
        fun retryThirdPartyPay(order_sn: String): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildRetryPayRequest(order_sn)
                    }
                    .setResponseClass(DianPingOrderThirdPartyPayInfo::class.java)
                    .build()
        }

        private fun buildRetryPayRequest(order_sn: String): Request {
            return ApiRequestBuilder().usePutMethod().url(composePayUrl("/order/$order_sn/retry"))
                    .build()
        }

        /**
         * Asks for a refund of one order. reason_id is sent as a query value on the PUT, not as a
         * form field.
         */
        fun requestRefund(order_sn: String, reasonId: Int): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildRefundRequest(order_sn, reasonId)
                    }
                    .build()
        }

        private fun buildRefundRequest(order_sn: String, reason_id: Int): Request {
            return ApiRequestBuilder().usePutMethod().url(composePayUrl("/order/$order_sn/refund"))
                    .addQueryValue("reason_id", reason_id)
                    .build()
        }

        /**
         * Loads the list of refund reasons from the pay API. It takes no arguments and is not tied
         * to an order or a city.
         */
        fun loadRefundReasons(): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildRefundReasonsRequest()
                    }
                    .setResponseClass(DianPingOrderRefundReasons::class.java)
                    .build()
        }

        private fun buildRefundReasonsRequest(): Request {
            return ApiRequestBuilder().get().url(composePayUrl("/order/refund/reasons"))
                    .build()
        }

        /**
         * Cancels an order with a PUT on the pay base, with order_sn in the path and no body
         * fields.
         */
        fun cancelOrder(order_sn: String): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildCancelOrderRequest(order_sn)
                    }
                    .build()
        }

        private fun buildCancelOrderRequest(order_sn: String): Request {
            return ApiRequestBuilder().usePutMethod().url(composePayUrl("/order/$order_sn/cancel"))
                    .build()
        }

        /**
         * Closes the third-party side of an order through buildCloseOrderRequest. No response
         * class is set.
         */
        fun closeThirdPartyOrder(order_sn: String): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildCloseOrderRequest(order_sn)
                    }
                    .build()
        }

        /**
         * Ends the third-party payment session of the order once the pay SDK has answered; PUT on
         * the pay base URL like cancel.
         */
        private fun buildCloseOrderRequest(order_sn: String): Request {
            return ApiRequestBuilder().usePutMethod().url(composePayUrl("/order/$order_sn/close"))
                    .build()
        }

        /**
         * Sends order_type 4 on every page. Unlike the loadOrders overloads, no order_status is
         * sent.
         */
        fun loadOrdersByType(page: Int): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildOrdersByTypeRequest(page)
                    }
                    .setResponseClass(DianPingOrderInfos::class.java)
                    .build()
        }

        private fun buildOrdersByTypeRequest(page: Int): Request {
            return ApiRequestBuilder().get().url(composeDianPingUrl("/orders"))
                    .addQueryValue("page", page)
                    .addQueryValue("order_type", 4)
                    .build()
        }

        /**
         * Reads the signed-in user's profile with GET /user/info. No city or position is sent.
         */
        fun loadUserInfo(): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier { buildUserInfoRequest() }
                    .setResponseClass(SimpleUser::class.java)
                    .build()
        }

        private fun buildUserInfoRequest(): Request {
            return ApiRequestBuilder().get().url(composeDianPingUrl("/user/info"))
                    .build()
        }

        /**
         * Lists one page of the user's own reviews.
         */
        fun loadUserDianPings(page: Int): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier { buildUserListRequest(page) }
                    .setResponseClass(UserDianPingList::class.java)
                    .build()
        }

        private fun buildUserListRequest(page: Int): Request {
            return ApiRequestBuilder().get().url(composeDianPingUrl("/user/list"))
                    .addQueryValue("page", page)
                    .build()
        }

        /**
         * Updates the user's profile. info is captured by reference, so its fields are read when
         * the builder runs.
         */
        fun updateUserInfo(info: DianPingUserInfoEditable): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier { buildUpdateUserInfoRequest(info) }
                    .build()
        }

        /**
         * Uses PATCH on the same /user/info path that buildUserInfoRequest reads with GET.
         * nickname, head_img_url, city and slogan go through addFormField, and sex through
         * addFormValue.
         */
        private fun buildUpdateUserInfoRequest(info: DianPingUserInfoEditable): Request {
            return ApiRequestBuilder().usePatchMethod().url(composeDianPingUrl("/user/info"))
                    .addFormField("nickname", info.nickname)
                    .addFormField("head_img_url", info.head_img_url)
                    .addFormValue("sex", info.sex)
                    .addFormField("city", info.city)
                    .addFormField("slogan", info.slogan)
                    .build()
        }

        /**
         * Loads the user's order summary for the current city, which is read once here and
         * captured.
         */
        fun loadUserOrders(): ApiRequest {
            val cityId = LocationManager2.getCurrentCity()?.id ?: 1
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildUserOrdersRequest(cityId)
                    }
                    .setResponseClass(DianPingUserOrderInfo::class.java)
                    .build()
        }

        private fun buildUserOrdersRequest(cityId: Int): Request {
            return ApiRequestBuilder().get().url(composeDianPingUrl("/user/orders"))
                    .addQueryValue("city_id", cityId)
                    .build()
        }

        /**
         * The response maps to the same DianPingShopResponse as loadShops. Only coordinates and
         * page are sent, not the city id, which is used solely to resolve the position.
         */
        fun loadFavorites(page: Int): ApiRequest {
            val cityId = LocationManager2.getCurrentCity()?.id ?: 1
            val location = getLatLon(cityId)
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildFavoritesRequest(location.second, location.first, page)
                    }
                    .setResponseClass(DianPingShopResponse::class.java)
                    .build()
        }

        private fun buildFavoritesRequest(lon: Double, lat: Double, page: Int): Request {
            return ApiRequestBuilder().get().url(composeDianPingUrl("/favorites"))
                    .addQueryValue("lon", lon)
                    .addQueryValue("lat", lat)
                    .addQueryValue("page", page)
                    .build()
        }

        /**
         * Loads the wash cards of one shop.
         */
        fun loadWashCards(shopId: Int): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildWashCardsRequest(shopId)
                    }
                    .setResponseClass(DianPingWashCardsResponse::class.java)
                    .build()
        }

        /**
         * Uses the plain /api base through composePhpApiUrl, not /api/dianping;
         * buildClipboardTokenRequest is the only other user of that base. The shop id is part of
         * the path.
         */
        private fun buildWashCardsRequest(shopId: Int): Request {
            return ApiRequestBuilder().get().url(composePhpApiUrl("/wcard/$shopId/cards"))
                    .build()
        }

        /**
         * Fetches goods items with filters like those of loadShops. The call below passes page,
         * topCategory, sort, regionArea, subtitle and category to the builder in that order.
         */
        fun loadItems(topCategory: String?, sort: String?,
                      regionArea: String?, category: String?,
                      subCategory: String?, subtitle: String?,
                      page: Int): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildItemsRequest(page, topCategory, sort, regionArea, subtitle, category)
                    }
                    .setResponseClass(DianPingGoodsItemList::class.java)
                    .build()
        }

        private fun buildItemsRequest(page: Int, topCategory: String?, sort: String?, regionArea: String?, subtitle: String?, category: String?): Request {
            // City and position are read inside the builder, which runs within the supplier
            // lambda, so they reflect the state when the request is built.
            val cityId = LocationManager2.getCurrentCity()?.id ?: 1
            val location = getLatLon(cityId)

            val builder = ApiRequestBuilder().get().url(composeDianPingUrl("/items"))
                    .addQueryValue("city_id", cityId)
                    .addQueryValue("lon", location.second)
                    .addQueryValue("lat", location.first)
                    .addQueryValue("page", page)

            // The same null-or-empty rule as in loadShops applies: only filters with text are
            // sent. subtitle goes out as area, and topCategory as top_category.
            if (topCategory?.isNotEmpty() == true) builder.addQueryParam("top_category", topCategory)
            if (sort?.isNotEmpty() == true) builder.addQueryParam("sort", sort)
            if (regionArea?.isNotEmpty() == true) builder.addQueryParam("region_area", regionArea)
            if (subtitle?.isNotEmpty() == true) builder.addQueryParam("area", subtitle)
            if (category?.isNotEmpty() == true) builder.addQueryParam("category", category)

            return builder.build()
        }

        /**
         * Lists one page of comments on the review given by dp_id.
         */
        fun loadComments(dpId: Int, page: Int): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildCommentListRequest(dpId, page)
                    }
                    .setResponseClass(DianPingCommentList::class.java)
                    .build()
        }

        private fun buildCommentListRequest(dp_id: Int, page: Int): Request {
            return ApiRequestBuilder().get().url(composeDianPingUrl("/comment/list"))
                    .addQueryValue("dp_id", dp_id)
                    .addQueryValue("page", page)
                    .build()
        }

        /**
         * Posts a comment on a review, with dp_id as a form value and the comment text as a form
         * field.
         */
        fun submitComment(dpId: Int, content: String): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildCreateCommentRequest(dpId, content)
                    }
                    .build()
        }

        private fun buildCreateCommentRequest(dp_id: Int, content: String): Request {
            return ApiRequestBuilder().usePostMethod().url(composeDianPingUrl("/comment/create"))
                    .addFormValue("dp_id", dp_id)
                    .addFormField("content", content)
                    .build()
        }

        /**
         * Deletes a comment with a DELETE that carries its id in the path and has no body fields.
         */
        fun deleteComment(commentId: Int): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildDeleteCommentRequest(commentId)
                    }
                    .build()
        }

        private fun buildDeleteCommentRequest(comment_id: Int): Request {
            return ApiRequestBuilder().useDeleteMethod().url(composeDianPingUrl("/comment/$comment_id"))
                    .build()
        }

        /**
         * Lists one page of replies under a comment. Both the comment id and the id of its author
         * are sent as query values.
         */
        fun loadReplies(commentId: Int, commentUserId: Int, page: Int): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildReplyListRequest(commentId, commentUserId, page)
                    }
                    .setResponseClass(DianPingReplyList::class.java)
                    .build()
        }

        private fun buildReplyListRequest(comment_id: Int, comment_user_id: Int, page: Int): Request {
            return ApiRequestBuilder().get().url(composeDianPingUrl("/reply/list"))
                    .addQueryValue("comment_id", comment_id)
                    .addQueryValue("comment_user_id", comment_user_id)
                    .addQueryValue("page", page)
                    .build()
        }

        /**
         * Posts a reply. The addressee is sent twice, as to_userid and to_username, alongside the
         * review and comment ids.
         */
        fun submitReply(dpId: Int, commentId: Int, content: String, toUserId: Int, to_username: String): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildReplyCreateRequest(dpId, commentId, content, toUserId, to_username)
                    }
                    .build()
        }

        private fun buildReplyCreateRequest(dp_id: Int, comment_id: Int, content: String, to_userid: Int, to_username: String): Request {
            return ApiRequestBuilder().usePostMethod().url(composeDianPingUrl("/reply/create"))
                    .addFormValue("dp_id", dp_id)
                    .addFormValue("comment_id", comment_id)
                    .addFormField("content", content)
                    .addFormValue("to_userid", to_userid)
                    .addFormField("to_username", to_username)
                    .build()
        }

        /**
         * Deletes a reply with a DELETE to /reply/{reply_id}.
         */
        fun deleteReply(replyId: Int): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildDeleteReplyRequest(replyId)
                    }
                    .build()
        }

        private fun buildDeleteReplyRequest(reply_id: Int): Request {
            return ApiRequestBuilder().useDeleteMethod().url(composeDianPingUrl("/reply/$reply_id"))
                    .build()
        }

        /**
         * Sets or clears a like. isPraise maps to action 1 when true and 0 when false, and type is
         * sent as data_type.
         */
        fun praise(dataId: Int, type: Int, isPraise: Boolean): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildPraiseRequest(dataId, type, isPraise)
                    }
                    .build()
        }

        private fun buildPraiseRequest(data_id: Int, type: Int, isPraise: Boolean): Request {
            return ApiRequestBuilder().usePostMethod().url(composeDianPingUrl("/praise"))
                    .addFormValue("data_id", data_id)
                    .addFormValue("data_type", type)
                    .addFormValue("action", if (isPraise) 1 else 0)
                    .build()
        }

        /**
         * Lists one page of a shop's reviews, optionally narrowed by tagId.
         */
        fun loadShopDianPings(shopId: Int, tagId: Int?, page: Int): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier { buildShopDianPingListRequest(shopId, tagId, page) }
                    .setResponseClass(DianPingShopDianPingList::class.java)
                    .build()
        }

        private fun buildShopDianPingListRequest(shop_id: Int, tag_id: Int?, page: Int): Request {
            return ApiRequestBuilder().get().url(composeDianPingUrl("/list"))
                    .addQueryValue("shop_id", shop_id)
                    .addQueryValue("tag_id", tag_id)
                    .addQueryValue("page", page)
                    .build()
        }

        /**
         * Deletes a review with a DELETE to /del/{dp_id}. Comment and reply deletions use
         * /comment/{id} and /reply/{id} instead.
         */
        fun deleteDianPing(dpId: Int): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildDeleteRequest(dpId)
                    }
                    .build()
        }

        private fun buildDeleteRequest(dp_id: Int): Request {
            return ApiRequestBuilder().useDeleteMethod().url(composeDianPingUrl("/del/$dp_id"))
                    .build()
        }

        /**
         * Loads the detail of one review with GET /info, where dp_id is a query value.
         */
        fun loadDianPingDetail(dpId: Int): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildInfoRequest(dpId)
                    }
                    .setResponseClass(DianPingDetail::class.java)
                    .build()
        }

        private fun buildInfoRequest(dp_id: Int): Request {
            return ApiRequestBuilder().get().url(composeDianPingUrl("/info"))
                    .addQueryValue("dp_id", dp_id)
                    .build()
        }

        /**
         * Posts a new review. dianping is captured by reference, so its properties are read when
         * the builder runs, not when submitDianPing is called.
         */
        fun submitDianPing(dianping: DianPingEditable): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier {
                        buildCreateDianPingRequest(dianping)
                    }
                    .build()
        }

        /**
         * Sends the four scores through addFormValue and the tags, content, images and service
         * items through addFormField, followed by shop_id.
         */
        private fun buildCreateDianPingRequest(dianping: DianPingEditable): Request {
            return ApiRequestBuilder().usePostMethod().url(composeDianPingUrl("/create"))
                    .addFormValue("global_score", dianping.globalScore)
                    .addFormValue("service_score", dianping.serviceScore)
                    .addFormValue("major_score", dianping.majorScore)
                    .addFormValue("scene_score", dianping.sceneScore)
                    .addFormField("dp_tags", dianping.dpTags)
                    .addFormField("content", dianping.content)
                    .addFormField("imgs", dianping.imgs)
                    .addFormField("service_items", dianping.serviceItems)
                    .addFormValue("shop_id", dianping.shopId)
                    .build()
        }

        /**
         * Looks up clipboard token info through the plain /api base. The token is sent as a query
         * parameter, and the answer maps to WeiCheTokenInfo.
         */
        fun loadWeiCheToken(token: String): ApiRequest {
            return ApiRequest.Builder()
                    .setRequestSupplier { buildClipboardTokenRequest(token) }
                    .setResponseClass(WeiCheTokenInfo::class.java)
                    .build()
        }

        private fun buildClipboardTokenRequest(token: String): Request {
            return ApiRequestBuilder().get().url(composePhpApiUrl("/clipboard/token"))
                    .addQueryParam("token", token)
                    .build()
        }

        /**
         * pathSuffix is appended directly, so it has to start with a slash. For example,
         * "/configs" gives the main URL followed by /api/dianping/configs.
         */
        private fun composeDianPingUrl(pathSuffix: String): String {
            return "${AppConfig.getMainApiUrlAlt()}/api/dianping$pathSuffix"
        }

        /**
         * Base for the order, payment, refund and close calls. For example,
         * "/order/refund/reasons" gives the main URL followed by /pay/order/refund/reasons.
         */
        private fun composePayUrl(pathSuffix: String): String {
            return "${AppConfig.getMainApiUrlAlt()}/pay$pathSuffix"
        }

        /**
         * Base without the /dianping segment, used by the wash card and clipboard token calls.
         */
        private fun composePhpApiUrl(pathSuffix: String): String {
            return "${AppConfig.getMainApiUrlAlt()}/api$pathSuffix"
        }

        // Falls back to the city's own coordinates when no location fix is known.
        private fun getLatLon(cityId: Int): Pair<Double, Double> {
            // A last location fix always wins, even if it lies outside the city given by cityId.
            // cityId only matters when there is no fix.
            val lastLocation = LocationManager2.getLastLocation()
            val lat: Double
            val lon: Double
            if (lastLocation == null) {
                val currentCity = CityManager.getInstance().getWeicheCityById(cityId)
                // If CityManager has no entry for cityId, both coordinates become 0.0 and are
                // still sent. For example, with no fix and a city at lat 30.0 and lon 120.0, the
                // result is Pair(30.0, 120.0).
                lat = currentCity?.latitude ?: 0.0
                lon = currentCity?.longitude ?: 0.0
            } else {
                lat = lastLocation.latitude
                lon = lastLocation.longitude
            }
            // The order is (latitude, longitude). Callers read .first as lat and .second as lon.
            return Pair(lat, lon)
        }
    }
}
