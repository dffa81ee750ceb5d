/*
 * Shows refund details as key/value rows. Each RefundDetailListBean becomes one inflated row, with
 * its key as the title and its value as the subtitle. The list starts empty, so no rows appear
 * until setData supplies one. Each setData call replaces the list reference and rebinds every row.
 */
package com.evterel.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evterel.common.R;
import com.evterel.common.entity.RefundDetailListBean;

import java.util.ArrayList;
import java.util.List;

public class RefundDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Initialized so that getItemCount returns 0 before setData is called.
     */
    private List<RefundDetailListBean> dataList = new ArrayList<>();

    private Context context;

    public RefundDetailAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<RefundDetailListBean> data) {
        // The caller's list is kept by reference, not copied.
        this.dataList = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with the constructor context, not the parent's context.
        return new ViewHolder(LayoutInflater
                .from(context).inflate(R.layout.activity_refund_detail_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // There is only one view type, so every holder here is this adapter's ViewHolder.
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.activity_refund_detail_item_tv_subtitle.setText(dataList.get(position).getValue()
        );
        viewHolder.activity_refund_detail_item_tv_title.setText(dataList.get(position).getKey());
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView activity_refund_detail_item_tv_title, activity_refund_detail_item_tv_subtitle;

        public ViewHolder(View itemView) {
            super(itemView);
            activity_refund_detail_item_tv_title = (TextView) itemView.findViewById(R.id.activity_refund_detail_item_tv_title);
            activity_refund_detail_item_tv_subtitle = (TextView) itemView.findViewById(R.id.activity_refund_detail_item_tv_subtitle);
        }
    }
}
