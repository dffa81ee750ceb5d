/*
 * Shows station rows from StationNameBean, each with a name and a detail line. setList swaps in
 * the caller's list and redraws every row. The adapter starts with an empty list, so it shows no
 * rows before the first call.
 */
package com.garvoza.dzbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvoza.dzbus.R;
import com.garvoza.dzbus.entity.StationNameBean;

import java.util.ArrayList;
import java.util.List;

public class ChooseStationAdapter extends RecyclerView.Adapter<ChooseStationAdapter.ViewHolder> {
    private Context context;
    private List<StationNameBean> list;

    public ChooseStationAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    /**
     * Keeps the list by reference and rebinds every row at once, with no per-item change events.
     */
    public void setList(List<StationNameBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.choose_start_or_end_address_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StationNameBean stationNameBean = list.get(position);
        // Null fields clear the text, so a recycled row never shows the previous row's text.
        if (stationNameBean.name != null) {
            holder.tv_station_name.setText(stationNameBean.name);
        } else {
            holder.tv_station_name.setText("");
        }
        if (stationNameBean.nameDetail != null) {
            holder.tv_station_name_detail.setText(stationNameBean.nameDetail);
        } else {
            holder.tv_station_name_detail.setText("");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_station_name;
        TextView tv_station_name_detail;

        /**
         * Both labels are looked up once per holder, so each bind reuses them while rows are
         * recycled.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            tv_station_name = itemView.findViewById(R.id.tv_station_name);
            tv_station_name_detail = itemView.findViewById(R.id.tv_station_name_detail);

        }
    }
}
