/*
 * Loads home-screen data from the server through CommonService and hands each result to a
 * HomeView. Each request runs on the io scheduler, delivers on the Android main thread, and is
 * usually registered with the view's RxManager. Some results are also written to the XApp
 * preferences for later reads. Ad popups and reward dialogs share one queue and are shown one at a
 * time. Three boolean flags make token refresh, MQTT polling and the ad popup happen at most once
 * per presenter.
 */
package com.evterel.common.mvp.home;

import android.content.Context;
import android.content.DialogInterface;

import androidx.core.view.ViewCompat;

import com.evterel.common.CommonService;
import com.evterel.common.entity.AdvInfo;
import com.evterel.common.entity.BusinessResult;
import com.evterel.common.entity.HomeInfo;
import com.evterel.common.entity.NoticeNumberResult;
import com.evterel.common.entity.PayType;
import com.evterel.common.widget.HomeDialog;
import com.evterel.common.widget.RewardDialog;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.MqttConfig;
import com.evterel.component.entity.RecordResource;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.push.MqttManager;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.MacUtils;
import com.evterel.component.utils.MobileInfoUtil;
import com.evterel.component.widget.CommonDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HomePresenter {

  /**
   * Set once the ad popup has been queued, so later loadAdvInfo calls refresh the banner but never
   * queue the popup again.
   */
  private boolean isFirst;
  /**
   * Only becomes true after a refresh succeeds, so a failed refresh leaves later calls free to try
   * again.
   */
  private boolean isFirstLoadToken;
  /**
   * Set before the request is sent, so a second call made while the first is still pending also
   * returns early.
   */
  private boolean isStartMqtt;

  private Context context;
  private HomeView view;
  private DialogInterface.OnDismissListener onDismissListener;
  private HomeDialog homeDialog;
  /**
   * Pending dialogs in arrival order; index 0 is the next one findDialogToShow shows, and entries
   * leave only through removeCurrentDialog.
   */
  private List<CommonDialog> dialogList;
  /**
   * View id of the dialog most recently shown from the queue; removeCurrentDialog removes entries
   * by this id.
   */
  private long currentShowId;
  /**
   * -1 means the value has not been loaded yet; any stored server value stops getSexConfig from
   * asking again.
   */
  private int currentStatus = -1;
  /**
   * Last MQTT settings applied; each poll is compared with it so the client reconnects only when
   * the settings change.
   */
  private MqttConfig mqttConfig = null;

  public HomePresenter(Context context, HomeView view, DialogInterface.OnDismissListener onDismissListener) {
    this.context = context;
    this.view = view;
    this.onDismissListener = onDismissListener;
    dialogList = new ArrayList<>();
  }

  /**
   * 获取乘客信息
   */
  public void getUserInfo() {
    Long userId = EmUtil.getPasId();
    view.getRxManager().add(ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
        .getPassengerInfo(userId)
        .map(new HttpResultFunc2<>())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new MySubscriber<>(context, false, false, passengerInfoResult -> {
          // The passenger info is cached as JSON under "userInfo" before the view sees it.
          XApp.getEditor().putString("userInfo", new Gson().toJson(passengerInfoResult)).apply();
          view.setInfo(passengerInfoResult);
        })));
  }

  /**
   * 刷新token
   */
  public void refreshToken() {
    if (isFirstLoadToken) {
      return;
    }
    view.getRxManager().add(
        ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
            .refreshToken(XApp.getMyPreferences().getString("sp_token", ""), EmUtil.getCompanyId())
            .map(new HttpResultFunc2<>())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new MySubscriber<>(context, false, false, newToken -> {
              XApp.getEditor().putString("sp_token", newToken.token).apply();
              isFirstLoadToken = true;
            })));
  }

  public void getFeedbackCount() {
    Long userId = EmUtil.getPasId();
    view.getRxManager().add(ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
        .getFeedbackCount(userId)
        .map(new HttpResultFunc2<>())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new MySubscriber<>(context, false, false, new NoErrSubscriberListener<Integer>() {
          @Override
          public void onNext(Integer integer) {
            view.showFeedBack(integer);
          }
        })));
  }

  public void unreadMsgNum() {

    // There is no HttpResultFunc2 step here, so the whole NoticeNumberResult arrives and only its
    // data field is shown.
    view.getRxManager().add(ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
        .unreadMsgNum()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new MySubscriber<NoticeNumberResult>(context, false, true, new NoErrSubscriberListener<NoticeNumberResult>() {
          @Override
          public void onNext(NoticeNumberResult noticeNumberResult) {
            view.showMsgNum(noticeNumberResult.data);
          }
        })));
  }

  /**
   * 获取mqtt配置信息
   */
  public void getMqttConfig() {
    if (isStartMqtt) {
      return;
    }
    isStartMqtt = true;
    view.getRxManager().add(ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
        .getConfig()
        .map(new HttpResultFunc2<>())
        .retryWhen(observable -> observable.flatMap(
            throwable -> Observable.timer(30, TimeUnit.SECONDS)))
        .repeatWhen(observable -> observable.flatMap(
            aVoid -> Observable.timer(30, TimeUnit.SECONDS)))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new MySubscriber<>(context, false, false, new NoErrSubscriberListener<MqttConfig>() {
          @Override
          public void onNext(MqttConfig mqttConfig) {
            // The topic is refreshed on every poll, while the connection fields change only when
            // the whole config differs.
            Config.MQTT_TOPIC = mqttConfig.topic;
            // On the first poll the stored config is null, and under the equals contract that
            // comparison is false, so the first config always connects.
            if (!mqttConfig.equals(HomePresenter.this.mqttConfig)) {
              HomePresenter.this.mqttConfig = mqttConfig;
              Config.MQTT_USER_NAME = mqttConfig.userName;
              Config.MQTT_PSW = mqttConfig.password;
              Config.MQTT_HOST = mqttConfig.broker;
              Config.PORT_TCP = mqttConfig.portTcp;
              MqttManager.getInstance().creatConnect();
            }
          }
        })));
  }

  public void getSexConfig() {
    // The request is sent only while the status is unknown; calls made before the first reply
    // arrives each send their own request.
    if (currentStatus == -1) {
      ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
          .getSexInfo()
          .map(new HttpResultFunc2<>())
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new MySubscriber<>(context, false, false, new NoErrSubscriberListener<Integer>() {
            @Override
            public void onNext(Integer integer) {
              currentStatus = integer;
              view.setState(currentStatus);
            }
          }));
    }
  }

  /**
   * 弹窗加载广告资讯
   */
  public void loadAdvInfo() {

    Observable observable = ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
        .getAdvInfo()
        .map(new HttpResultFunc2<>())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io());

    view.getRxManager().add(observable.subscribe(new MySubscriber<List<AdvInfo>>(context, false, false, list -> {

      // showList feeds the banner and popList feeds the one-time popup dialog.
      List<AdvInfo> showList = new ArrayList<>();
      List<AdvInfo> popList = new ArrayList<>();

      // An empty or null reply produces a single placeholder banner entry marked "local_image",
      // sorted first, and no popup.
      if (list == null || list.size() == 0) {
        AdvInfo advInfo = new AdvInfo();
        advInfo.advertisementImg = "local_image";
        advInfo.urlAddress = "";
        advInfo.sort = 1;
        showList.add(advInfo);
      } else {
        for (AdvInfo advInfo : list) {

          // displayPosition 1 goes only to the banner, 2 only to the popup, and 3 to both. For
          // example, ads with positions 1, 3 and 2 give a banner of two and a popup of two. Any
          // other value is dropped.
          if (advInfo.displayPosition == 1 || advInfo.displayPosition == 3) {
            showList.add(advInfo);
          }

          if (advInfo.displayPosition == 2 || advInfo.displayPosition == 3) {
            popList.add(advInfo);
          }
        }
        // The order comes from AdvInfo's own compareTo, which Collections.sort requires it to
        // have.
        Collections.sort(showList);
        Collections.sort(popList);
      }

      if (popList.size() > 0 && !isFirst) {
        isFirst = true;
        createDialog(popList);
      }

      view.setBannerList(showList);
    })));
  }

  private void createDialog(List<AdvInfo> list) {
    // A fresh view id is the key removeCurrentDialog uses to drop this dialog from the queue
    // later.
    homeDialog = new HomeDialog(context);

    homeDialog.setInfoList(list);
    homeDialog.setId(ViewCompat.generateViewId());
    homeDialog.setCanceledOnTouchOutside(false);
    homeDialog.setOnDismissListener(onDismissListener);

    dialogList.add(homeDialog);
    // The dialog appears at once only if no queued dialog is already showing; otherwise it waits
    // its turn.
    findDialogToShow();
  }

  /**
   * Returns the last popup created, or null if no popup has been queued yet.
   */
  public HomeDialog getHomeDialog() {
    return homeDialog;
  }

  //加载优惠券信息
  public void loadCouponList() {

    view.getRxManager().add(ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
        .getNewCoupons()
        .map(new HttpResultFunc2<>())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new MySubscriber<>(context, false, false, new NoErrSubscriberListener<List<RecordResource>>() {
          @Override
          public void onNext(List<RecordResource> list) {
            // showDialog splits the coupons into one dialog for each activityType.
            showDialog(list);
          }
        })));
  }

  /**
   * 加载首页信息
   */
  public void loadHomeInfo() {
    Observable observable = ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
        .getHomeInfo()
        .map(new HttpResultFunc2<>())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());

    view.getRxManager().add(observable.subscribe(new MySubscriber<List<HomeInfo>>(context,
        false, false, new HaveErrSubscriberListener<List<HomeInfo>>() {
      @Override
      public void onNext(List<HomeInfo> homeInfoList) {
        // The list is cached as JSON; the error path caches an empty list, so the cache never
        // keeps data from an earlier load after a failure.
        XApp.getEditor().putString("homeList", new Gson().toJson(homeInfoList)).apply();
        view.stopRefresh();
        view.setHomeInfo(homeInfoList);
      }

      @Override
      public void onError(int errCode) {
        XApp.getEditor().putString("homeList", new Gson().toJson(new ArrayList<>())).apply();
        view.setHomeInfo(new ArrayList<>());
        view.stopRefresh();
      }
    })));
  }

  public void queryZcBusiness(long fleetId) {
    Observable observable = ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
        .getBusiness(fleetId)
        .map(new HttpResultFunc2<>())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());

    view.getRxManager().add(observable.subscribe(new MySubscriber<BusinessResult>(context,
        true, false, new NoErrSubscriberListener<BusinessResult>() {
      @Override
      public void onNext(BusinessResult businessResult) {

        // A null or empty business list takes the same path: the view is told there is nothing to
        // offer.
        if (businessResult.companyBusinessVos == null || businessResult.companyBusinessVos.size() == 0) {
          view.showNoZc();
        } else {
          view.showZcBusType(businessResult.companyBusinessVos);
        }
      }
    })));
  }

  /**
   * 获取支付方式
   */
  public void getPayType() {
    Observable observable = ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
        .getPayType()
        .map(new HttpResultFunc2<>())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io());

    view.getRxManager().add(observable.subscribe(new MySubscriber<PayType>(context, false, false, type -> {
      // Each pay method's availability is saved as a preference flag; the view is not called.
      XApp.getEditor()
          .putBoolean("SP_PAY_ZFB", type.aliPay)
          .putBoolean("SP_PAY_WX", type.weChat)
          .putBoolean("SP_PAY_BALANCE", type.balance)
          .apply();
    })));
  }

  /**
   * 预约叫车，附带设备信息和最后定位
   */
  public void createOrder(long bookTime, Double budgetFee, long businessId,
                          long companyId, long couponId, double couponFee,
                          long modelId, long passengerId, String passengerName,
                          String orderAddress, String passengerPhone, boolean prepayment,
                          int time, double distance, int isTaxiNormal) {

    // Device identifiers and the last known location are read when the order is created and sent
    // with it.
    String uMac = MacUtils.getMobileMAC(context);
    String uImei = MobileInfoUtil.getIMEI(context);
    String uImsi = MobileInfoUtil.getIMSI(context);
    String locAddress = EmUtil.getLastLoc().address;
    double locLng = EmUtil.getLastLoc().longitude;
    double locLat = EmUtil.getLastLoc().latitude;
    Observable observable = ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
        .createTaxiOrder(bookTime, budgetFee, businessId, "passenger",
            companyId, couponId, couponFee, modelId, passengerId,
            passengerName, orderAddress, "special", passengerPhone, uMac,
            uImei, uImsi, locAddress, locLng, locLat, prepayment,
            time, distance, isTaxiNormal)
        .map(new HttpResultFunc2<>())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());

    view.getRxManager().add(observable.subscribe(new MySubscriber<Long>(context, true, false,
        new HaveErrSubscriberListener<Long>() {
          @Override
          public void onNext(Long orderId) {
            view.bookOrderCreateSuc(orderId);
          }

          @Override
          public void onError(int errCode) {
            // Any error code is reported to the view as one generic failure.
            view.bookOrderCfeateFailed();
          }
        }
    )));
  }

  /**
   * 取消叫车订单
   */
  public void cancelOrder(Long orderId) {
    Observable observable = ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
        .cancelOrder(orderId, "摇一摇取消用车")
        .map(new HttpResultFunc2<>())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());

    view.getRxManager().add(observable.subscribe(new MySubscriber<Object>(context, true, false,
        new NoErrSubscriberListener<Object>() {
          @Override
          public void onNext(Object o) {
            view.cancelOrder();
          }
        }
    )));
  }

  public int getDialogListSize() {
    return dialogList.size();
  }

  /**
   * Removes every queued dialog whose id matches the one last shown, then lets the next one show.
   * It does not dismiss the dialog itself. An empty queue makes this a no-op.
   */
  public void removeCurrentDialog() {
    if (dialogList.size() > 0) {
      for (Iterator<CommonDialog> it = dialogList.iterator(); it.hasNext(); ) {
        CommonDialog dialog = it.next();
        if (dialog.getId() == currentShowId) {
          it.remove();
        }
      }
      findDialogToShow();
    }
  }

  /**
   * If any queued dialog is already showing, nothing happens; this keeps at most one queued dialog
   * on screen.
   */
  private void findDialogToShow() {
    for (CommonDialog commonDialog : dialogList) {
      if (commonDialog.isShowing()) {
        return;
      }
    }

    if (dialogList.size() > 0) {
      // The head's id is remembered before it is shown so removeCurrentDialog can find it.
      currentShowId = dialogList.get(0).getId();
      dialogList.get(0).show();
    }
  }

  /**
   * A null resource is ignored; otherwise it is wrapped in a one-item list.
   */
  public void showDialog(RecordResource recordResource) {
    if (recordResource != null) {
      List<RecordResource> list = new ArrayList<>();
      list.add(recordResource);
      this.showDialog(list);
    }
  }

  /**
   * Groups resources by the activityType of the first element, queues one RewardDialog per group,
   * removes that group from the list and recurses on the rest. For example, types A, B, A give one
   * dialog with the two A items, then one with the B item. The list passed in is changed, so it
   * must be mutable. A null first element stops the recursion.
   */
  public void showDialog(List<RecordResource> list) {
    if (list.size() > 0 && list.get(0) != null) {
      int type = list.get(0).activityType;

      List<RecordResource> newList = new ArrayList<>();
      for (RecordResource r : list) {
        if (r.activityType == type) {
          newList.add(r);
        }
      }
      if (newList.size() > 0) {
        RewardDialog rewardDialog = new RewardDialog(context);
        rewardDialog.setId(ViewCompat.generateViewId());
        rewardDialog.setData(newList);
        rewardDialog.setOnDismissListener(onDismissListener);
        dialogList.add(rewardDialog);
        findDialogToShow();
      }
      list.removeAll(newList);
      showDialog(list);
    }
  }
}
