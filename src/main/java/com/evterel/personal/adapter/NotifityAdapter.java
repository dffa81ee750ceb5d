/*
 * Shows notices as rows with a formatted creation time and the notice text. setList swaps in a new
 * list by reference and redraws all rows, and each bind reads the item at the given position and
 * fills its holder.
 */
package com.evterel.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evterel.component.utils.TimeUtil;
import com.evterel.personal.R;
import com.evterel.personal.entity.NoticeBean;

import java.util.ArrayList;
import java.util.List;

public class NotifityAdapter extends RecyclerView.Adapter<NotifityAdapter.NotifityHolder> {

    private Context context;
    private List<NoticeBean> list;

    /**
     * Set through setListener; the interface passes a notice id and its position.
     */
    private OnItemClickListener listener;

    public NotifityAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    public void setList(List<NoticeBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onClick(long id,int pos);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }



    @NonNull
    @Override
    public NotifityHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View notifityView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notice_message_item, parent, false);
        return new NotifityHolder(notifityView);
    }

    class NotifityHolder extends RecyclerView.ViewHolder {

        TextView noticeTime;
        TextView noticeContent;
        View noticeLine;
        TextView noticeDetails;
        View rootView;
        public NotifityHolder(@NonNull View itemView) {
            super(itemView);
            noticeTime = itemView.findViewById(R.id.notice_time);
            noticeContent = itemView.findViewById(R.id.notice_content);
            noticeLine = itemView.findViewById(R.id.notice_line);
            noticeDetails = itemView.findViewById(R.id.notice_details);
            // The click target is the rl_root view found by id, which can be a child of itemView
            // rather than itemView itself.
            rootView = itemView.findViewById(R.id.rl_root);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull NotifityHolder holder, int pos) {
        NoticeBean et = list.get(pos);
        // Null entries are skipped, leaving the recycled row's old text in place.
        if (et == null) {
            return;
        }
        // Creation time goes through the same TimeUtil.YearMonHm formatting the order list uses
        // for booking times.
        holder.noticeTime.setText(TimeUtil.YearMonHm(et.created));
        holder.noticeContent.setText(et.content);

        // Each bind sets a fresh listener, replacing the one left from the row's previous item.
        holder.rootView.setOnClickListener(v -> {
        });
    }


    public int getItemCount() {
        return list.size();
    }
}
