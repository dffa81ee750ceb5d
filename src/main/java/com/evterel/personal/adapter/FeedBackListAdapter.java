/*
 * Lists the user's feedback entries and opens FeedBackDetailActivity with the tapped entry's id.
 * setDataList replaces the list and redraws it. Each bind maps the entry's service type to a title
 * and fills in the content, order number and time. It also colours the status text and shows the
 * dot only when isRead equals 1. Only the first row gets a top margin, which separates the list
 * from the content above it.
 */
package com.evterel.personal.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evterel.component.utils.DensityUtil;
import com.evterel.component.utils.TimeUtil;
import com.evterel.personal.R;
import com.evterel.personal.activity.FeedBackDetailActivity;
import com.evterel.personal.entity.FeedBackItem;

import java.util.ArrayList;
import java.util.List;

public class FeedBackListAdapter extends RecyclerView.Adapter<FeedBackListAdapter.ViewHolder> {

    private List<FeedBackItem> dataList;
    private Context            context;

    public FeedBackListAdapter(Context context) {
        this.context = context;
        dataList = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_feed_back_list, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // The entry is looked up by the holder's current adapter position, and the click handler
        // captures that entry.
        FeedBackItem feedBackItem = dataList.get(viewHolder.getAdapterPosition());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FeedBackDetailActivity.class);
                intent.putExtra("id", feedBackItem.id);
                context.startActivity(intent);
            }
        });


        // Assumes itemFeedBackListLl is the row's root view, since only the root carries
        // RecyclerView.LayoutParams. The margin is set on every bind, so a reused holder moved
        // from row 0 loses its 10dp gap.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) viewHolder.itemFeedBackListLl.getLayoutParams();
        params.topMargin = DensityUtil.dp2px(context, i == 0 ? 10 : 0);

        viewHolder.itemFeedBackListLl.setLayoutParams(params);

        // Always hidden, whatever the service type.
        viewHolder.itemFeedBackListTvSpecial.setVisibility(View.GONE);
        // serviceType must not be null, because a switch on a null String throws. Any value not
        // listed falls to the unknown-type title.
        switch (feedBackItem.serviceType) {
            case "special":
                viewHolder.itemFeedBackListTvTitle.setText("专车");

                break;
            case "chartered":
                viewHolder.itemFeedBackListTvTitle.setText("定制包车");

                break;
            case "taxi":
                viewHolder.itemFeedBackListTvTitle.setText("出租车");

                break;
            case "carpool":
                viewHolder.itemFeedBackListTvTitle.setText("定制拼车");

                break;
            case "cityline":
                viewHolder.itemFeedBackListTvTitle.setText("城际专线");

                break;
            case "country":
                viewHolder.itemFeedBackListTvTitle.setText("客运班车");

                break;
            default:
                viewHolder.itemFeedBackListTvTitle.setText("未知类型");

                break;
        }

        viewHolder.itemFeedBackListTvContent.setText(feedBackItem.content);
        // created is in seconds and is multiplied into milliseconds before formatting.
        viewHolder.itemFeedBackListTvTime.setText(TimeUtil.getTime("yyyy年MM月dd日 HH:mm", feedBackItem.created * 1000L));
        viewHolder.itemFeedBackListTvOrderId.setText(feedBackItem.orderNo);
        // Status 1 shows the in-progress text in yellow. Every other value shows the handled text
        // in the description colour.
        viewHolder.itemFeedBackListTvStatus.setText(feedBackItem.status == 1 ? "处理中" : "已处理");
        viewHolder.itemFeedBackListTvStatus.setTextColor(ContextCompat.getColor(context, feedBackItem.status == 1 ? R.color.colorYellow : R.color.colorDesc));
        viewHolder.itemFeedBackListIvDot.setVisibility(feedBackItem.isRead == 1 ? View.VISIBLE : View.GONE);
    }

    public void setDataList(List<FeedBackItem> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView   itemFeedBackListTvSpecial;
        ImageView  itemFeedBackListIvArrow;
        ImageView  itemFeedBackListIvDot;
        LinearLayout itemFeedBackListLl;
        TextView   itemFeedBackListTvTime;
        TextView   itemFeedBackListTvTitle;
        TextView   itemFeedBackListTvStatus;
        TextView   itemFeedBackListTvOrderId;
        TextView   itemFeedBackListTvContent;

        public ViewHolder(View itemView) {
            super(itemView);
            itemFeedBackListTvSpecial = itemView.findViewById(R.id.itemFeedBackListTvSpecial);
            itemFeedBackListIvArrow = itemView.findViewById(R.id.itemFeedBackListIvArrow);
            itemFeedBackListIvDot = itemView.findViewById(R.id.itemFeedBackListIvDot);
            itemFeedBackListLl = itemView.findViewById(R.id.itemFeedBackListLl);
            itemFeedBackListTvTime = itemView.findViewById(R.id.itemFeedBackListTvTime);
            itemFeedBackListTvTitle = itemView.findViewById(R.id.itemFeedBackListTvTitle);
            itemFeedBackListTvStatus = itemView.findViewById(R.id.itemFeedBackListTvStatus);
            itemFeedBackListTvOrderId = itemView.findViewById(R.id.itemFeedBackListTvOrderId);
            itemFeedBackListTvContent = itemView.findViewById(R.id.itemFeedBackListTvContent);
        }
    }
}
