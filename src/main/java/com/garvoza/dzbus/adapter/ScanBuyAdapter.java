/*
 * Shows stations as a single-choice list in which each row shows the station's name and
 * description. Tapping a row makes its station the selected one, and the rows whose id matches the
 * selection show the marker icon. The selection is kept in this adapter, starts from the
 * constructor value and is read back through getId.
 */
package com.garvoza.dzbus.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evterel.common.StationBean;
import com.garvoza.dzbus.R;

import java.util.List;

public class ScanBuyAdapter extends RecyclerView.Adapter<ScanBuyAdapter.ViewHolder> {
    /**
     * Id of the marked station. Row taps change it and getId reads it back; an id that matches no
     * row leaves every marker hidden.
     */
    private long selectedStationId;
    private List<StationBean> list;

    public ScanBuyAdapter(long selectedStationId, List<StationBean> list) {
        this.selectedStationId = selectedStationId;
        this.list = list;
    }

    /**
     * Returns the selection after any taps, which may differ from the value passed to the
     * constructor.
     */
    public long getId() {
        return selectedStationId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_query_station_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        StationBean map = list.get(position);

        holder.dialogQueryStationItemTvTitle.setText(map.name);
        holder.dialogQueryStationItemTvSubtitle.setText(map.describe);
        //配置选中button
        holder.dialogQueryStationItemRl.setOnClickListener(v -> {
            // A tap on the row that is already selected does nothing. A tap on any other row moves
            // the selection and redraws every row, so the old marker clears and the new one
            // appears.
            if (map.id != selectedStationId) {
                selectedStationId = map.id;
                notifyDataSetChanged();
            }
        });

        if (map.id == selectedStationId) {
            holder.dialogQueryStationItemIv.setImageResource(R.mipmap.c_down_station);
        } else {
            // Clears the image because a recycled holder may still show the marker from a row that
            // was selected earlier.
            holder.dialogQueryStationItemIv.setImageBitmap(null);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout dialogQueryStationItemRl;
        TextView dialogQueryStationItemTvTitle;
        TextView dialogQueryStationItemTvSubtitle;
        ImageView dialogQueryStationItemIv;

        public ViewHolder(View itemView) {
            super(itemView);
            dialogQueryStationItemRl = (RelativeLayout) itemView.findViewById(R.id.dialog_query_station_item_rl);
            dialogQueryStationItemTvTitle = (TextView) itemView.findViewById(R.id.dialog_query_station_item_tv_title);
            dialogQueryStationItemTvSubtitle = (TextView) itemView.findViewById(R.id.dialog_query_station_item_tv_subtitle);
            dialogQueryStationItemIv = (ImageView) itemView.findViewById(R.id.dialog_query_station_item_iv);
        }
    }
}
