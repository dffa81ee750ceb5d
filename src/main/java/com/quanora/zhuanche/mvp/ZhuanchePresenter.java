/*
 * Presenter for the "special" ride-order screen: it turns view requests into network calls through
 * ZhuancheModel or ApiManager services and hands the results back to the view, whose RxManager
 * collects most subscriptions. An immediate order starts a Timer that calls queryOrder every 5 s.
 * Each poll keeps a local DymOrder record in step with the order status and, once a driver is
 * assigned, also fetches the driver's location. payOrder reads the payment response and either
 * shows a timeout dialog or hands off to a Lakala token, WeChat or Alipay, or reports success
 * directly. Alipay results come back from a worker thread through the shared handler, which
 * onDestory clears.
 */
package com.quanora.zhuanche.mvp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.evterel.common.CommonService;
import com.evterel.common.entity.CouonListBean;
import com.evterel.common.entity.DriverLoc;
import com.evterel.component.Config;
import com.evterel.component.activity.WebActivity;
import com.evterel.component.entity.DymOrder;
import com.evterel.component.entity.ZhuancheOrder;
import com.evterel.component.entity.QuanoraBaseOrder;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.ErrCode;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.HttpResultFunc3;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.result.EmResult2;
import com.evterel.component.result.PayResult;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.LogUtil;
import com.evterel.component.utils.RequestUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CommonDialog;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quanora.zhuanche.R;
import com.quanora.zhuanche.ZhuancheService;
import com.quanora.zhuanche.entity.BudgetBean;
import com.quanora.zhuanche.entity.BusinessResult;
import com.quanora.zhuanche.entity.ZhuancheConfig;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Registers itself as the geocode listener, so reverse-geocode results started by
 * getAddressByLatlng arrive in onRegeocodeSearched.
 */
public class ZhuanchePresenter implements ZhuancheContract.Presenter, GeocodeSearch.OnGeocodeSearchListener {

  private ZhuancheContract.View view;
  private Context context;
  private ZhuancheModel model;

  /**
   * Prompt from getRunningOrder asking whether to resume an unfinished order; kept so a later
   * result can dismiss it before showing a new one.
   */
  private AlertDialog dialog;

  /**
   * Latest getRunningOrder request; it is unsubscribed before being replaced, so that method has
   * only one lookup in flight.
   */
  private Subscription subscription;

  //逆地理编码
  private GeocodeSearch mGeocodeSearch;
  //规划
  RouteSearch routeSearch;

  /**
   * Polling timer and its task, created by queryOrderInTime and cleared by cancelQueryInTime.
   */
  private Timer timer;
  private TimerTask timerTask;

  public ZhuanchePresenter(Context context, ZhuancheContract.View view) {
    this.view = view;
    this.context = context;
    model = new ZhuancheModel(context);
  }

  @Override
  public void getAddressByLatlng(LatLng latLng) {
    // Builds a reverse-geocode query with a 200-metre search radius; the geocoder is created
    // lazily on the first call and then reused.
    LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
    RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
    if (mGeocodeSearch == null) {
      mGeocodeSearch = new GeocodeSearch(context);
      mGeocodeSearch.setOnGeocodeSearchListener(this);
    }
    mGeocodeSearch.getFromLocationAsyn(query);
  }

  @Override
  public void onDestory() {
    // Drops pending Alipay result messages so none reaches the view after teardown; the polling
    // timer is stopped separately through cancelQueryInTime.
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
    }
    handler = null;
  }

  @Override
  public void createOrder(long bookTime,
      Double budgetFee, long businessId, long companyId,
      long couponId, double couponFee, long modelId, long passengerId,
      String passengerName, String orderAddress, String passengerPhone, boolean prepayment,
      int time, double distance, int isTaxiNormal) {
    view.getRxManager().add(
        model.createOrder(bookTime, budgetFee, businessId, companyId, couponId, couponFee,
            modelId, passengerId, passengerName, orderAddress, passengerPhone, prepayment, time, distance,
            isTaxiNormal)
            .subscribe(new MySubscriber<>(context, true, false, new NoErrSubscriberListener<Long>() {
              @Override
              public void onNext(Long orderId) {
                RequestUtil.requestCityCount();

                // bookTime is in seconds and is scaled to milliseconds before comparing with the
                // clock. A bookTime of 0 gives 0 ms, which is in the past, so polling starts at
                // once; a future time counts as a reservation and only reports the new id.
                if (bookTime * 1000 > System.currentTimeMillis()) {
                  view.bookOrderCreatSuc(orderId);
                } else {
                  queryOrderInTime(orderId);
                }
              }
            }))
    );
  }

  @Override
  public void cancelOrder(ZhuancheOrder order) {
    // On success the view only gets a callback; stopping any polling is left to the caller.
    view.getRxManager().add(
        model.cancelOrder(order.orderId)
            .subscribe(new MySubscriber<>(context, true, true, new NoErrSubscriberListener<Object>() {
              @Override
              public void onNext(Object o) {
                view.onCancelOrderSuc();
              }
            }))
    );
  }

  @Override
  public void queryCompany(double lat, double lng, String cityCode, String adcode) {
  }

  @Override
  public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
    if (i == 1000) {
      RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();

      String title = "";

      // Takes the first POI closer than 100 m, in the order the geocoder returns them, as a short
      // place name.
      if (regeocodeAddress.getPois() != null && !regeocodeAddress.getPois().isEmpty()) {
        for (PoiItem poiItem : regeocodeAddress.getPois()) {
          if (poiItem.getDistance() < 100) { // 距离小于 100 米
            title = poiItem.getTitle();
            break;
          }
        }
      }

      String address = "";

      // With no nearby POI, the formatted address is used with the province and city names
      // removed, so "ProvinceCityDistrictStreet" becomes "DistrictStreet".
      if (TextUtils.isEmpty(title)) { // 标题为空,使用格式化地址
        address = regeocodeAddress.getFormatAddress();
        address = address.replace(regeocodeAddress.getProvince(), "");
        address = address.replace(regeocodeAddress.getCity(), "");
      } else {
        address = title;
      }

      // The full formatted address is passed separately, so the view gets both the short display
      // text and the complete address.
      String addr = regeocodeResult.getRegeocodeAddress().getFormatAddress();
      String cityCode = regeocodeResult.getRegeocodeAddress().getCityCode();
      String adCode = regeocodeResult.getRegeocodeAddress().getAdCode();

      view.getGeoAddress(address, addr, cityCode, adCode);
    }
  }

  @Override
  public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

  }

  /**
   * 发起路线规划搜索
   */
  @Override
  public void routePlanByRouteSearch(final LatLng startLatLng, final LatLng endLatLng) {
    // Does nothing if either endpoint is null. The search object and its listener are created
    // once; only the driving callback reacts, and it draws the path only for code 1000.
    if (startLatLng != null && endLatLng != null) {
      if (null == routeSearch) {
        routeSearch = new RouteSearch(context);
        routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {

          @Override
          public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
            if (errorCode == 1000) {
              view.showPath(result);
            }
          }

          @Override
          public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

          }

          @Override
          public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

          }

          @Override
          public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

          }
        });
      }

      LatLonPoint startLatlng = new LatLonPoint(startLatLng.latitude, startLatLng.longitude);
      LatLonPoint endLatlng = new LatLonPoint(endLatLng.latitude, endLatLng.longitude);

      RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startLatlng, endLatlng);
      // Driving query with mode 2, no waypoints, no avoid areas and an empty avoid-road name.
      RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo,
          2, null, null, "");
      routeSearch.calculateDriveRouteAsyn(query);//异步路径规划驾车模式查询
    }
  }

  @Override
  public void queryOrder(long orderId) {

    // Runs on the Timer thread every 5 s during polling, and can also be called directly.
    view.getRxManager()
        .add(
            model.getTaxiOrder(orderId)
                .subscribe(new MySubscriber<>(context, false, true, new HaveErrSubscriberListener<ZhuancheOrder>() {
                  @Override
                  public void onNext(ZhuancheOrder order) {
                    // Statuses below 30 keep or refresh a local DymOrder record of type "special".
                    // Statuses of 30 or more delete it, so a poll with status 10 saves the record
                    // and one with status 30 removes it.
                    if (order.status < 30) {
                      DymOrder dymOrder = DymOrder.findByIDType(order.orderId, "special");
                      if (dymOrder == null) {
                        dymOrder = new DymOrder();
                      }

                      dymOrder.orderId = order.orderId;
                      dymOrder.orderType = "special";
                      dymOrder.orderStatus = order.status;
                      dymOrder.driverId = order.driverId;

                      dymOrder.saveOrUpdate();
                    } else {
                      DymOrder dymOrder = DymOrder.findByIDType(order.orderId, "special");
                      if (dymOrder != null) {
                        dymOrder.delete();
                      }
                    }

                    // A driver id of 0 means none is assigned, so the location is fetched only
                    // after assignment; the original orderId is passed along for the view.
                    if (order.driverId != 0) {
                      getDriverLoc(order.driverId, order.serviceType, order.companyId, orderId);
                    }

                    view.showOrder(order);
                  }

                  @Override
                  public void onError(int code) {
                    // Only these two error codes count as "order gone": the local record is
                    // deleted and the view is told. Other errors are ignored, and polling goes on.
                    if (code == ErrCode.ORDER_IS_NULL_ERR.getCode() || code == ErrCode.QUERY_VALIDATE_ERR.getCode()) {
                      DymOrder dymOrder = DymOrder.findByIDType(orderId, "special");
                      if (dymOrder != null) {
                        dymOrder.delete();
                      }
                      //订单不存在
                      view.orderNotExist();
                    }
                  }
                }))
        );
  }

  @Override
  public void queryDriver(ZhuancheOrder order) {
    // The driver info returned is not used; the call only redisplays the order passed in after the
    // request succeeds.
    view.getRxManager().add(
        model.queryDriver(order.driverId)
            .subscribe(new MySubscriber<>(context, false, false, info -> {
              view.showOrder(order);
            }))
    );
  }

  @Override
  public void queryZcBusiness(long companyId) {
    view.getRxManager().add(
        model.queryZcBusiness(companyId)
            .subscribe(new MySubscriber<>(context, false, false, new NoErrSubscriberListener<BusinessResult>() {
              @Override
              public void onNext(BusinessResult businessResult) {
                // A null or empty business list shows a "service not yet available in this city"
                // toast instead of updating the view.
                if (businessResult.companyBusinessVos == null || businessResult.companyBusinessVos.size() == 0) {
                  ToastUtil.showMessage(context, "当前城市暂未开通业务");
                } else {
                  view.showZcBusType(businessResult.companyBusinessVos);
                }
              }
            }))
    );
  }

  @Override
  public void routePlanByRouteSearch(Double driveLat, Double driveLng) {

  }

  @Override
  public void queryPrice(Long businessId, Long companyId, Double distance, Long modelId, Long time, long couponId) {
    view.getRxManager().add(
        model.queryPrice(businessId, companyId, distance, modelId, time, couponId)
            .subscribe(new MySubscriber<>(context, false, false, new NoErrSubscriberListener<BudgetBean>() {
              @Override
              public void onNext(BudgetBean budgetBean) {
                view.showBudgetFee(budgetBean);
              }
            }))
    );
  }

  @Override
  public void queryStatus() {
    view.getRxManager().add(
        model.queryStatus()
            .subscribe(new MySubscriber<>(context, false, false, new NoErrSubscriberListener<String>() {
              @Override
              public void onNext(String s) {
                view.showStatus(s);
              }
            }))
    );
  }

  @Override
  public void payOrder(long orderId, String channel, boolean isPrePay, double price) {
    view.getRxManager().add(
        model.payOrder(orderId, channel, (isPrePay ? "PRE_PAY_MENT" : ""))
            .subscribe(new MySubscriber<>(context, true, false, new HaveErrSubscriberListener<Object>() {
              @Override
              public void onNext(Object o) {
                try {
                  // A null response becomes an empty object, so Gson produces "{}" and every opt
                  // lookup below returns its default.
                  if (o == null) o = new Object();

                  // Round-trips the untyped response through Gson so its fields can be read by
                  // name.
                  JSONObject jsonObject = new JSONObject(new Gson().toJson(o));

                  int errCode = jsonObject.optInt("code", 0);
                  int finishTime = jsonObject.optInt("data", 0);
                  if (errCode != 0 && errCode == ErrCode.BOOKORDER_TIMEOUT.getCode()) {
                    // A positive data value selects the "less than one minute before your booked
                    // time" text; otherwise the "booked time already passed" text is shown.
                    String content = finishTime > 0 ? "距离您用车时间不足1分钟，预约超时，请取消后重新下单" : "当前时间已超过您所设置的用车时间，预约超时，请取消后重新下单";
                    CommonDialog dialog = new CommonDialog(context, R.layout.dialog_bookorder_timeout) {
                      @Override
                      public void initData(View view) {
                        TextView tvTitle = view.findViewById(R.id.tv_title);
                        TextView tvContent = view.findViewById(R.id.tv_content);
                        TextView btnCancel = view.findViewById(R.id.btn_cancel);

                        tvTitle.setText("订单超时");
                        tvContent.setText(content);

                        btnCancel.setOnClickListener(v -> {
                          // Qualified with ZhuanchePresenter.this because the initData parameter
                          // named view hides the field.
                          ZhuanchePresenter.this.view.toCancelOrder();
                          dismiss();
                        });
                      }
                    };
                    // The dialog cannot be dismissed by back or outside touch, so its button,
                    // which asks the view to cancel the order, is the only way out.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                    // A timed-out booking skips all payment dispatch.
                    return;
                  }

                  String payType = jsonObject.optString("payType");
                  // A "lakala" payType takes priority over the channel, and the whole serialized
                  // response is passed on with the price.
                  if (TextUtils.equals(payType, "lakala")) {
                    view.payWithLakalaToken(channel, new Gson().toJson(o), price);
                  } else if (channel.equals("CHANNEL_APP_WECHAT")) {
                    // The WeChat branch needs the wx_ fields in the response; launchWeixin gives
                    // up if any is missing.
                    launchWeixin(jsonObject);
                  } else if (channel.equals("CHANNEL_APP_ALI")) {
                    String ali_app_url = jsonObject.optString("ali_app_url");
                    launchZfb(ali_app_url);
                  } else {
                    // Any other channel needs no third-party app, so the payment is reported
                    // successful straight away.
                    view.paySuc();
                  }

                } catch (JSONException e) {
                  e.printStackTrace();
                }
              }

              @Override
              public void onError(int errCode) {
                view.payFail();
              }
            }))
    );
  }

  /**
   * WebActivity reads the title from the "titleRes" extra and the page from "url".
   */
  public void toWebActivity(String title, String url) {
    Intent intent = new Intent(context, WebActivity.class);
    intent.putExtra("titleRes", title);
    intent.putExtra("url", url);
    context.startActivity(intent);
  }

  /**
   * Created with the presenter and bound to the looper of the thread that builds it. It receives
   * what == 0 messages from the Alipay thread; only resultStatus "9000" counts as success, and
   * returning true marks every message handled.
   */
  Handler handler = new Handler(msg -> {
    if (msg.what == 0) {
      PayResult payResult = new PayResult((String) msg.obj);

      if (payResult.resultStatus.equals("9000")) {
        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
        view.paySuc();
      } else {
        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
        view.payFail();
      }
    }

    return true;
  });

  /**
   * 启动微信
   *
   * @param data
   */
  private void launchWeixin(JSONObject data) {
    // Each field is read with getString, so a missing key throws JSONException, which is printed,
    // and no request is sent.
    try {
      PayReq req = new PayReq();

      req.appId = data.getString("wx_app_id");
      req.partnerId = data.getString("wx_mch_id");
      req.prepayId = data.getString("wx_pre_id");
      req.nonceStr = data.getString("wx_app_nonce");
      req.timeStamp = data.getString("wx_app_ts");
      req.packageValue = data.getString("wx_app_pkg");
      req.sign = data.getString("wx_app_sign");
      req.extData = "app data"; // optional

      LogUtil.e("wxPay", "正常调起支付");

      // The app id from the response is registered on every call before the pay request is sent.
      IWXAPI api = WXAPIFactory.createWXAPI(context, req.appId);
      api.registerApp(req.appId);
      api.sendReq(req);
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  /**
   * 启动支付宝
   *
   * @param url
   */
  private void launchZfb(String url) {

    final String orderInfo = url;   // 订单信息

    // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread, and its result is
    // posted back through the handler. The context must be an Activity for the cast.
    Runnable payRunnable = new Runnable() {

      @Override
      public void run() {
        PayTask alipay = new PayTask((Activity) context);
        String result = alipay.pay(orderInfo, true);

        Message msg = new Message();
        msg.what = 0;
        msg.obj = result;
        handler.sendMessage(msg);
      }
    };

    Thread payThread = new Thread(payRunnable);
    payThread.start();
  }


  /**
   * Search radius for nearby drivers, loaded from the server config; 0 means not loaded yet.
   */
  private double range = 0;

  @Override
  public void queryNearDriver(double latitude, double longitude) {
    // First call: fetch the range config, then call this method again once range is set. Calls
    // made before it loads each start their own fetch.
    if (range == 0) { // 没有范围
      Observable<ZhuancheConfig> observable1 = ApiManager.getInstance().createApi(Config.HOST, ZhuancheService.class)
          .getRangeConfig()
          .map(new HttpResultFunc2<>())
          .doOnNext(config -> {
            // A passengerDistance of 0 is turned into an error, so retryWhen fetches again.
            if (config.passengerDistance == 0) {
              throw new RuntimeException();
            }
          })
          .retryWhen(observable -> observable.flatMap((Func1<Throwable, Observable<?>>) throwable -> Observable.timer(5, TimeUnit.SECONDS)))
          .observeOn(AndroidSchedulers.mainThread())
          .subscribeOn(Schedulers.io());

      view.getRxManager().add(
          observable1.subscribe(new MySubscriber<>(context, false, false, new NoErrSubscriberListener<ZhuancheConfig>() {
            @Override
            public void onNext(ZhuancheConfig zhuancheConfig) {
              range = zhuancheConfig.passengerDistance;
              queryNearDriver(latitude, longitude);
            }
          }))
      );

    } else {
      // With range known, for example 3, the request becomes getNearDriver(lat, lng, 3, "special",
      // 100).
      Observable<List<com.evterel.common.entity.NearDriver>> observable = ApiManager.getInstance().createApi
          (Config.HOST, CommonService.class)
          .getNearDriver(latitude, longitude, range, "special", 100)
          .map(new HttpResultFunc2<>())
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread());

      view.getRxManager().add(
          observable.subscribe(new MySubscriber<>(context, false, false, driverList -> {
            if (driverList != null) {
              view.showNearDriver(driverList);
            }
          }))
      );
    }
  }

  /**
   * 轮询订单状态
   */
  @Override
  public void queryOrderInTime(long orderId) {
    // Stops any earlier poll, so one timer polls at a time.
    cancelQueryInTime(); // 启动查询前先停止上次轮询
    timer = new Timer();
    timerTask = new TimerTask() {
      @Override
      public void run() {
        queryOrder(orderId);
      }
    };
    // A delay of 0 runs the first query at once, then every 5000 ms on the Timer's background
    // thread.
    timer.schedule(timerTask, 0, 5000);
  }

  @Override
  public void cancelQueryInTime() {
    // Does nothing when no poll is active, so repeated calls have no effect.
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    if (timerTask != null) {
      timerTask.cancel();
      timerTask = null;
    }
  }

  @Override
  public void getDriverLoc(long driverId, String serviceTypeId, long companyId, long orderId) {
    view.getRxManager().add(
        model.getDriverLoc(driverId, serviceTypeId, companyId)
            .subscribe(new MySubscriber<>(context, false, false, new NoErrSubscriberListener<DriverLoc>() {
              @Override
              public void onNext(DriverLoc driverLoc) {
                // A null location is skipped; the orderId is echoed so the view knows which order
                // the position belongs to.
                if (driverLoc != null) {
                  view.showDriverLoc(orderId,
                      driverLoc.latitude, driverLoc.longitude, driverLoc.bearing, serviceTypeId);
                }
              }
            }))
    );
  }

  @Override
  public void getRunningOrder(long orderId, boolean finishOrder) {

    if (subscription != null) {
      subscription.unsubscribe();
    }
    subscription = model.getRunningOrder("special")
        .subscribe(new MySubscriber<>(context, false, false, zcOrderList -> {
          // With no running order, every local DymOrder of type "special" is deleted; records of
          // other types stay.
          if (zcOrderList == null || zcOrderList.size() == 0) { //没有订单
            List<DymOrder> tmpList = DymOrder.findAll();
            if (tmpList.size() != 0) {
              for (DymOrder order : tmpList) {
                if (order.orderType.equals("special")) {
                  order.delete();
                }
              }
            }
          } else {
            // Only the first running order is used, and the poll follows its id rather than the
            // orderId argument.
            QuanoraBaseOrder order1 = zcOrderList.get(0);

            if (dialog != null && dialog.isShowing()) {
              dialog.dismiss();
            }

            // With orderId 0 and finishOrder false, the user chooses between resuming (polling
            // order1) and the view's finishOrRestore. In every other case polling starts at once.
            if (orderId == 0) {
              if (!finishOrder) {
                dialog = new AlertDialog.Builder(context)
                    .setMessage("您还有订单未完成，是否继续行程?")
                    .setPositiveButton("确定", (dialog, which) -> queryOrderInTime(order1.id))
                    .setNegativeButton("取消", (dialog, which) -> view.finishOrRestore()).create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);

                dialog.show();
              } else {
                queryOrderInTime(order1.id);
              }
            } else {
              queryOrderInTime(order1.id);
            }
          }
        }));
    // Also registered with the view's RxManager so it is released with the other requests.
    view.getRxManager().add(subscription);
  }

  @Override
  public void queryCoupons() {
    // Asks for the first page of up to 100 "special" coupons for the current passenger;
    // HttpResultFunc3 filters the raw result.
    Observable<EmResult2<List<CouonListBean>>> observable = ApiManager.getInstance().createApi(Config.HOST,
        CommonService.class).couponList(EmUtil.getPasId(), 1, 100, "special", "special")
        .filter(new HttpResultFunc3<>())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());

    view.getRxManager().add(observable.subscribe(new MySubscriber<>(context, false, false
        , new NoErrSubscriberListener<EmResult2<List<CouonListBean>>>() {
      @Override
      public void onNext(EmResult2<List<CouonListBean>> listEmResult2) {

        // Counts only coupons with status 1; null or empty data reports 0.
        int couponSize = 0;
        if (listEmResult2.getData() != null && listEmResult2.getData().size() != 0) {
          for (CouonListBean bean : listEmResult2.getData()) {
            if (bean.status == 1) {
              couponSize++;
            }
          }
        }

        view.showCouponSize(couponSize);
      }
    })));

  }

  public void zcConfig() {
    Observable<ZhuancheConfig> observable = ApiManager.getInstance().createApi(Config.HOST
        , ZhuancheService.class).zcConfig()
        .map(new HttpResultFunc2<>())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io());

    view.getRxManager().add
        (observable.subscribe(new MySubscriber<>(context, false, false, config -> {
          view.showZcConfig(config);
        })));
  }

  public void assignAgain(long orderId) {
    // Asks the server to re-dispatch a "special" order; on success the view moves to its waiting
    // state.
    Observable<Object> observable = ApiManager.getInstance().createApi(Config.HOST, ZhuancheService.class)
        .assignAgain(orderId, "special")
        .map(new HttpResultFunc2<>())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io());
    view.getRxManager().add(observable.subscribe(new MySubscriber<>(context, true, true, o -> {
      view.waitScuccsed();
    })));
  }
}
