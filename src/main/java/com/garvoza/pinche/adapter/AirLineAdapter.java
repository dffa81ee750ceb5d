/*
 * Shows a list of AirLine records as rows with their start and end stations, and reports the
 * AirLine of a tapped row to a registered listener. setLines replaces the whole list and redraws
 * every row, and each bind looks up its item by position and attaches a click handler.
 */
package com.garvoza.pinche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evterel.common.entity.AirLine;
import com.garvoza.pinche.R;

import java.util.ArrayList;
import java.util.List;

public class AirLineAdapter extends RecyclerView.Adapter<AirLineAdapter.ViewHolder> {

    private Context context;
    private List<AirLine> lines;

    /**
     * Keeps the given list itself, not a copy, and redraws all rows. The list must not be null,
     * since getItemCount reads its size.
     */
    public void setLines(List<AirLine> lines) {
        this.lines = lines;
        notifyDataSetChanged();
    }

    public AirLineAdapter(Context context) {
        this.context = context;
        this.lines = new ArrayList<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_air_line, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AirLine line = lines.get(position);
        holder.startStation.setText(line.startStation);
        holder.endStation.setText(line.endStation);

        // The listener is read when the row is tapped, not when it is bound, so a listener set
        // later through setListener still gets clicks on rows already shown.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(line);
            }
        });
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView startStation;
        TextView endStation;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            startStation = itemView.findViewById(R.id.start_station);
            endStation = itemView.findViewById(R.id.end_station);
        }
    }

    OnAirLineItemClickListener listener;

    public void setListener(OnAirLineItemClickListener listener) {
        this.listener = listener;
    }
}
