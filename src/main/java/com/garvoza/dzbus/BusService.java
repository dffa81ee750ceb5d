/*
 * Declares the Retrofit endpoints for the bus feature. Each returns an RxJava Observable that
 * callers chain with result mapping and thread scheduling, as the activities do with
 * HttpResultFunc2. Most calls wrap their payload in EmResult2. getBanciInfo and getBanciInfoByScan
 * instead return QueryBusBean and QueryLineListBean directly, so they are not unwrapped the same
 * way. Several calls add a fixed type:rsa request header; the others send none. The paths are
 * relative, so the host comes from the createApi call, which is Config.HOST in the callers here.
 */
package com.garvoza.dzbus;

import com.evterel.common.StationBean;
import com.evterel.common.entity.QueryLineListBean;
import com.evterel.common.entity.Station;
import com.evterel.component.entity.BusOrder;
import com.evterel.component.result.EmResult2;
import com.garvoza.dzbus.entity.AirportLineBean;
import com.garvoza.dzbus.entity.Busline;
import com.garvoza.dzbus.entity.LineDetailBean;
import com.garvoza.dzbus.entity.QueryBusBean;

import java.util.ArrayList;
import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface BusService {

    //查找线路
    @GET("api/v1/bus/country/passenger/schedule/rsa/queryByCityCode")
    @Headers("type:rsa")
    Observable<EmResult2<List<Busline>>> getBusLine(
            @Query("startCityCode") String startCityCode,
            @Query("endCityCode") String endCityCode,
            @Query("day") String day
    );

    //获取起点城市
    @GET("api/v1/bus/country/passenger/schedule/queryCity")
    Observable<EmResult2<List<Station>>> getStartStations();

    //获取终点城市
    @GET("api/v1/bus/country/passenger/schedule/queryEndCity")
    Observable<EmResult2<List<Station>>> getEndStations(@Query("startCityCode") String startCityCode);

    //收藏行程
    @FormUrlEncoded
    @PUT("api/v1/bus/country/passenger/line_collect/update")
    Observable<EmResult2<List<AirportLineBean>>> collectUpdate(@Field("lineCollectId") Long lineCollectId);

    //获取详细行程信息
    @GET("api/v1/bus/country/passenger/line/{id}")
    Observable<EmResult2<LineDetailBean>> getLineDetail(@Path("id") String lineId);

    //获取行程信息
    @GET("api/v1/bus/country/passenger/order/queryOne")
    Observable<EmResult2<BusOrder>> getBusOrder(@Query("orderId") Long orderId);

    //根据班次id获取详细行程
    @GET("api/v1/bus/country/passenger/schedule/queryScheduleByRsa/{id}")
    @Headers("type:rsa")
    Observable<EmResult2<LineDetailBean>> getScheduleDetail(@Path("id") String scheduleId);

    //根据起点终点 查询班次
    @GET("api/v1/bus/country/passenger/schedule/rsa/queryListForSeat")
    @Headers("type:rsa")
    Observable<QueryBusBean> getBanciInfo(
            @Query("startStationId") long startStationId,
            @Query("endStationId") long endStationId,
            @Query("day") String day,
            @Query("sequence") int sequence,
            @Query("page") Integer page,
            @Query("size") Integer size
    );

    //通过扫码查询线路信息
    @GET("api/v1/bus/country/passenger/schedule/rsa/queryTicket")
    @Headers("type:rsa")
    Observable<QueryLineListBean> getBanciInfoByScan(
            @Query("startStationId") long startStationId,
            @Query("endStationId") long endStationId,
            @Query("lineId") long lineId,
            @Query("scheduleId") long scheduleId
    );

    //获取机场专线列表
    @GET("api/v1/bus/country/passenger/line_collect/list")
    Observable<EmResult2<List<AirportLineBean>>> getCollectLines();

    //获取热门专线
    @GET("api/v1/bus/country/passenger/line/queryLineByRsa")
    @Headers("type:rsa")
    Observable<EmResult2<List<AirportLineBean>>> getHotLines();

    //根据线路获取站点
    @GET("api/v1/bus/country/passenger/station/rsa/queryByLineId")
    @Headers("type:rsa")
    Observable<EmResult2<ArrayList<StationBean>>> getLineDetailByLineId(@Query("lineId") long lineId);
}
