/*
 * Lists stations by name and shows a letter header above the first row of each run of stations
 * sharing a first letter, so the list should arrive already sorted, for example by
 * PinyinComparator. setmData and updateList both replace the list and redraw it. Taps pass the
 * row's Station to an optional OnItemClickListener.
 */
package com.garvoza.pinche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evterel.common.entity.Station;
import com.garvoza.pinche.R;

import java.util.ArrayList;
import java.util.List;

/**
 * description ：排序适配器
 */
public class SortAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<Station> mData = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {

        void onItemClick(View view, Station station);
    }

    public SortAdapter(Context context) {
        mContext = context;
    }

    public void setmData(List<Station> entityList) {
        mData = entityList;

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_pinche_station, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        final ViewHolder holder = (ViewHolder) viewHolder;
        // Indexing and the click lambda use the holder's adapter position, which the lambda
        // captures when the row is bound.
        final int position = holder.getAdapterPosition();

        int section = getSectionForPosition(position);

        // A header shows only on the first row with its letter: letters A, A, B give headers at
        // positions 0 and 2 and none at 1.
        if (position == getPositionForSection(section)) {
            holder.tvTag.setVisibility(View.VISIBLE);
            holder.tvTag.setText(mData.get(position).firstLetter);
        } else {
            holder.tvTag.setVisibility(View.GONE);
        }

        // The handler is attached only if a listener is already set when the row binds; a listener
        // set later reaches only rows bound after that.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> mOnItemClickListener
                    .onItemClick(holder.itemView, mData.get(position)));
        }
        holder.tvName.setText(mData.get(position).stationName);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvTag;

        ViewHolder(View itemView) {
            super(itemView);
            tvTag = itemView.findViewById(R.id.tag_tv);
            tvName = itemView.findViewById(R.id.name_tv);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void updateList(List<Station> list) {
        mData = list;
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    /**
     * 获取item的首字母
     */
    private int getSectionForPosition(int position) {
        // Returns the code of the first character, so firstLetter must hold at least one
        // character.
        return mData.get(position).firstLetter.charAt(0);
    }

    /**
     * 获取该首字母第一次出现的位置，没有则返回-1
     */
    public int getPositionForSection(int section) {
        // Each call is a linear scan, and binding calls it once per row.
        for (int i = 0; i < getItemCount(); i++) {
            String sortStr = mData.get(i).firstLetter;
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }
}
