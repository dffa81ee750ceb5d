/*
 * Binds a list of ShareOrder records to rows of item_my_share_order in a RecyclerView. Callers
 * hand it a list through setBaseOrders, which copies the entries and redraws. onBindViewHolder
 * then fills each row with departure, destination, booked time, a status label from getStatusName
 * and the passenger count. Row taps go to an optional ItemClickListener, which may be set before
 * or after the list.
 */
package com.dorralix.shareorder.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evterel.component.utils.TimeUtil;
import com.dorralix.shareorder.R;
import com.dorralix.shareorder.bean.ShareOrder;

import java.util.ArrayList;
import java.util.List;

public class MyShareOrderAdapter extends RecyclerView.Adapter<MyShareOrderAdapter.Holder> {

    private ItemClickListener itemClickListener;

    /**
     * The adapter owns this list: setBaseOrders copies into it rather than keeping the caller's
     * list, so later edits to that list do not reach the rows until it is passed in again.
     */
    private List<ShareOrder> list = new ArrayList<>();

    private Context context;

    public MyShareOrderAdapter(Context context) {
        this.context = context;
    }

    public void setBaseOrders(List<ShareOrder> baseOrders){
        // Clear then addAll replaces the old contents. notifyDataSetChanged is needed so the
        // RecyclerView rebinds every visible row.
        this.list.clear();
        this.list.addAll(baseOrders);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_my_share_order, viewGroup, false);
        Holder holder = new Holder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int i) {
        ShareOrder shareOrder = list.get(i);

        holder.tvStartAddr.setText(shareOrder.departure);
        holder.tvEndAddr.setText(shareOrder.destination);

        // bookDepartTime is held in seconds and TimeUtil takes milliseconds, so a value of 90
        // becomes 90000 before formatting.
        holder.tvTime.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm", shareOrder.bookDepartTime * 1000));

        // getStatusName returns null for codes outside the seven known ones, so the label is only
        // set when a name exists.
        if (!TextUtils.isEmpty(getStatusName(shareOrder.status))) {
            holder.tvStatus.setText(getStatusName(shareOrder.status));
        }

        holder.tvNum.setText("乘车人数：" + shareOrder.passengerNum + "人");


        // The listener field is read when the row is tapped, not when it is bound, so a listener
        // set after binding still receives taps.
        holder.itemView.setOnClickListener(view -> {
            if (itemClickListener != null) {
                itemClickListener.itemClick(view, shareOrder);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        LinearLayout root;
        TextView tvStartAddr;
        TextView tvStatus;
        TextView tvEndAddr;
        TextView tvNum;
        TextView tvTime;

        public Holder(@NonNull View itemView) {
            super(itemView);
            this.root = (LinearLayout) itemView.findViewById(R.id.root);
            this.tvStartAddr = (TextView) itemView.findViewById(R.id.tvStartAddr);
            this.tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);
            this.tvEndAddr = (TextView) itemView.findViewById(R.id.tvEndAddr);
            this.tvNum = (TextView) itemView.findViewById(R.id.tvNum);
            this.tvTime = (TextView) itemView.findViewById(R.id.tvTime);
        }
    }
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void itemClick(View view, ShareOrder shareOrder);
    }

    /**
     * Maps ShareOrder status codes to display labels. For example, 15 (SHARE_ORDER_ARRIVE) gives
     * the unpaid label, and any other int falls to default so the method returns null.
     */
    public String getStatusName(int type) {
        String typeName = null;
        switch (type) {
            case ShareOrder.SHARE_ORDER_CREATE:
                typeName = "已创建";
                break;
            case ShareOrder.SHARE_ORDER_ACCEPT:
                typeName = "已接受";
                break;
            case ShareOrder.SHARE_ORDER_DEPART:
                typeName = "已出发";
                break;
            case ShareOrder.SHARE_ORDER_ARRIVE:
                typeName = "未支付";
                break;
            case ShareOrder.SHARE_ORDER_PAY:
                typeName = "已支付";
                break;
            case ShareOrder.SHARE_ORDER_REFUSE:
                typeName = "已拒绝";
                break;
            case ShareOrder.SHARE_ORDER_CANCEL:
                typeName = "已取消";
                break;
            default:
                break;
        }
        return typeName;
    }
}
