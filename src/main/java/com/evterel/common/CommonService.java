/*
 * Declares, as a Retrofit interface, the HTTP endpoints for login, profile, orders, coupons,
 * payments and trip data, each returning an RxJava 1 Observable of the decoded response. Paths
 * have no leading slash, so Retrofit resolves them against the base URL's path, which Retrofit
 * requires to end in a slash. Form-encoded methods send their @Field arguments in the request
 * body, @Query arguments go in the query string, and @Path arguments replace the braced segments.
 * Most responses decode into EmResult or EmResult2 with a payload type, while a few decode
 * straight into their own result class.
 */
package com.evterel.common;

import cn.projcet.hf.securitycenter.entity.ShareUrl;

import com.evterel.common.entity.AdvInfo;
import com.evterel.common.entity.AirLine;
import com.evterel.common.entity.AuthResult;
import com.evterel.common.entity.BusinessResult;
import com.evterel.common.entity.CancelReason;
import com.evterel.common.entity.CouonListBean;
import com.evterel.common.entity.DriverInfo;
import com.evterel.common.entity.DriverLoc;
import com.evterel.common.entity.HomeInfo;
import com.evterel.common.entity.IdCardResult;
import com.evterel.common.entity.NearDriver;
import com.evterel.common.entity.NewToken;
import com.evterel.common.entity.NoticeNumberResult;
import com.evterel.common.entity.PassengerBean;
import com.evterel.common.entity.PassengerRiderBean;
import com.evterel.common.entity.PayType;
import com.evterel.common.entity.Pic;
import com.evterel.common.entity.QiNiuToken;
import com.evterel.common.entity.RefundDetail;
import com.evterel.common.entity.RegionAreaItem;
import com.evterel.common.entity.RegionItem;
import com.evterel.common.entity.ScanPojo;
import com.evterel.common.entity.SeatBean;
import com.evterel.common.entity.SystemBean;
import com.evterel.common.entity.WeiYueJin;
import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.entity.Consumer;
import com.evterel.component.entity.MqttConfig;
import com.evterel.component.entity.PassengerInfoResult;
import com.evterel.component.entity.RecordResource;
import com.evterel.component.entity.QuanoraBaseOrder;
import com.evterel.component.result.EmResult;
import com.evterel.component.result.EmResult2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public interface CommonService {

  /**
   * 账号密码登录
   */
  @Headers("type:rsa")
  @FormUrlEncoded
  @POST("api/v1/resources/passenger/login/app")
  Observable<EmResult2<Consumer>> login(@Field("channel") String channel,
                                        @Field("phone") String phone,
                                        @Field("smsCode") String smsCode,
                                        @Field("randomStr") String randomStr,
                                        @Field("random") String random,
                                        @Field("mac") String mac,

                                        @Field("imei") String imei,
                                        @Field("imsi") String imsi,
                                        @Field("longitude") double longitude,
                                        @Field("latitude") double latitude,
                                        @Field("loginType") String loginType,
                                        @Field("city") String city,
    @Field("pwd") String pwd);

  /**
   * 验证码登陆
   */
  @FormUrlEncoded
  @Headers("type:rsa")
  @POST("api/v1/resources/passenger/login/register")
  Observable<EmResult> regist(@Field("channel") String channel,
                              @Field("phone") String phone,
                              @Field("smsCode") String smsCode,
                              @Field("randomStr") String randomStr,
                              @Field("random") String random,
                              @Field("mac") String mac,

                              @Field("imei") String imei,
                              @Field("imsi") String imsi,
                              @Field("longitude") double longitude,
                              @Field("latitude") double latitude,
                              @Field("loginType") String loginType,
                              @Field("city") String city,
                              @Field("pwd") String pwd);

  /**
   * 发送验证码
   */
  @Headers("type:rsa")
  @FormUrlEncoded
  @POST("api/v1/system/captcha/send/sms")
  Observable<EmResult2<Object>> sendSms(@Field("code") String code,
                                        @Field("phone") String phone,
                                        @Field("random") String random,
                                        @Field("type") String type,
                                        @Field("userType") String userType);

  /**
   * Sends the same form as sendSms without the code field, to the system send path instead of the
   * captcha path. Any null String argument is left out of the body rather than sent empty.
   */
  @Headers("type:rsa")
  @FormUrlEncoded
  @POST("api/v1/system/send/sms")
  Observable<EmResult2<Object>> sendSystemSms(@Field("phone") String phone,
                                              @Field("random") String random,
                                              @Field("type") String type,
                                              @Field("userType") String userType);

  /**
   * 乘客信息
   */
  @GET("api/v1/resources/passenger/detail/get")
  Observable<EmResult2<PassengerInfoResult>> getPassengerInfo(@Query("id") Long passengerId);


  /**
   * 上传照片
   */
  @Multipart
  @POST
  Observable<Pic> uploadPic(@Url String url,
                            @Part(value = "token") RequestBody description,
                            @Part MultipartBody.Part picFile);

  /**
   * 上传信息
   */
  @FormUrlEncoded
  @POST("api/v1/resources/passenger/app/passenger")
  Observable<EmResult2<Object>> updateInfo(@FieldMap Map<String, String> infoMap);

  /**
   * 实名认证
   */
  @FormUrlEncoded
  @POST("api/v1/safe/real/name")
  Observable<AuthResult> authentication(@Field("verificationName") String name,
                                        @Field("verificationId") String idCar);

  /**
   * 获取token
   */
  @GET("api/v1/system/qny_token")
  Observable<QiNiuToken> getToken();

  /**
   * 支付
   */
  @FormUrlEncoded
  @POST("api/v1/system/pay")
  Observable<EmResult2<Object>> payOrder(@Field("channel") String channel,
                                         @Field("id") long id,
                                         @Field("source") String source);


  /**
   * Takes no parameters, and the whole configuration arrives as a SystemBean payload.
   */
  @GET("api/v1/system")
  Observable<EmResult2<SystemBean>> getSystemConfig();

  /**
   * orderId is a boxed Long, so passing null omits that form field rather than failing before the
   * request. A null memo likewise drops out.
   */
  @FormUrlEncoded
  @POST("api/v1/order/cancel")
  Observable<EmResult2<Object>> cancelOrder(@Field("orderId") Long orderId, @Field("memo") String memo);

  /**
   * orderId fills the {orderId} segment and scene becomes a query pair. For example, orderId 42
   * and scene 1 request api/v1/system/article/tag/byOrderId/42?scene=1. As a primitive, the id is
   * always present.
   */
  @GET("api/v1/system/article/tag/byOrderId/{orderId}")
  Observable<EmResult2<List<CancelReason>>> cancelReason(@Path("orderId") long orderId,
                                                         @Query("scene") int scene);

  /**
   * 获取广告信息
   */
  @Headers("type:rsa")
  @GET("api/v1/sales/advertisement/app/list")
  Observable<EmResult2<List<AdvInfo>>> getAdvInfo();

  /**
   * Decodes into NoticeNumberResult directly, with no EmResult2 wrapper, so its fields are read
   * from the top level of the response.
   */
  @GET("api/v1/message/notice/passenger/notice/unread")
  Observable<NoticeNumberResult> unreadMsgNum();

  /**
   * All three parameters are boxed, so a null one is left out of the query string. For example, a
   * null companyId sends only driverId and orderType.
   */
  @GET("api/v1/message/location/driver")
  Observable<EmResult2<DriverLoc>> getDriverLoc(@Query("driverId") Long driverId,
                                                @Query("orderType") String orderType,
                                                @Query("companyId") Long companyId);

  /**
   * Form-posts phone, password and smsCode with the type:rsa header. The result is a payload-less
   * EmResult, so success has to be read from the wrapper itself.
   */
  @Headers("type:rsa")
  @FormUrlEncoded
  @POST("api/v1/resources/passenger/login/set_password")
  Observable<EmResult> setPasswword(@Field("phone") String phone,
                                    @Field("password") String password,
                                    @Field("smsCode") String smsCode);

  /**
   * Uses PUT with a form body, so driverId travels in the body rather than the URL.
   */
  @PUT("api/v1/resources/driver/updateDriverCodeTime")
  @FormUrlEncoded
  Observable<EmResult> updateDriverCodeTime(@Field("driverId") long driverId);

  /**
   * Both values go in the GET query string, with userType as its decimal form, e.g. 1 becomes
   * userType=1.
   */
  @GET("api/v1/resources/isLogin")
  @Headers("type:rsa")
  Observable<EmResult2<Boolean>> getIsLogin(@Query("userType") int userType,
                                            @Query("phone") String phone);

  /**
   * passengerId is a primitive long, so it is always sent, and the count comes back as an Integer
   * payload.
   */
  @GET("api/v1/order/feedback/countRead")
  Observable<EmResult2<Integer>> getFeedbackCount(@Query("passengerId") long passengerId);

  /**
   * orderId is always in the form, while a null content is dropped from the body.
   */
  @FormUrlEncoded
  @POST("api/v1/order/feedback")
  Observable<EmResult> submitData(@Field("orderId") long orderId,
                                  @Field("content") String content);

  /**
   * Takes no arguments and returns a bare Integer payload from the taxi_online passenger switch
   * path. The caller interprets the value.
   */
  @GET("api/v1/taxi_online/config/passenger/rsa/switch")
  @Headers("type:rsa")
  Observable<EmResult2<Integer>> getSexInfo();

  /**
   * Like getSexInfo, returns a bare Integer payload under the type:rsa header, here from the
   * system modeType config path.
   */
  @GET("api/v1/system/config/modeType")
  @Headers("type:rsa")
  Observable<EmResult2<Integer>> getModeType();

  /**
   * Declares the payload as an ArrayList rather than a List, unlike getRegionList below, so
   * callers receive the concrete list type.
   */
  @GET("api/v1/resources/city/rsa/commonly")
  @Headers("type:rsa")
  Observable<EmResult2<ArrayList<RegionAreaItem>>> getCommonList(@Query("passengerId") long passengerId);

  /**
   * Takes no arguments and yields List<RegionItem>. Apart from the type:rsa header, it is a bare
   * GET.
   */
  @GET("api/v1/system/company/rsa/queryByAppKey")
  @Headers("type:rsa")
  Observable<EmResult2<List<RegionItem>>> getRegionList();

  /**
   * Yields RecordResource items, the same payload type that inviteSave returns.
   */
  @GET("api/v1/sales/coupon/new/coupons")
  Observable<EmResult2<List<RecordResource>>> getNewCoupons();

  /**
   * 获取 优惠券列表
   */
  @GET("api/v1/sales/coupon")
  Observable<EmResult2<List<CouonListBean>>> couponList(@Query("passengerId") long id,
                                                        @Query("page") int page,
                                                        @Query("size") int size,
                                                        @Query("serviceType") String serviceType,
                                                        @Query("serviceTypeEnum") String serviceTypeEnum);

  /**
   * 发布专车订单
   */
  @FormUrlEncoded
  @POST("api/v1/taxi_online/order/create")
  Observable<EmResult2<Long>> createTaxiOrder(@Field("bookTime") long bookTime,
                                              @Field("budgetFee") Double budgetFee,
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
                                              @Field("createdLongitude") double lon,
                                              @Field("createdLatitude") double lat,
                                              @Field("prepayment") boolean prepayment,
                                              @Field("time") int time,
                                              @Field("distance") double distance,
                                              @Field("isTaxiNormal") int isTaxiNormal);

  /**
   * 发布拼车订单
   */
  @FormUrlEncoded
  @POST("api/v1/carpool/passenger/order")
  Observable<EmResult2<Long>> createCarpoolOrder(@Field("timeSlotId") long timeSlotId,
                                                 @Field("startStationId") long startStationId,
                                                 @Field("endStationId") long endStationId,
                                                 @Field("ticketNumber") int ticketNumber,
                                                 @Field("passengerPhone") String passengerPhone,
                                                 @Field("companyId") long companyId,
                                                 @Field("orderAddress") String orderAddress,
                                                 @Field("orderRemark") String orderRemark,
                                                 @Field("channelAlias") String paymentChannelName,
                                                 @Field("passengerInfos") String passengerList,
    @Field("sorts") String sorts);

  /**
   * 查询乘车人
   */
  @GET("api/v1/resources/passenger/rider")
  Observable<EmResult2<List<PassengerBean>>> getPassengerList(@Query("passengerId") long passengerId);

  /**
   * 添加乘车人
   */
  @FormUrlEncoded
  @POST("api/v1/resources/passenger/rider")
  Observable<EmResult> addPassenger(@FieldMap Map<String, String> infoMap);


  /**
   * 删除乘车人
   */
  @DELETE("api/v1/resources/passenger/rider/{id}")
  Observable<EmResult> deletePassenger(@Path("id") long id);

  /**
   * 查询乘车人
   */
  @GET("api/v1/order/passengerRider")
  Observable<EmResult2<PassengerRiderBean>> getPassengerRider(@Query("orderId") long orderId);

  /**
   * 根据省市code获取公司信息
   */
  @GET("api/v1/system/company/enclosure")
  @Headers("type:rsa")
  Observable<EmResult2<CompanyInfo>> getCompanyInfo(@Query("adcode") String address,
                                                    @Query("citycode") String cityCode,
                                                    @Query("lat") double lat,
                                                    @Query("lng") double lon);

  /**
   * 识别身份证图片
   */
  @FormUrlEncoded
  @POST("api/v1/safe/real/name/image")
  Observable<IdCardResult> identifyIdCard(@Field("idCardImage") String image);

  /**
   * 获取carpool所有线路
   */
  @GET("api/v1/carpool/passenger/line/queryByRsa")
  @Headers("type:rsa")
  Observable<EmResult2<List<AirLine>>> getAirLines();

  /**
   * activityType and passengerId are primitives and always sent, while a null passengerPhone or
   * passengerName is left out of the form.
   */
  @FormUrlEncoded
  @POST("api/v1/resources/public/invite/save")
  Observable<EmResult2<RecordResource>> inviteSave(@Field("activityType") int activityType,
                                                   @Field("passengerPhone") String passengerPhone,
                                                   @Field("passengerId") long passengerId,
                                                   @Field("passengerName") String passengerName);

  /**
   * Takes no arguments and decodes the passenger_mqtt_config payload as MqttConfig.
   */
  @GET("api/v1/message/topic/passenger_mqtt_config")
  Observable<EmResult2<MqttConfig>> getConfig();

  @GET("api/v1/resources/driver/{id}")
  Observable<EmResult2<DriverInfo>> getDriverInfo(@Path("id") Long id);

  /**
   * The primitive id fills {id}, e.g. 15 gives DELETE api/v1/order/delete/15, and the response
   * carries no payload type.
   */
  @DELETE("api/v1/order/delete/{id}")
  Observable<EmResult> deleteOrder(@Path("id") long id);

  /**
   * 获取实时订单
   *
   * @param serviceType
   */
  @GET("api/v1/order/passenger/running/orders")
  Observable<EmResult2<List<QuanoraBaseOrder>>> getRunningOrders(@Query("serviceType") String serviceType);

  /**
   * 某个地区附近司机坐标
   */
  @GET("api/v1/message/location/rsa/ranges")
  @Headers("type:rsa")
  Observable<EmResult2<List<NearDriver>>> getNearDriver(@Query("lat") Double lat,
                                                        @Query("lng") Double lng,
                                                        @Query("range") Double range,
                                                        @Query("serviceType") String serviceType,
                                                        @Query("count") int count);

  /**
   * Sends all three ids as query pairs and looks seats up by scheduleId under the bus path.
   * queryCarpoolSeats below does the same by timeSlotId under the carpool path, and both return
   * List<SeatBean>.
   */
  @GET("api/v1/bus/country/passenger/schedule/querySeats")
  Observable<EmResult2<List<SeatBean>>> queryBusSeats(@Query("scheduleId") long scheduleId,
                                                      @Query("startStationId") long startStationId,
                                                      @Query("endStationId") long endStationId);

  /**
   * For example, timeSlotId 3 from station 10 to station 12 sends
   * timeSlotId=3&startStationId=10&endStationId=12.
   */
  @GET("api/v1/carpool/passenger/schedule/querySeats")
  Observable<EmResult2<List<SeatBean>>> queryCarpoolSeats(@Query("timeSlotId") long timeSlotId,
                                                          @Query("startStationId") long startStationId,
                                                          @Query("endStationId") long endStationId);

  /**
   * 通用退款详情
   */
  @GET("api/v1/bus/country/passenger/order/queryBusCostDetail")
  Observable<RefundDetail> getBancheRefundDetail(@Query("orderId") long id);

  /**
   * Shares the RefundDetail result class with getBancheRefundDetail. Both decode without an
   * EmResult2 wrapper, so a change to one response shape affects both methods' decoding.
   */
  @GET("api/v1/carpool/passenger/order/queryOrderDetail")
  Observable<RefundDetail> getPincheRefundDetail(@Query("orderId") long id);

  /**
   * 获取专车服务下商家以及详情
   */
  @GET("api/v1/taxi_online/business_config/rsa/get/{companyId}")
  @Headers("type:rsa")
  Observable<EmResult2<BusinessResult>> getBusiness(@Path("companyId") long companyId);

  /**
   * 获取取消订单违约金
   */
  @GET("api/v1/order/cancel/cancel/fee")
  Observable<EmResult2<WeiYueJin>> getWeiyuejin(@Query("orderId") Long orderId);

  // 首页栏目...
  @GET("api/v1/system/company/passenger/company_service/subscription")
  @Headers("type:rsa")
  Observable<EmResult2<List<HomeInfo>>> getHomeInfo();

  // Token刷新接口
  @FormUrlEncoded
  @POST("api/v1/system/refresh_token")
  Observable<EmResult2<NewToken>> refreshToken(@Field("token") String token,
                                               @Field("companyId") long companyId);


  /**
   * 获取邀请链接
   */
  @GET("api/v1/resources/public/invite/get")
  Observable<EmResult2<ShareUrl>> getUrl();

  /**
   * 扫码乘车下单
   * @param driverId
   */
  @GET("api/v1/bus/country/passenger/order/buyTicketsByScanForSeat")
  Observable<ScanPojo> buyTicketByScan(@Query("driverId") long driverId);

  /**
   * Posts eleven form fields, with the ticket argument sent under the name ticketNumber.
   * passengers and sorts are single strings, so any list must be serialized by the caller, as
   * createCarpoolOrder also expects for passengerInfos and sorts. A null String such as
   * orderRemark is dropped from the form.
   */
  @FormUrlEncoded
  @POST("api/v1/bus/country/passenger/order/save")
  Observable<EmResult2<Long>> createDzBusOrder(@Field("startStationId") long startStationId,
                                               @Field("endStationId") long endStationId,
                                               @Field("scheduleId") long scheduleId,
                                               @Field("channelAlias") String channelAlias,
                                               @Field("lineId") long lineId,
                                               @Field("ticketNumber") int ticket,
                                               @Field("passengerPhone") String passengerPhone,
                                               @Field("orderRemark") String orderRemark,
                                               @Field("orderType") String orderType,
    @Field("passengerInfos") String passengers,
    @Field("sorts") String sorts);

  /**
   * Takes no parameters and returns the payment configuration as a PayType payload.
   */
  @GET("api/v1/system/config/payment")
  Observable<EmResult2<PayType>> getPayType();
}
