/*
 * Binds ShareRoute records to rows of item_share_route, showing start and end address, departure
 * time, seats still free and the per-person fare. setBaseOrders swaps in the caller's list and
 * redraws. Taps on a row go to an optional ItemClickListener along with that row's route.
 */
package com.dorralix.shareorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evterel.component.utils.TimeUtil;
import com.dorralix.shareorder.R;
import com.dorralix.shareorder.bean.ShareRoute;

import java.util.ArrayList;
import java.util.List;

public class ShareOrderAdapter extends RecyclerView.Adapter<ShareOrderAdapter.Holder> {

    private ItemClickListener itemClickListener;

    /**
     * Starts as an empty list so getItemCount works before any data arrives. setBaseOrders
     * replaces the reference itself, so after that the adapter shares the caller's list.
     */
    private List<ShareRoute> list;

    private Context context;

    public ShareOrderAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<>();
    }

    public void setBaseOrders(List<ShareRoute> baseOrders){
        this.list = baseOrders;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_share_route, viewGroup, false);
        Holder holder = new Holder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int i) {

        ShareRoute shareRoute = list.get(i);

        holder.tvStartAddr.setText(shareRoute.startAddress);
        holder.tvEndAddr.setText(shareRoute.endAddress);

        // departTime is in seconds, and multiplying by 1000 gives the milliseconds that TimeUtil
        // formats.
        holder.tvTime.setText("发车时间：" + TimeUtil.getTime("yyyy-MM-dd HH:mm", shareRoute.departTime * 1000));

        // Free seats are total seats minus sold ones, so 4 seats with 1 sold shows 3.
        holder.tvMaxNum.setText("可载：" + (shareRoute.seats - shareRoute.saleSeats) + "人");
        // budgetFee is a double, so string concatenation prints it with a decimal, and a fee of 25
        // shows as 25.0.
        holder.tvPrice.setText("票价：" + shareRoute.budgetFee + "元/人");

        // Captures this row's route, and the listener is looked up only when the row is tapped.
        holder.itemView.setOnClickListener(view -> {
            if (itemClickListener != null) {
                itemClickListener.itemClick(view, shareRoute);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the row's views once per inflated layout so that binding does not search the view
     * tree again.
     */
    class Holder extends RecyclerView.ViewHolder {
        LinearLayout root;
        TextView tvStartAddr;
        TextView tvTime;
        TextView tvEndAddr;
        TextView tvMaxNum;
        TextView tvPrice;

        public Holder(@NonNull View itemView) {
            super(itemView);
            this.root = (LinearLayout) itemView.findViewById(R.id.root);
            this.tvStartAddr = (TextView) itemView.findViewById(R.id.tvStartAddr);
            this.tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            this.tvEndAddr = (TextView) itemView.findViewById(R.id.tvEndAddr);
            this.tvMaxNum = (TextView) itemView.findViewById(R.id.tvMaxNum);
            this.tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
        }
    }
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void itemClick(View view, ShareRoute shareRoute);
    }
}
