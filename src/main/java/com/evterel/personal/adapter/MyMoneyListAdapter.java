/*
 * Shows a list of balance transactions, each labelled by its type code, with a signed, coloured
 * amount and a time. The caller fills the list with setList and may register an
 * OnItemClickListener. A tap on a row passes that entry's id and its bound position to the
 * listener.
 */
package com.evterel.personal.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evterel.component.utils.CommonUtil;
import com.evterel.component.utils.TimeUtil;
import com.evterel.personal.R;
import com.evterel.personal.entity.MoneyListBean;

import java.util.ArrayList;
import java.util.List;

public class MyMoneyListAdapter extends RecyclerView.Adapter<MyMoneyListAdapter.NotifityHolder> {

    private Context context;
    /**
     * Empty until setList is called. After that it holds the caller's own list, not a copy.
     */
    private List<MoneyListBean> list;
    private OnItemClickListener listener;

    public MyMoneyListAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    public void setList(List<MoneyListBean> list1) {
        list = list1;
        notifyDataSetChanged();
    }

    /**
     * The click lambda reads this field when the tap happens, so a listener set after binding
     * still receives taps.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public NotifityHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.money_list_item, viewGroup,false);
        return new NotifityHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotifityHolder holder, int i) {

        MoneyListBean banks = list.get(i);

        // Maps each known type code to a label, such as a back-office, Alipay or WeChat top-up, a
        // payment channel, a refund, a settlement deduction or a commission. Any code not listed
        // shows "未知方式" (unknown method).
        if (banks.type.equals("ADMIN_PASSENGER_RECHARGE")){
            holder.itemMoneyListTypes.setText("后台充值");
        }else if(banks.type.equals("ALIPAY_PASSENGER_RECHARGE")){
            holder.itemMoneyListTypes.setText("支付宝充值");
        }else if(banks.type.equals("WECHAT_PASSENGER_RECHARGE")){
            holder.itemMoneyListTypes.setText("微信充值");
        }else if(banks.type.equals("CHANNEL_APP_ALI")){
            holder.itemMoneyListTypes.setText("支付宝支付");
        }else if(banks.type.equals("CHANNEL_APP_WECHAT") || banks.type.equals("CHANNEL_PUBLIC_WECHAT") || banks.type.equals("CHANNEL_APPLET_WECHAT")){
            holder.itemMoneyListTypes.setText("微信支付");
        }else if(banks.type.equals("PAY_PASSENGER_BALANCE")){
            holder.itemMoneyListTypes.setText("余额支付");
        }else if(banks.type.equals("PASSENGER_ORDER_REFUND")){
            holder.itemMoneyListTypes.setText("订单退款");
        }else if(banks.type.equals("SETTLEMENT_APPLY")) {
            holder.itemMoneyListTypes.setText("结算扣款");
        }else if(banks.type.equals("PAY_PASSENGER_COMMISSION")) {
            holder.itemMoneyListTypes.setText("返佣佣金");
        }else{
            holder.itemMoneyListTypes.setText("未知方式");
        }
        // Zero counts as income: a cost of 0 shows "+" and the green colour. A negative cost gets
        // no "+" and is shown in black.
        if (banks.cost >= 0){
            holder.itemMoneyListMoney.setText("+" + CommonUtil.d2s(banks.cost, "0.00"));
            holder.itemMoneyListMoney.setTextColor(Color.parseColor("#079a55"));
        }else{
            holder.itemMoneyListMoney.setText(CommonUtil.d2s(banks.cost, "0.00"));
            holder.itemMoneyListMoney.setTextColor(Color.parseColor("#000000"));
        }

        // A time of 0 clears the text.
        if (banks.time != 0){
            holder.itemMoneyListTime.setText(TimeUtil.YearMonHm(banks.time));
        }else{
            holder.itemMoneyListTime.setText("");
        }

        // The tap area is the rl_root view, not the whole itemView.
        holder.rootView.setOnClickListener(view -> {
            if (listener != null){
                // i is the position when the row was bound. A later setList triggers a full
                // rebind, which refreshes it.
                listener.onClick(banks.id, i);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class NotifityHolder extends RecyclerView.ViewHolder {
        TextView itemMoneyListTypes;
        TextView itemMoneyListMoney;
        TextView itemMoneyListTime;
        View rootView;
        public NotifityHolder(View view) {
            super(view);
            itemMoneyListTypes = view.findViewById(R.id.item_money_list_types);
            itemMoneyListMoney = view.findViewById(R.id.item_money_list_money);
            itemMoneyListTime = view.findViewById(R.id.item_money_list_time);
            rootView = view.findViewById(R.id.rl_root);
        }
    }

    /**
     * Receives the tapped entry's id and its adapter position.
     */
    public interface OnItemClickListener {
        void onClick(long id,int position);
    }

}
