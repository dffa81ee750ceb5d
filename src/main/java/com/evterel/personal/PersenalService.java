/*
 * Declares the Retrofit endpoints of the passenger personal area, each returning an RxJava
 * Observable of the parsed response body. Callers build the interface through ApiManager against
 * Config.HOST and choose the threads themselves; MoneyListFragment does this for flowingList,
 * paging with size 10. For that call, a null amountType is left out of the query string, as
 * Retrofit drops null @Query values. GET methods put their arguments in the path or query string,
 * while the FormUrlEncoded POST methods send @Field values as a form-encoded body. Responses
 * arrive either as dedicated result classes or as EmResult or EmResult2 wrappers around an entity
 * or a list.
 */
package com.evterel.personal;

import com.evterel.component.entity.QuanoraBaseOrder;
import com.evterel.component.result.EmResult;
import com.evterel.component.result.EmResult2;
import com.evterel.personal.entity.FaceAuthResult;
import com.evterel.personal.entity.FaceConfigResult;
import com.evterel.personal.entity.FeedBackItem;
import com.evterel.personal.entity.InvoiceListResult;
import com.evterel.personal.entity.InvoiceRecordResult;
import com.evterel.personal.entity.MoneyListResult;
import com.evterel.personal.entity.MyMoneyBeanResult;
import com.evterel.personal.entity.MyOrderResult;
import com.evterel.personal.entity.MyPopularizeFeeDetailBean;
import com.evterel.personal.entity.MyPopularizeListBean;
import com.evterel.personal.entity.MyPopularizeRecordBean;
import com.evterel.personal.entity.MyPopularizeSummaryBean;
import com.evterel.personal.entity.MyPopularizeUrlBean;
import com.evterel.personal.entity.NoticeListResult;
import com.evterel.personal.entity.PopularizeBean;
import com.evterel.personal.entity.PromoteDetail;
import com.evterel.personal.entity.QiNiuYunTokenResult;
import com.evterel.personal.entity.RechargeConfig;
import com.evterel.personal.entity.RechargeResult;

import java.util.List;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 个人模块的service
 */
public interface PersenalService {

    /**
     * This is the only path here with a leading slash, so Retrofit resolves it from the host root
     * instead of appending it to the base URL path, and any path prefix in the base URL is dropped
     * for this call. The id fills the {id} segment, and DELETE sends no body.
     */
    @DELETE("/api/v1/resources/passenger/{id}")
    Observable<EmResult> unregisterAccount(@Path("id") Long id);
    //个人金额
    @GET("api/v1/finance/passenger/account/{passengerId}")
    Observable<MyMoneyBeanResult> finance(@Path("passengerId") Long passengerId);
    //账户流水
    @GET("api/v1/finance/passenger/flowing")
    Observable<MoneyListResult> flowingList(@Query("passengerId") Long pasId,
                                            @Query("page") Integer page,
                                            @Query("size") Integer size,
                                            @Query("amountType") String amountType);

    //公告列表
    @GET("api/v1/message/notice/passenger/notice")
    Observable<NoticeListResult> noticesList(@Query("page") Integer page,
                                             @Query("size") Integer size);

    //七牛云token
    @GET("api/v1/system/qny_token")
    Observable<QiNiuYunTokenResult> getQiNiuYunToken();

    @FormUrlEncoded
    @POST("api/v1/resources/passenger/recharge")
    Observable<RechargeResult> recharge(@Field("channel") String channel,
                                        @Field("fee") double fee,
                                        @Field("passengerId") long passengerId);

    /**
     * goLogOut sends no path, query or body values of its own: the passenger is not named in the
     * request, unlike unregisterAccount, which puts the id in the path. The response is the plain
     * EmResult wrapper with no typed data.
     */
    @GET("api/v1/resources/passenger/cancellation")
    Observable<EmResult> goLogOut();

    //乘客账户充值配置
    @GET("api/v1/resources/passenger/recharge/configure")
    Observable<RechargeConfig> rechargeConfigure();

    //获取联系方式
    @GET("api/v1/system/platform")
    Observable<EmResult2<PopularizeBean>> getContactWay();

    /*************************************** 订单类型start ***************************************/
    //进行中订单
    @GET("api/v1/order/passenger/running/allServiceOrders")
    Observable<EmResult2<List<QuanoraBaseOrder>>> getRunningOrders();

    //订单列表
    @GET("api/v1/order/appList")
    Observable<MyOrderResult> getOrders(@Query("page") Integer page,
                                        @Query("size") Integer size);

    //取消订单
    @GET("api/v1/order/cancel")
    Observable<MyOrderResult> getCancelOrders(@Query("page") Integer page,
                                              @Query("size") Integer size);

    /*************************************** 订单类型end ***************************************/


    /*************************************** 意见反馈start ***************************************/
    //意见反馈列表
    @GET("api/v1/order/feedback/appList")
    Observable<EmResult2<List<FeedBackItem>>> getFeedbackList(@Query("passengerId") long passengerId,
                                                              @Query("page") int page,
                                                              @Query("size") int size);

    //意见反馈详情
    @GET("api/v1/order/feedback/appDetail")
    Observable<EmResult2<FeedBackItem>> getFeedbackDetail(@Query("id") long id);
    /*************************************** 意见反馈end ***************************************/

    /**
     * 发票
     */
    @GET("api/v1/order/invoice_orders")
    Observable<InvoiceListResult> invoiceOrders(@Query("serviceType") String serviceType,
                                                @Query("page") Integer page,
                                                @Query("size") Integer size);

    // 乘客发票记录
    @GET("api/v1/finance/order/invoice/passenger")
    Observable<InvoiceRecordResult> invoiceRecord(@Query("page") Integer page,
                                                  @Query("size") Integer size);

    // 新增发票
    @FormUrlEncoded
    @POST("api/v1/finance/order/invoice")
    Observable<EmResult2<Object>> invoiceSave(@Field("invoiceRise") String invoiceRise,
                                              @Field("email") String email,
                                              @Field("invoiceType") int invoiceType,
                                              @Field("dutyParagraph") String dutyParagraph,
                                              @Field("orderIds") String orderIds,
                                              @Field("remark") String remark,
                                              @Field("passengerId") long passengerId,
                                              @Field("passengerRealName") String passengerRealName,
                                              @Field("passengerCardNo") String passengerCardNo,
                                              @Field("buyerPhone") String buyerPhone,
                                              @Field("buyerAddress") String buyerAddress,
                                              @Field("buyerBankAccount") String buyerBankAccount,
                                              @Field("buyerBankName") String buyerBankName
    );
    /**
     * 乘客-我的推广
     */
    //登记我的推广
    @FormUrlEncoded
    @POST("api/v1/resources/promote/apply")
    Observable<EmResult> promoteApply(@Field("realName") String realName,
                                      @Field("phone") String phone,
                                      @Field("type") int type);
    //推广登记详情
    @GET("api/v1/resources/promote/apply/details")
    Observable<EmResult2<PromoteDetail>> getPromoteApplyDetail(@Query("phone") String phone,
                                                               @Query("type") int type);
    //推广URL
    @GET("api/v1/resources/promoter")
    Observable<EmResult2<MyPopularizeUrlBean>> getPromoteUrl(@Query("phone") String phone);

    //结算记录
    @GET("api/v1/resources/promote/settlement/records")
    Observable<EmResult2<List<MyPopularizeRecordBean>>> getPromoteRecords(@Query("phone") String phone,
                                                                          @Query("type") int type);
    //申请结算
    @FormUrlEncoded
    @POST("api/v1/resources/promote/settlement/passengerApply")
    Observable<EmResult> promoteSettlementApply(@Field("settlementTotal") String settlementTotal,
                                                @Field("promoterAppId") long promoterAppId);
    //推广汇总
    @GET("api/v1/resources/promoter/passenger/summary")
    Observable<EmResult2<MyPopularizeSummaryBean>> loadSummary(@Query("phone") String phone);

    //推广乘客列表
    @GET("api/v1/resources/promoter/passenger/list")
    Observable<MyPopularizeListBean> getPromoteAppList(@Query("phone") String phone,
                                                       @Query("page") Integer page,
                                                       @Query("size") Integer size);

    //推广分润明细
    @GET("api/v1/order/order_fee/commissionDetailApp")
    Observable<EmResult2<List<MyPopularizeFeeDetailBean>>> getPromoteDetail(@Query("promoterPassengerId") long promoterPassengerId);

    //人脸识别,获取禁用状态
    @GET("api/v1/safe/face/config")
    Observable<FaceConfigResult> faceConfig();

    //人脸识别,人脸状态获取
    @GET("api/v1/safe/real/name")
    Observable<FaceAuthResult> faceState();
}
