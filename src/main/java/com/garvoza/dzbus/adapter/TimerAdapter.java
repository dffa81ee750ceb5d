/*
 * Draws a route timeline of stops, one row each, with the stop name, an optional description, an
 * estimated time, the connecting lines, boarding and alighting icons and a bus icon. setData works
 * out all the times at once by adding each stop's minutes to startTime in list order. bindTime
 * must therefore come before setData, and setData leaves the startTime field advanced.
 * setCurrentId and bindId only store values, so their effect appears at the next setData or
 * notify.
 */
package com.garvoza.dzbus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evterel.component.utils.TimeUtil;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.entity.LineDetailListBean;

import java.util.ArrayList;
import java.util.List;

public class TimerAdapter extends RecyclerView.Adapter<TimerAdapter.MyViewHolder> {

    private ArrayList<LineDetailListBean> mDataList;
    private Context mContext;
    /**
     * -1 means there is no bus position, and the bus icon is then hidden on every row.
     */
    private long currentId = -1;//当前公交站
    private long startId;//起点id
    private long endId;//终点id
    /**
     * Time in seconds; it is multiplied by 1000 for the formatter. After setData it holds the last
     * stop's time, so a second setData without bindTime continues from there.
     */
    private long startTime;
    private int status;//当前站状态：0未到站  1 即将到站  2 当前站

    public TimerAdapter(Context mContext) {
        this.mContext = mContext;
        mDataList = new ArrayList<>();
    }



    /**
     * Stores the position only and triggers no redraw.
     */
    public void setCurrentId(long currentId, int status) {
        this.currentId = currentId;
        this.status = status;
    }

    /**
     * Ids that get the boarding and alighting icons; this triggers no redraw.
     */
    public void bindId(long startId,long endId){
        this.startId = startId;
        this.endId = endId;
    }

    public void bindTime(long startTime){
        this.startTime = startTime;
    }



    public void setData(List<LineDetailListBean> list) {
        // Copies the rows into the adapter's own list, so later changes to the caller's list don't
        // show. A null list makes addAll throw.
        mDataList.clear();
        mDataList.addAll(list);

        for (LineDetailListBean bean : mDataList) {
            // Times add up: starting at 1,000,000 s with stop times 0, 5 and 3 minutes gives
            // 1,000,000, 1,000,300 and 1,000,480 s. The cast to long drops fractions of a second,
            // so 0.01 min becomes 0 s.
            startTime = startTime + (long) (bean.getTime() * 60);
            bean.setTimeDesc(TimeUtil.getTime("HH:mm", startTime * 1000));
        }


        notifyDataSetChanged();
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View item = LayoutInflater.from(mContext).inflate(R.layout.aline_detail_item, null, false);
        MyViewHolder viewHolder = new MyViewHolder(item);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        LineDetailListBean bean = mDataList.get(position);
        if (bean == null) {
            return;
        }

        holder.addressDetail.setText(bean.getName());
        if (!TextUtils.isEmpty(bean.getDescribe())) {
            holder.address.setText(bean.getDescribe());
            holder.address.setVisibility(View.VISIBLE);
        } else {
            holder.address.setVisibility(View.GONE);
        }

        // Resets the grey dot on every bind because holders are recycled. The first and last rows
        // switch it to green below.
        holder.tv_dot.setBackgroundResource(R.mipmap.c_quanquan_grey);

        holder.tv_time.setText(bean.getTimeDesc());

        //设置上面的线条
        if (position == 0) {
            holder.tv_line_top.setVisibility(View.INVISIBLE);
            holder.tv_dot.setBackgroundResource(R.mipmap.c_quanquan_green);
        } else {
            holder.tv_line_top.setVisibility(View.VISIBLE);
        }


        //底部的线条
        if (position == mDataList.size() - 1) {
            holder.tv_line_bottom.setVisibility(View.INVISIBLE);
            holder.tv_dot.setBackgroundResource(R.mipmap.c_quanquan_green);
        } else {
            holder.tv_line_bottom.setVisibility(View.VISIBLE);
        }

        // startId is checked first, so a stop that matches both ids shows the boarding icon.
        if (startId == bean.getId()) {
            holder.iv_station.setVisibility(View.VISIBLE);
            holder.iv_station.setImageResource(R.mipmap.c_up_station);
        } else if (endId == bean.getId()) {
            holder.iv_station.setVisibility(View.VISIBLE);
            holder.iv_station.setImageResource(R.mipmap.c_down_station);
        } else {
            holder.iv_station.setVisibility(View.GONE);
        }

        // With stops A, B and C and currentId set to B: status 2 shows the bus on row B, and
        // status 1 shows it on row A, just before the stop being approached. Status 0 shows it
        // nowhere.
        if (currentId == -1) {
            holder.iv_car.setVisibility(View.GONE);
        } else {
            //最后一站不显示车辆图标
            if (position == mDataList.size() - 1) {
                holder.iv_car.setVisibility(View.GONE);
            } else {
                if (currentId == bean.getId() && status == 2) {
                    holder.iv_car.setVisibility(View.VISIBLE);
                } else if (mDataList.size() <= position + 1) {
                    holder.iv_car.setVisibility(View.GONE);
                } else if (currentId == mDataList.get(position + 1).getId() && status == 1) {
                    holder.iv_car.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_car.setVisibility(View.GONE);
                }
            }
        }



    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView addressDetail;//地址名称
        private TextView address;//地址描述
        private TextView tv_line_top;//上面的线条
        private TextView tv_dot;//地址点位
        private TextView tv_line_bottom;//下面的线条
        private ImageView iv_station;//起始站终点站图标
        private TextView tv_time;
        private final ImageView iv_car;

        public MyViewHolder(View itemView) {
            super(itemView);
            addressDetail = (TextView) itemView.findViewById(R.id.tv_address_detail);
            address = (TextView) itemView.findViewById(R.id.tv_address);
            tv_line_top = (TextView) itemView.findViewById(R.id.tv_line_top);
            tv_dot = (TextView) itemView.findViewById(R.id.tv_dot);
            tv_line_bottom = (TextView) itemView.findViewById(R.id.tv_line_bottom);
            iv_station = (ImageView) itemView.findViewById(R.id.iv_station);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            iv_car = (ImageView) itemView.findViewById(R.id.iv_car);
        }
    }
}
