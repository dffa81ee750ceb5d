/*
 * Binds a station list sorted by first letter. A row shows its letter header only if it is the
 * first row with that letter. The section of a row is the char code of its firstLetter, and
 * getPositionForSection scans from the top for the first row whose uppercased first letter has
 * that code. On a click the listener gets the row view, and the Station is stored on that view as
 * a tag.
 */
package com.garvoza.dzbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evterel.common.entity.Station;
import com.garvoza.dzbus.R;

import java.util.ArrayList;
import java.util.List;

public class SortAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Starts empty, so getItemCount is 0 until data is set.
     */
    private List<Station> mData = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public SortAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the caller's list itself rather than a copy, then redraws all rows. updateList does
     * the same.
     */
    public void setmData(List<Station> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_bus_station, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        int currentPos = viewHolder.getAdapterPosition();

        // With firstLetters A, A, B: row 1 has section 65 and the first 65 is at row 0, so its
        // header is hidden. Row 2 has section 66, found at row 2, so it shows the header B.
        int section = getSectionForPosition(currentPos);
        int posForSection = getPositionForSection(section);

        if (currentPos == posForSection) {
            viewHolder.tvTag.setVisibility(View.VISIBLE);
            viewHolder.tvTag.setText(mData.get(currentPos).firstLetter);

        } else {
            viewHolder.tvTag.setVisibility(View.GONE);
        }

        // The listener receives only the view, so the bound Station is stored under this tag for
        // the receiver to read back.
        viewHolder.itemView.setTag(R.id.item, mData.get(position));
        // A row gets a click handler only if a listener was registered before that row was bound.
        if (mOnItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(v -> mOnItemClickListener.onItemClick(viewHolder.itemView));
        }

        viewHolder.tvName.setText(mData.get(currentPos).stationName);

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    private static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvTag;
        TextView tvName;


        ViewHolder(View view) {
            super(view);

            tvTag = (TextView) view.findViewById(R.id.tag_tv);
            tvName = (TextView) view.findViewById(R.id.name_tv);

        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mOnItemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
    }


    /**
     * 数据更新
     *
     */
    public void updateList(List<Station> list) {
        this.mData = list;
        notifyDataSetChanged();

    }

    /**
     * 获取数据
     */
    public Object getItem(int position) {
        return mData.get(position);
    }


    /**
     * For example, "A" gives 65. firstLetter must not be empty, or charAt throws.
     */
    private int getSectionForPosition(int position) {
        return mData.get(position).firstLetter.charAt(0);
    }

    public int getPositionForSection(int section) {
        // Linear scan, so each bind may walk the whole list.
        for (int i = 0; i < getItemCount(); i++) {
            String sortStr = mData.get(i).firstLetter;
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        // Returned when no row's uppercased first letter matches the section.
        return -1;
    }

}
