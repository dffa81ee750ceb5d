package com.evterel.component.entity;

import java.io.Serializable;

/**
 * Serializable so that it can be passed between screens whole.
 */
public class RecordResource implements Serializable {
  public long id;

  //资源类型（固定字段）：1.红包 2.精致
  public int resourcesType;

  //供应商资源名称
  public String resourcesName;

  //活动优惠描述
  public String activityTips;

  //活动描述
  public String discount;

  //优惠额度
  public String deductible;

//  1:发送站内消息  2:发送优惠券 3:发送汾车优惠券  4:发送短信 5:东风 6:首汽(达达)（用于跳转按钮）
  public int activityType;
}
