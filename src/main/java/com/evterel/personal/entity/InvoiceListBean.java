/*
 * Represents one order row in the invoice list: id, paid amount, creation time and address list,
 * plus a mutable selection flag. GetStartSite and getEndSite pick the type 1 and type 3 addresses.
 * GroupTag implements Sticky by turning created into a month label, so rows from the same month in
 * different years get the same tag. Equality and hashing depend on id alone.
 */
package com.evterel.personal.entity;

import com.evterel.component.decoration.Sticky;
import com.evterel.component.utils.TimeUtil;

import java.util.List;

public class InvoiceListBean implements Sticky {

    public long id;               //订单id
    public double realPay;        //实际支付金额
    public long created;          //订单创建时间
    /**
     * Scanned by getStartSite and getEndSite, and may be null or empty.
     */
    public List<MyOrderAddressBean> orderAddressVos;  //订单起始位置集合

    /**
     * UI selection state. It is left out of equals and hashCode, so toggling it never changes a
     * row's identity in a set or map.
     */
    public boolean isSelect;

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    /**
     * Returns the first address with type 1. A null or empty list yields a fresh placeholder whose
     * address is 未知位置. A non-empty list with no type 1 entry yields null, so callers need to
     * handle both cases.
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
     * Same scan for type 3. For example, addresses of types [1, 3] return the second entry, while
     * [1] alone returns null.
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

    @Override
    public String groupTag() {
        // The month is found by substring search, so this depends on the formatted text holding
        // the month between two dashes. For example, text containing -07- gives 7月, and the checks
        // run in month order with the first match winning.
        String years = TimeUtil.YearMonHm(created);

        if (years.contains("-01-")) {
            return "1月";
        }
        if (years.contains("-02-")) {
            return "2月";
        }
        if (years.contains("-03-")) {
            return "3月";
        }
        if (years.contains("-04-")) {
            return "4月";
        }
        if (years.contains("-05-")) {
            return "5月";
        }
        if (years.contains("-06-")) {
            return "6月";
        }
        if (years.contains("-07-")) {
            return "7月";
        }
        if (years.contains("-08-")) {
            return "8月";
        }
        if (years.contains("-09-")) {
            return "9月";
        }
        if (years.contains("-10-")) {
            return "10月";
        }
        if (years.contains("-11-")) {
            return "11月";
        }
        if (years.contains("-12-")) {
            return "12月";
        }
        // Reached when none of -01- to -12- appears; every such row shares the empty tag.
        return "";
    }

    /**
     * Matches only an exact same class with the same id. Two beans with the same id but different
     * amounts or selection compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InvoiceListBean that = (InvoiceListBean) o;

        return id == that.id;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR-ing its high and low halves, as Long.hashCode
        // does, so equal ids give equal hashes as equals requires. For example, id 1 hashes to 1.
        return (int) (id ^ (id >>> 32));
    }
}
