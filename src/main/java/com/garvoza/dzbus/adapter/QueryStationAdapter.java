/*
 * Lists bus lines through a given start station, showing each line's short name and its first and
 * last departure times. When a line starts in a city other than the start station's, a subtitle
 * naming the start station is shown. Every row shares one View.OnClickListener. Each row carries
 * the line id and its start and end station ids as view tags, so that listener can tell which line
 * was tapped. The listener is attached in the ViewHolder constructor, so it must be set before
 * rows are created.
 */
package com.garvoza.dzbus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evterel.common.entity.Station;
import com.evterel.component.utils.TimeUtil;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.entity.Busline;

import java.util.ArrayList;
import java.util.List;

public class QueryStationAdapter extends RecyclerView.Adapter<QueryStationAdapter.ViewHolder> {

  private List<Busline> list;
  private Context context;
  private Station startStation;
  private View.OnClickListener onClickListener;

  public QueryStationAdapter(Context context, Station startStation) {
    this.context = context;
    this.startStation = startStation;
    list = new ArrayList<>();
  }

  public void setData(List<Busline> list) {
    this.list = list;
    notifyDataSetChanged();
  }

  public void setOnClickListener(View.OnClickListener onClickListener) {
    this.onClickListener = onClickListener;
  }

  @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new ViewHolder(LayoutInflater.from(context)
        .inflate(R.layout.activity_query_station_item, parent, false));
  }

  @Override public void onBindViewHolder(ViewHolder holder, int position) {
    Busline busline = list.get(position);
    holder.queryStationItemTvTitle.setText(busline.shortName);
    // The subtitle shows only when the line's startCityCode is non-empty and differs from
    // startStation.cityCode; its text is set either way.
    holder.queryStationItemTvSubtitle.setVisibility(
        (!TextUtils.isEmpty(busline.startCityCode) && !TextUtils.equals(busline.startCityCode,
            startStation.cityCode)) ? View.VISIBLE : View.GONE);
    holder.queryStationItemTvSubtitle.setText("(" + startStation.stationName + "/上车点)");
    // A value of 0 means no time is known; any other value is treated as seconds, scaled to
    // milliseconds and shown as HH:mm.
    if (busline.firstHour != 0) {
      holder.queryStationItemTvFrom.setText("早班 " + TimeUtil.getTime("HH:mm", busline.firstHour * 1000L));
    } else {
      holder.queryStationItemTvFrom.setText("暂无早班时间");
    }
    if (busline.lastHour != 0) {
      holder.queryStationItemTvTo.setText("末班 " +TimeUtil.getTime("HH:mm", busline.lastHour * 1000L));
    } else {
      holder.queryStationItemTvTo.setText("暂无末班时间");
    }

    // The tags are rewritten on every bind, so a recycled row reports the line it currently shows.
    holder.queryStationItemRl.setTag(R.id.dz_line_id, busline.id);
    holder.queryStationItemRl.setTag(R.id.dz_start_id, busline.startStationId);
    holder.queryStationItemRl.setTag(R.id.dz_end_id, busline.endStationId);
  }

  @Override
  public int getItemCount() {
    return list.size();
  }

  public class ViewHolder extends RecyclerView.ViewHolder {

    private RelativeLayout queryStationItemRl;
    private TextView queryStationItemTvTitle;
    private TextView queryStationItemTvSubtitle;
    private TextView queryStationItemTvFrom;
    private TextView queryStationItemTvTo;

    public ViewHolder(View itemView) {
      super(itemView);
      queryStationItemTvSubtitle = itemView.findViewById(R.id.query_station_item_tv_subtitle);
      queryStationItemTvTitle = itemView.findViewById(R.id.query_station_item_tv_title);
      queryStationItemTvFrom = itemView.findViewById(R.id.query_station_item_tv_from);
      queryStationItemTvTo = itemView.findViewById(R.id.query_station_item_tv_to);
      queryStationItemRl = itemView.findViewById(R.id.query_station_item_rl);
      // Holders created before setOnClickListener is called never get a listener, because the
      // listener is only attached here.
      if (onClickListener != null) {
        queryStationItemRl.setOnClickListener(onClickListener);
      }
    }
  }
}
