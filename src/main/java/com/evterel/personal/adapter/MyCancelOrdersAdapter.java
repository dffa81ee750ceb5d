/*
 * Shows a list of cancelled orders, one row per order, with a service label, a status, a time, a
 * start and end address and an amount. The caller passes orders through setList, and each bind
 * reads one order to fill a recycled holder's views. For most types the amount line is decided by
 * the refund check that runs last. Tapping a row of the "country" or "carpool" type opens a detail
 * screen with the order serialized as JSON and an isCancel flag set.
 */
package com.evterel.personal.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.widget.SwipeMenuLayout;
import com.evterel.personal.R;
import com.evterel.personal.entity.MyOrderBean;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MyCancelOrdersAdapter extends RecyclerView.Adapter<MyCancelOrdersAdapter.NotifityHolder> {

    private Context context;
    /**
     * Starts empty, so getItemCount returns 0 until setList is called. setList replaces the
     * reference without copying.
     */
    private List<MyOrderBean> list;

    public MyCancelOrdersAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself, so later edits to it show up only after another notify. A
     * full notifyDataSetChanged rebinds every visible row.
     */
    public void setList(List<MyOrderBean> list1) {
        list = list1;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public NotifityHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Passes the parent with attachToRoot false, so the row gets the RecyclerView's layout
        // params and the RecyclerView adds it itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_p_my_order_list, viewGroup,false);
        return new NotifityHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotifityHolder holder, int i) {
        MyOrderBean myOrderList = list.get(i);
        // Returns before touching any view, so a recycled holder keeps whatever an earlier
        // position showed.
        if (myOrderList == null){
            return;
        }
        // Copies orderId into id so the JSON sent on click carries the same value in both fields.
        myOrderList.id = myOrderList.orderId ;
        // an order without a service type matches none of the types below
        String strTypes = myOrderList.serviceType == null ? "" : myOrderList.serviceType;
        // Rows in this list can't be swiped open.
        holder.orderBusinessSml.setSwipeEnable(false);
        // Only the first row shows the spacer, which pads the top of the list.
        if(i == 0){
            holder.orderBusinessTypeSp.setVisibility(View.VISIBLE);
        }else{
            holder.orderBusinessTypeSp.setVisibility(View.GONE);
        }
        holder.orderTimeTv.setText(TimeUtil.YearMonHm(myOrderList.created));
        if (myOrderList.serviceType != null){
            // "已取消" (cancelled) is the default status. A "country" order with status 55 or a
            // "carpool" order with status 35 changes it to "已退款" (refunded). A null serviceType
            // leaves this text unset.
            holder.orderTypeTv.setText("已取消");
            // A non-null type not matched here sets no service label.
            if (myOrderList.serviceType.equals("special")){
               holder.orderBusinessTypeTv.setText("专车");

            }else if (myOrderList.serviceType.equals("cityline")){
                holder.orderBusinessTypeTv.setText("城际专线");
            }else if (myOrderList.serviceType.equals("taxi")){
                holder.orderBusinessTypeTv.setText("出租车");
            }else if (myOrderList.serviceType.equals("chartered")){
                holder.orderBusinessTypeTv.setText("定制包车");
            }else if (myOrderList.serviceType.equals("rental")){
                holder.orderBusinessTypeTv.setText("包车租车");
            }else if (myOrderList.serviceType.equals("country")){
                // Country orders show the booking time in place of the creation time.
                holder.orderTimeTv.setText(TimeUtil.YearMonHm(myOrderList.bookTime));
                if (myOrderList.status == 55){
                    holder.orderTypeTv.setText("已退款");
                }
                // TextUtils.equals accepts a null orderType and treats it as not "custom".
                if(TextUtils.equals(myOrderList.orderType,"custom")){
                    holder.orderBusinessTypeTv.setText("定制班车");
                }else{
                    holder.orderBusinessTypeTv.setText("客运班车");
                }
            }else if(myOrderList.serviceType.equals("carpool")){
                if(myOrderList.status == 35){
                    holder.orderTypeTv.setText("已退款");
                }
                holder.orderBusinessTypeTv.setText("定制拼车");
            }
        }else{
            holder.orderBusinessTypeTv.setText("");
        }



        // The null-safe strTypes lets an order with no type skip every branch.
        if(strTypes.equals("special") || strTypes.equals("taxi")){
           // Status 30 and above shows totalFee, so status 30 shows it and 29 hides the line.
           if(myOrderList.status >= 30){
               holder.orderMoneyTv.setVisibility(View.VISIBLE);
               if (myOrderList.orderFee != null){
                   holder.orderMoneyTv.setText("支付金额：" + myOrderList.orderFee.totalFee + "元");
               }else{
                   holder.orderMoneyTv.setText("支付金额：0元");
               }
           }else{
               holder.orderMoneyTv.setVisibility(View.INVISIBLE);
           }

        } else if(strTypes.equals("cityline") || strTypes.equals("carpool")){
            // These two types show budgetFee, not totalFee, and show it at any status.
            holder.orderMoneyTv.setVisibility(View.VISIBLE);
            if(myOrderList.orderFee != null){
                holder.orderMoneyTv.setText("支付金额："+myOrderList.orderFee.budgetFee + "元");
            }else{
                holder.orderMoneyTv.setText("支付金额：0元");
            }
        }else if(strTypes.equals("country")){
           if(myOrderList.orderFee != null){
               holder.orderMoneyTv.setText("支付金额："+ myOrderList.orderFee.budgetFee + "元");
            }else{
                holder.orderMoneyTv.setText("支付金额：0元");
            }
        }else if(strTypes.equals("chartered") || strTypes.equals("rental")){
            if(myOrderList.orderFee != null){
                holder.orderMoneyTv.setText("支付金额："+myOrderList.orderFee.budgetFee + "元");
            }else{
                holder.orderMoneyTv.setText("支付金额：0元");
            }
        }
        // This check runs after the fee branches and sets visibility again, so it decides what is
        // finally shown. For example, refundMoney 12.5 shows "退款金额：12.50元", and 0 hides the line
        // even when a fee was written to it.
        if(myOrderList.refundMoney > 0){
            DecimalFormat decimalFormat=new DecimalFormat("0.00");
            holder.orderMoneyTv.setText("退款金额："+decimalFormat.format(myOrderList.refundMoney) + "元");
            holder.orderMoneyTv.setVisibility(View.VISIBLE);
        }else{
            holder.orderMoneyTv.setVisibility(View.INVISIBLE);
        }
        holder.orderStartTv.setText(myOrderList.getStartSite().address);
        holder.orderEndTv.setText(myOrderList.getEndSite().address);
        // strTypes is captured when the row is bound. Types other than "country" and "carpool" do
        // nothing on click.
        holder.itemView.setOnClickListener(view -> {
            if(strTypes.equals("country")){
                // The whole order goes to the target screen as a Gson JSON string under
                // "busOrder". isCancel is true, so that screen can tell the order is cancelled.
                ARouter.getInstance().build("/dzbus/BusActivity").withString("busOrder", new Gson().toJson(myOrderList))
                        .withBoolean("isCancel", true)
                        .navigation();
            }else if(strTypes.equals("carpool")){
                ARouter.getInstance().build("/pinche/PincheActivity").withString("pincheOrder", new Gson().toJson(myOrderList))
                        .withBoolean("isCancel", true)
                        .navigation();
            }

        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up every view once at creation, so binding does no findViewById calls.
     */
    class NotifityHolder extends RecyclerView.ViewHolder {
        SwipeMenuLayout orderBusinessSml;
        Space orderBusinessTypeSp;
        TextView orderBusinessTypeTv;
        TextView orderTypeTv;
        TextView orderTimeTv;
        TextView orderStartTv;
        TextView orderEndTv;
        TextView orderMoneyTv;
        View rootView;
        public NotifityHolder(View view) {
            super(view);
            orderBusinessSml = view.findViewById(R.id.order_business_sml);
            orderBusinessTypeSp = view.findViewById(R.id.order_business_type_sp);
            orderBusinessTypeTv = view.findViewById(R.id.order_business_type_tv);
            orderTypeTv = view.findViewById(R.id.order_type_tv);
            orderTimeTv = view.findViewById(R.id.order_time_tv);
            orderStartTv = view.findViewById(R.id.order_start_tv);
            orderEndTv = view.findViewById(R.id.order_end_tv);
            orderMoneyTv = view.findViewById(R.id.order_money_tv);
            rootView = view;
        }
    }
}
