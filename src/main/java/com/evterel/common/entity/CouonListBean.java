package com.evterel.common.entity;

import com.evterel.component.result.EmResult;

/**
 * A single coupon record; getting it through EmResult lets it be used as a response.
 */
public class CouonListBean extends EmResult {



    /**
     * id
     */
    public long id;

    /**
     * 活动类型 （1
     * ：注册发放 2：活动领取
     * 3：购买返券 4：荐客优惠券池 5：请假补券 6：班次取消 7：萌新优惠券 8：后台导入 9：转车改签）
     */
    public String activityType;

    //平台id
    public String appKey;

    //活动注册id
    public long activityRegisterId;

    /**
     * Protected and without accessors, so only subclasses or code in this package can read it.
     */
    protected long expireDate;

    //乘客编号
    public long passengerId;
    public double deductible;

    //乘客名称
    public String receivePassengerName;

    //优惠券id
    public long couponRuleId;


    //优惠券类型（0：无门槛 1：满减券 2：折扣券）
    public int couponType;

    //领取途径
    public String receiveMethod;

    //优惠券名称
    public String name;

    /**
     * Amount taken off by a voucher; which of these amount fields is used probably depends on
     * couponType.
     */
    public double couponTypeVoucherSubtractionMoney;

    //标识
    protected long version;

    //状态
    public int status;

    //优惠券码
    public String couponCode;

    public long created;

    /**
     * Used together with couponType 2, the discount coupon.
     */
    public double discount;

    //领取时间
    public long receiveTime;
    public long updated;

    //优惠券密码
    public String couponPassword;

    //有效期
    public long termOfValidity;

    //服务类型
    public String serviceType;

    public double couponTypeVoucherTopMoney;

}
