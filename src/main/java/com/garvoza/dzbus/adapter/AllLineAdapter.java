/*
 * Lists lines with their description and an icon chosen by the bean's status, full when true and
 * empty when false. A row tap reports the line id to the registered onItemClick only when a
 * listener is set and the status is false, so rows with status true ignore taps. setList replaces
 * the stored list and redraws every row.
 */
package com.garvoza.dzbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvoza.dzbus.R;
import com.garvoza.dzbus.entity.AirportLineBean;

import java.util.ArrayList;
import java.util.List;

public class AllLineAdapter extends RecyclerView.Adapter<AllLineAdapter.ViewHolder> {
    private List<AirportLineBean> list;
    private Context context;
    private onItemClick itemClickListener;

    public AllLineAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    public void setList(List<AirportLineBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.all_line_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AirportLineBean airportLineBean = list.get(position);
        holder.tv_place.setText(airportLineBean.lineDescribe);
        // Both branches set the icon, so a recycled row never keeps the previous row's icon.
        if (airportLineBean.status) {
            holder.img_zan.setImageResource(R.mipmap.c_zan_full);
        } else {
            holder.img_zan.setImageResource(R.mipmap.c_zan_empty);
        }
        // Reattached on each bind so the tap uses the bean now bound to this row, not one from an
        // earlier position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    if (!airportLineBean.status) {
                        itemClickListener.onClick(airportLineBean.id);
                    }
                }
            }
        });
    }

    /**
     * Can be set before or after setList; until it is set, taps do nothing.
     */
    public void setOnItemClickListener(onItemClick itemClick) {
        this.itemClickListener = itemClick;
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_place;
        ImageView img_zan;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_place = itemView.findViewById(R.id.tv_place);
            img_zan = itemView.findViewById(R.id.img_zan);
        }
    }

    /**
     * Receives only the line id of the tapped row.
     */
    public interface onItemClick {
        void onClick(long id);
    }
}
