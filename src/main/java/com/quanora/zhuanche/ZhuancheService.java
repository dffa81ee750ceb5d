/*
 * Declares the Retrofit endpoints for the ride-hailing module. Each method builds one HTTP call
 * against a relative path and returns an RxJava Observable of an EmResult2 wrapper around the
 * payload type. The base host comes from the Retrofit instance created from this interface.
 * Callers such as FeeDetailActivity get that instance through ApiManager, then strip the wrapper
 * and choose schedulers themselves. No request is sent until the Observable is subscribed. Several
 * calls add a header named "type" with value "rsa", which is handled outside these methods.
 */
package com.quanora.zhuanche;

import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.entity.RecordResource;
import com.evterel.component.entity.ZhuancheOrder;
import com.evterel.component.result.EmResult2;
import com.quanora.zhuanche.entity.BudgetBean;
import com.quanora.zhuanche.entity.BusinessResult;
import com.quanora.zhuanche.entity.DriverInfoBean;
import com.quanora.zhuanche.entity.FeeDetailBean;
import com.quanora.zhuanche.entity.PassengerAppBean;
import com.quanora.zhuanche.entity.ZhuancheConfig;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface ZhuancheService {

  @FormUrlEncoded
  @POST("api/v1/taxi_online/order/assignAgain")
  Observable<EmResult2<Object>> assignAgain(@Field("id") long id,
                                            @Field("serviceType") String serviceType);

  @FormUrlEncoded
  @POST("api/v1/taxi_online/order/create")
  Observable<EmResult2<Long>> createTaxiOrder(
      @Field("bookTime") long bookTime,
      @Field("budgetFee") Double budgetTotal,
      @Field("businessId") long businessId,
      @Field("channelAlias") String channelAlias,
      @Field("companyId") long companyId,
      @Field("couponId") long couponId,
      @Field("couponFee") double couponFee,
      @Field("modelId") long modelId,
      @Field("passengerId") long passengerId,
      @Field("passengerName") String passengerName,
      @Field("orderAddress") String orderAddress,
      @Field("serviceType") String serviceType,
      @Field("passengerPhone") String passengerPhone,
      @Field("mac") String mac,
      @Field("imei") String imei,
      @Field("imsi") String imsi,
      @Field("address") String address,
      @Field("createdLongitude") double createdLongitude,
      @Field("createdLatitude") double createdLatitude,
      @Field("prepayment") boolean prepayment,
      @Field("time") int voiceTime,
      @Field("distance") double distance,
      @Field("isTaxiNormal") int isTaxiNormal);

  /**
   * Both driver lookups take the same driverId query and the rsa header. This one returns a
   * DriverInfoBean, and the next returns an Integer.
   */
  @GET("api/v1/taxi_online/driver/rsa/code")
  @Headers({"type:rsa"})
  Observable<EmResult2<DriverInfoBean>> driverInfo(@Query("driverId") long driverId);

  @GET("api/v1/taxi_online/driver/rsa/status")
  @Headers({"type:rsa"})
  Observable<EmResult2<Integer>> driverStatus(@Query("driverId") long driverId);

  /**
   * Sends the city code, ad code and coordinates as four query parameters. lat and lng are
   * primitives and always appear, but a null cityCode or adCode is dropped from the URL.
   */
  @GET("api/v1/system/company/enclosure")
  @Headers({"type:rsa"})
  Observable<EmResult2<CompanyInfo>> enclosure(@Query("citycode") String cityCode,
                                               @Query("adcode") String adCode,
                                               @Query("lat") double lat,
                                               @Query("lng") double lng);

  /**
   * companyId is substituted into the {companyId} path segment instead of being sent as a query
   * parameter; for example, 12 yields .../rsa/get/12.
   */
  @GET("api/v1/taxi_online/business_config/rsa/get/{companyId}")
  @Headers({"type:rsa"})
  Observable<EmResult2<BusinessResult>> getBusiness(@Path("companyId") long companyId);

  /**
   * FeeDetailActivity calls this when it is started with an orderId. The Java name orderId travels
   * as the query parameter "id".
   */
  @GET("api/v1/taxi_online/order/real_fee")
  Observable<EmResult2<FeeDetailBean>> getFeeDetail(@Query("id") long orderId);

  @GET("api/v1/taxi_online/config/rsa/app/passenger")
  @Headers({"type:rsa"})
  Observable<EmResult2<String>> getPassengerStatus();

  @GET("api/v1/taxi_online/config/app/getByRsa")
  @Headers({"type:rsa"})
  Observable<EmResult2<ZhuancheConfig>> getRangeConfig();

  /**
   * orderId is a boxed Long here, so passing null sends the request with no id parameter at all.
   */
  @GET("api/v1/taxi_online/order/get")
  Observable<EmResult2<ZhuancheOrder>> getTaxiOrder(@Query("id") Long orderId);

  @GET("api/v1/resources/passenger/app")
  Observable<EmResult2<List<PassengerAppBean>>> passengerApp();

  /**
   * The payload is itself an EmResult2<Integer>. After the outer result is unwrapped, callers
   * still hold a second wrapper to inspect.
   */
  @GET("api/v1/system/pay/check")
  Observable<EmResult2<EmResult2<Integer>>> payCheck(@Query("orderId") long orderId);

  @FormUrlEncoded
  @POST("api/v1/resources/public/invite/paySave")
  Observable<EmResult2<RecordResource>> paySave(@Field("activityType") int activityType,
                                                @Field("passengerPhone") String passengerPhone,
                                                @Field("passengerId") long passengerId,
                                                @Field("passengerName") String passengerName);

  /**
   * Sends the same form body as createTaxiOrder plus a leading driverId, posted to the qr_code
   * path. The same budgetFee/time renames apply, and a null budgetTotal is dropped here too.
   */
  @FormUrlEncoded
  @POST("api/v1/taxi_online/order/qr_code/create")
  Observable<EmResult2<Long>> qrCodeCreate(
      @Field("driverId") long driverId,
      @Field("bookTime") long bookTime,
      @Field("budgetFee") Double budgetTotal,
      @Field("businessId") long businessId,
      @Field("channelAlias") String channelAlias,
      @Field("companyId") long companyId,
      @Field("couponId") long couponId,
      @Field("couponFee") double couponFee,
      @Field("modelId") long modelId,
      @Field("passengerId") long passengerId,
      @Field("passengerName") String passengerName,
      @Field("orderAddress") String orderAddress,
      @Field("serviceType") String serviceType,
      @Field("passengerPhone") String passengerPhone,
      @Field("mac") String mac,
      @Field("imei") String imei,
      @Field("imsi") String imsi,
      @Field("address") String address,
      @Field("createdLongitude") double createdLongitude,
      @Field("createdLatitude") double createdLatitude,
      @Field("prepayment") boolean prepayment,
      @Field("time") int voiceTime,
      @Field("distance") double distance,
      @Field("isTaxiNormal") int isTaxiNormal);

  /**
   * Sends four string query parameters for the start and end regions and returns an untyped Object
   * payload.
   */
  @GET("api/v1/taxi_online/order/queryEnclosure")
  Observable<EmResult2<Object>> queryEnclosure(@Query("startCityCode") String startCityCode,
                                               @Query("startAdCode") String startAdCode,
                                               @Query("endCityCode") String endCityCode,
                                               @Query("endAdCode") String endAdCode);

  /**
   * The boxed businessId, distance, modelId, time and passengerId are left out of the query when
   * null. couponId is a primitive long, so it is always sent; for example, couponId=0 goes out
   * when the caller passes 0.
   */
  @GET("api/v1/taxi_online/order/rsa/budget")
  @Headers({"type:rsa"})
  Observable<EmResult2<BudgetBean>> queryPrice(@Query("businessId") Long businessId,
                                               @Query("distance") Double distance,
                                               @Query("modelId") Long modelId,
                                               @Query("time") Long time,
                                               @Query("couponId") long couponId,
                                               @Query("passengerId") Long passengerId);

  /**
   * Returns the same ZhuancheConfig type as getRangeConfig, but from a different path.
   */
  @GET("api/v1/taxi_online/config/base/get/rsa")
  @Headers({"type:rsa"})
  Observable<EmResult2<ZhuancheConfig>> zcConfig();
}
