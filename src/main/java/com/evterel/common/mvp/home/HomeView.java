/*
 * Callbacks HomePresenter uses to push results into the home screen, plus getRxManager, which
 * supplies the container where most of the presenter's request subscriptions are registered.
 */
package com.evterel.common.mvp.home;

import com.evterel.common.entity.AdvInfo;
import com.evterel.common.entity.HomeInfo;
import com.evterel.common.entity.ZcBusiness;
import com.evterel.component.entity.PassengerInfoResult;
import com.evterel.component.rxmvp.RxManager;

import java.util.List;

public interface HomeView {

  void showFeedBack(int num);

  void setInfo(PassengerInfoResult info);

  void setBannerList(List<AdvInfo> list);

  void showNoZc();

  void showZcBusType(List<ZcBusiness> vos);

  /**
   * 展示消息数量
   *
   * @param msgNum
   */
  void showMsgNum(int msgNum);

  /**
   * The presenter adds most request subscriptions here, so their lifetime follows this manager.
   */
  RxManager getRxManager();

  void stopRefresh();

  void setHomeInfo(List<HomeInfo> homeInfoList);

  void setState(int state);

  void setRegion(boolean noServiceBiz);

  /**
   * 设置预约订单
   *
   * @param orderId
   */
  void bookOrderCreateSuc(Long orderId);

  void bookOrderCfeateFailed();

  void cancelOrder();
}
