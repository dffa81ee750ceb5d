/*
 * Declares Retrofit endpoints for passenger config, privacy phone, city counting, order rating,
 * rating tags and saved addresses. Each call returns an RxJava Observable that is built from the
 * annotations and sends its request when subscribed.
 */
package com.evterel.component;

import com.evterel.component.entity.CommLoc;
import com.evterel.component.entity.EnvironmentPojo;
import com.evterel.component.entity.EvaInfo;
import com.evterel.component.result.EmResult;
import com.evterel.component.result.EmResult2;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public interface ApiService {

    /**
     * 请求下乘客的配置信息
     *
     * @param url 请求路径
     */
    @GET
    Observable<EmResult2<EnvironmentPojo>> queryConfigs(@Url String url,
                                                        @Query("url") String city,
                                                        @Query("level") int version);

    /**
     * 请求当前订单的私密电话
     *
     * @return 私密电话
     */
    @GET("api/v1/safe/privacy/phone")
    Observable<EmResult2<String>> queryPrivacyPhone(@Query("orderId") long orderId);

    /**
     * Sends the location fields as a form-encoded POST body.
     */
    @FormUrlEncoded
    @POST("api/v1/resources/city/count")
    Observable<EmResult> cityCount(
            @Field("citycode") String citycode,
            @Field("city") String city,
            @Field("adcode") String adcode,
            @Field("district") String district,
            @Field("companyId") long companyId,
            @Field("latitude") double latitude,
            @Field("longitude") double longitude
    );

    /**
     * 评价订单
     */
    @FormUrlEncoded
    @POST("api/v1/order/rate/passenger_rate")
    Observable<EmResult2<Object>> evaOrder(
            @Field("orderId") long id,
            @Field("rateSign") String serviceGrade,
            @Field("score") double driverStar,
            @Field("memo") String evaluate
    );

    /**
     * orderId is put into the path; a null mark leaves out the grade query parameter, since
     * Retrofit skips null query values.
     */
    @GET("api/v1/system/article/evaluate/byOrderId/{orderId}")
    Observable<EmResult2<List<EvaInfo>>> queryOrderEvas(@Path("orderId") long orderId, @Query("grade") Integer mark);

    @GET("api/v1/resources/passenger/address")
    Observable<EmResult2<List<CommLoc>>>getCommUseLoc(@Query("type") int type);
}
