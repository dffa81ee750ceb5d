package com.evterel.personal.entity;

import com.evterel.personal.interfaces.IType;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An order row in the my-orders list, with view type 100001.
 */
public class MyOrderBean implements IType {
    public long id;               //订单id
    public String driverName;     //司机名字
    public String orderType;      //订单类型 1快车 2专车
    public String serviceType;    //服务产品类型 1快车 2专车
    public long orderId;          //订单编号
    public int status;            //订单状态 0未接单 1行程开始 2行程结束 5乘客取消 6司机取消 7系统取消 8改派 9乘客已付款 10待发布司机抢单

    public long bookTime;           //预约时间

    public long beginBookTimes;  //请求预约时间

    public int waitOrdersMinutes;  //改派后等待抢单时间

    public int isBookOrder;  //是否是预约单，1立即单，0预约单

    /**
     * Mapped from the JSON key "orderFeesVo".
     */
    @SerializedName("orderFeesVo")
    public OrderFee orderFee;   //订单费用字段  详情接口返回的订单详情通过此获取费用

    public long created;          //订单创建时间
    public List<MyOrderAddressBean> orderAddressVos;  //订单起始位置集合
    public double refundMoney;//退款字段 司机取消订单获取押金时 不为0

    /**
     * Returns the first type 1 address. A null or empty list gives a "未知位置" placeholder; with no
     * match it returns null.
     */
    public MyOrderAddressBean getStartSite() {
        MyOrderAddressBean start = null;

        if (orderAddressVos != null && orderAddressVos.size() != 0) {
            for (MyOrderAddressBean bean : orderAddressVos) {
                if (bean.type == 1) {
                    start = bean;
                    break;
                }
            }
        } else {
            start = new MyOrderAddressBean();
            start.address = "未知位置";
        }
        return start;
    }

    /**
     * Returns the first type 3 address, on the same rules as getStartSite.
     */
    public MyOrderAddressBean getEndSite() {
        MyOrderAddressBean end = null;

        if (orderAddressVos != null && orderAddressVos.size() != 0) {
            for (MyOrderAddressBean bean : orderAddressVos) {
                if (bean.type == 3) {
                    end = bean;
                    break;
                }
            }
        } else {
            end = new MyOrderAddressBean();
            end.address = "未知位置";
        }
        return end;
    }


    /**
     * Inner class, so each instance is tied to an enclosing MyOrderBean.
     */
    public class OrderFee {
        public double totalFee;
        public double budgetFee;
        public double realPay;
    }

    /**
     * Must differ from HEADER so the list can tell rows apart.
     */
    @Override
    public int getIType() {
        return CONTENT;
    }
}
