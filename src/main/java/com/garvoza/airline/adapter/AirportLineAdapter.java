/*
 * Binds a list of airline routes to rows that show start and end station names. Tapping a row
 * opens the schedule screen for that route, dated today. setList replaces the backing list and
 * redraws every row. The list starts empty, so getItemCount is zero until data arrives.
 */
package com.garvoza.airline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evterel.common.entity.AirLine;
import com.evterel.component.utils.TimeUtil;
import com.garvoza.airline.R;

import java.util.ArrayList;
import java.util.List;

public class AirportLineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference and replaced whole by setList. Null must never be passed in, because
     * getItemCount calls size on it.
     */
    private List<AirLine> list;
    private Context context;

    public AirportLineAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    /**
     * Not copied: later changes the caller makes to the list show up only after another notify.
     */
    public void setList(List<AirLine> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.main_item, parent, false));

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast always holds because onCreateViewHolder creates nothing but ContentViewHolder.
        ContentViewHolder holder1 = (ContentViewHolder) holder;
        AirLine line = list.get(position);

        // A null station name clears the text left over from the recycled view.
        if (line.startStation != null) {
            holder1.mainItemTvStart.setText(line.startStation);
        } else {
            holder1.mainItemTvStart.setText(null);
        }

        if (line.endStation != null) {
            holder1.mainItemTvEnd.setText(line.endStation);
        } else {
            holder1.mainItemTvEnd.setText(null);
        }

        // The lambda captures this row's line, so rebinding a recycled view replaces the listener
        // with one for the new item.
        holder1.itemView.setOnClickListener(v -> {

            // Passes the station objects, not their names, to the schedule screen. The day is the
            // current time formatted as a two-digit month and day, so the query always targets the
            // day of the tap.
            ARouter.getInstance().build("/pinche/BanciInfoActivity")
                    .withSerializable("startStation", line.startStationVo)
                    .withSerializable("endStation", line.endStationVo)
                    .withString("day", TimeUtil.getTime("MM月dd日", System.currentTimeMillis())).navigation();
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {

        TextView mainItemTvStart;
        TextView mainItemTvEnd;

        public ContentViewHolder(View itemView) {
            super(itemView);
            mainItemTvStart = itemView.findViewById(R.id.main_item_tv_start);
            mainItemTvEnd = itemView.findViewById(R.id.main_item_tv_end);
        }
    }
}
