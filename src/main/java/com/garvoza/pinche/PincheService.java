/*
 * Retrofit declarations for the carpool endpoints, each returning an RxJava Observable of an
 * EmResult2 wrapper. They cover schedules between two stations for a day, stations by city code,
 * the station list, the seat limit for a line and time slot, and one order by id.
 */
package com.garvoza.pinche;

import com.evterel.common.entity.Station;
import com.evterel.component.entity.PincheOrder;
import com.evterel.component.result.EmResult2;
import com.garvoza.pinche.entity.BanciResult;
import com.garvoza.pinche.entity.WeilanResult;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import rx.Observable;

public interface PincheService {

    /**
     * The type:rsa header is set only on the first three calls.
     */
    @GET("api/v1/carpool/passenger/schedule/queryScheduleByRsa")
    @Headers("type:rsa")
    Observable<EmResult2<List<BanciResult>>> getBanciInfo(@Query("startStationId") long startStationId,
                                                          @Query("endStationId") long endStationId,
                                                          @Query("day") String day
    );

    /**
     * A null stationId makes Retrofit leave out the startStationId parameter.
     */
    @GET("api/v1/carpool/passenger/station/rsa/queryByCityCode")
    @Headers("type:rsa")
    Observable<EmResult2<List<WeilanResult>>> getWeilanInfo(@Query("cityCode") String cityCode,
                                                            @Query("startStationId") Long stationId
    );

    @GET("api/v1/carpool/passenger/station/rsaList")
    @Headers("type:rsa")
    Observable<EmResult2<List<Station>>> getStations();

    /**
     * The leading slash makes Retrofit resolve this path from the host root, not relative to the
     * base URL's path.
     */
    @GET("/api/v1/carpool/order/queryMaxTicketNumber")
    Observable<EmResult2<Integer>> qureyMaxTicket(@Query("lineId") long lineId, @Query("timeSlotId") long timeSlotId);


    @GET("api/v1/carpool/passenger/order/queryOne")
    Observable<EmResult2<PincheOrder>> getOrderInfo(@Query("orderId") long orderId);
}
