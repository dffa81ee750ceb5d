/*
 * Retrofit interface returning RxJava 1 Observables; ShareOrderListActivity creates it against
 * Config.HOST and filters each response through HttpResultFunc. The list calls send page and size
 * as query parameters, and the booking posts a form.
 */
package com.dorralix.shareorder;

import com.dorralix.shareorder.bean.ShareOrderResult;
import com.dorralix.shareorder.bean.ShareRouteResult;
import com.evterel.component.result.EmResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/**
 * Shared-route endpoints: the routes drivers publish, booking seats on one, and the passenger's
 * own bookings. Pages start at 1.
 */
public interface ShareOrderService {

    /**
     * The list screen asks for page 1 with size 100, so it shows at most 100 routes.
     */
    @GET("api/v1/share_route/list")
    Observable<ShareRouteResult> shareRoutes(@Query("page") int page,
                                             @Query("size") int size);

    @FormUrlEncoded
    @POST("api/v1/share_order/create")
    Observable<EmResult> createShareOrder(@Field("shareRouteId") long shareRouteId,
                                          @Field("passengerId") long passengerId,
                                          @Field("passengerName") String passengerName,
                                          @Field("passengerPhone") String passengerPhone,
                                          @Field("passengerNum") int passengerNum,
                                          @Field("passengerNote") String passengerNote);

    /**
     * Paged like shareRoutes, with the passenger's id as an extra query value.
     */
    @GET("api/v1/share_order/passenger/list")
    Observable<ShareOrderResult> myShareOrders(@Query("passengerId") long passengerId,
                                               @Query("page") int page,
                                               @Query("size") int size);
}
