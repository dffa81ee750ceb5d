/*
 * Renders queried bus trips in one of two row layouts chosen by each item's model field: the seat
 * layout for 2 and the time layout for any other value. setData records the current time. Binding
 * compares each trip's stop-sale cutoff with that recorded time rather than with the clock at bind
 * time, so a row's on-sale state stays the same until the next setData. ChangeItem applies the
 * enabled or disabled look and clickability for both layouts. Only the first row shows a header
 * with the start and end names given to the constructor, and a tap on a row passes its item to the
 * listener.
 */
package com.garvoza.dzbus.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evterel.common.entity.QueryLineListBean;
import com.evterel.component.utils.TimeUtil;
import com.garvoza.dzbus.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

//附近班车内容
public class QueryBusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private Context context;
  private List<QueryLineListBean> list;
  //记录设置数据的时间
  private long currentTime;
  private String startName;
  private String endName;
  /**
   * Prices are always shown with two decimals, for example 12.5 becomes "12.50".
   */
  private final DecimalFormat format;

  public QueryBusAdapter(Context context, String startName, String endName) {
    this.context = context;
    list = new ArrayList<>();
    format = new DecimalFormat("0.00");
    this.startName = startName;
    this.endName = endName;
  }

  public void setData(List<QueryLineListBean> list) {
    this.currentTime = System.currentTimeMillis();
    this.list = list;
    notifyDataSetChanged();
  }

  public interface OnItemClickListener {
    void onClick(QueryLineListBean itemBean);
  }

  private OnItemClickListener listener;

  public void setListener(OnItemClickListener listener) {
    this.listener = listener;
  }

  @Override
  public int getItemViewType(int position) {
    // The view type is the item's model value itself, so onCreateViewHolder and onBindViewHolder
    // both branch on 2 and must stay in step.
    return list.get(position).model;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == 2) {
      View inflate = LayoutInflater.from(context).inflate(R.layout.item_query_bus_seat_mode, parent, false);
      return new SeatViewHolder(inflate);
    } else {
      View inflate = LayoutInflater.from(context).inflate(R.layout.fragment_query_bus_item, parent, false);
      return new TimeViewHolder(inflate);
    }
  }

  /**
   * 绑定数据
   */
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    QueryLineListBean itemBean = list.get(position);
    if (getItemViewType(position) == 2) {
      SeatViewHolder seatViewHolder = (SeatViewHolder) holder;
      // The pick-time field is hidden in every seat row.
      seatViewHolder.itemQueryBusSeatModeTvPickTime.setVisibility(View.GONE);

      //item点击
      seatViewHolder.itemView.setOnClickListener(view -> {
        // The listener is set before ChangeItem runs, because setOnClickListener makes the view
        // clickable again; ChangeItem's later setClickable(false) is what keeps stopped or
        // sold-out rows from reacting to taps.
        if (listener != null) {
          listener.onClick(itemBean);
        }
      });

      //提示置顶  上下车点
      if (position == 0) {
        // Only position 0 shows the boarding and alighting header, so the header stays at the top
        // of the list; other rows hide it so recycled views do not repeat it.
        seatViewHolder.itemQueryBusSeatModeTvTitle.setVisibility(View.VISIBLE);
        seatViewHolder.itemQueryBusSeatModeTvTitle.setText("上车点:" + startName + " 下车点:" + endName);
      } else {
        seatViewHolder.itemQueryBusSeatModeTvTitle.setVisibility(View.GONE);
      }

      //发车时间
      seatViewHolder.itemQueryBusSeatModeTvStartTime.setText(TimeUtil.getTime("HH:mm", itemBean.departureTime * 1000L));
      //座次信息
      String ticketConfig = "余" + itemBean.seats + "/" + (itemBean.seatType == 1 ? "5座" : "7座");
      // Seats left and car size, for example seats 3 with seatType 1 gives "余3/5座"; any seatType
      // other than 1 is shown as 7座.
      seatViewHolder.itemQueryBusSeatModeTvSeats.setText(ticketConfig);
      //票价
      seatViewHolder.itemQueryBusSeatModeTvPrise.setText("￥" + format.format(itemBean.ticket));

      //标记价
      if (itemBean.markingTicket != 2 && !TextUtils.isEmpty(itemBean.markingPrice)) {
        // A crossed-out marked price appears unless markingTicket is 2 or markingPrice is empty;
        // the strike-through flag is ORed in, so it stays set on recycled views.
        seatViewHolder.itemQueryBusSeatModeTvPriseStroke.setVisibility(View.VISIBLE);
        seatViewHolder.itemQueryBusSeatModeTvPriseStroke.setText("￥" + itemBean.markingPrice);
        // The strike-through is added to the existing paint flags, so the other flags are kept.
        seatViewHolder.itemQueryBusSeatModeTvPriseStroke.getPaint()
            .setFlags(seatViewHolder.itemQueryBusSeatModeTvPriseStroke.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
      } else {
        seatViewHolder.itemQueryBusSeatModeTvPriseStroke.setVisibility(View.GONE);
      }

      //停售时间判断
      if (currentTime <
          (itemBean.time + (itemBean.waitTime - itemBean.stopSaleMinute) * 60) * 1000L
          && itemBean.status != 10) {
        // Reached only while the trip is on sale. The cutoff in seconds is time + (waitTime −
        // stopSaleMinute) × 60, which is then scaled to milliseconds. For example, waitTime 30 and
        // stopSaleMinute 10 stop sales 1200 seconds after time. A status of 10 counts as stopped
        // whatever the clock says.
        if (itemBean.restrict == 1) {//不限票
          ChangeItem(seatViewHolder, true);
        } else {
          // When tickets are limited, zero seats shows the no-ticket icon and disables the row.
          if (itemBean.seats == 0) {
            seatViewHolder.itemQueryBusSeatModeIvStatus.setImageResource(R.mipmap.c_no_ticket);
            ChangeItem(seatViewHolder, false);
          } else {
            ChangeItem(seatViewHolder, true);
          }
        }
      } else {
        // Past the cutoff, or with status 10, the row shows the stop-sale icon and is disabled.
        seatViewHolder.itemQueryBusSeatModeIvStatus.setImageResource(R.mipmap.c_stop_sale);
        ChangeItem(seatViewHolder, false);
      }
    } else {
      TimeViewHolder timeViewHolder = (TimeViewHolder) holder;
      //提示置顶  上下车点
      if (position == 0) {
        // The header frame is toggled as a whole; its title is only written for row 0.
        timeViewHolder.queryBusItemFlTop.setVisibility(View.VISIBLE);
        timeViewHolder.queryBusItemTvTitle.setText("上车点:" + startName + " 下车点:" + endName);
      } else {
        timeViewHolder.queryBusItemFlTop.setVisibility(View.GONE);
      }

      //item点击
      timeViewHolder.itemView.setOnClickListener(view -> {
        // Set before ChangeItem for the same reason as in the seat branch: ChangeItem's clickable
        // state must be applied last.
        if (listener != null) {
          listener.onClick(itemBean);
        }
      });

      //标记价
      if (itemBean.markingTicket != 2 && !TextUtils.isEmpty(itemBean.markingPrice)) {
        timeViewHolder.queryBusItemTvMarkPrise.setVisibility(View.VISIBLE);
        timeViewHolder.queryBusItemTvMarkPrise.setText(itemBean.markingPrice);//显示划线价格
        timeViewHolder.queryBusItemTvMarkPrise.getPaint()
            .setFlags(timeViewHolder.queryBusItemTvMarkPrise.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
      } else {
        // INVISIBLE rather than GONE keeps the marked-price slot's space, so time rows keep the
        // same layout with or without it.
        timeViewHolder.queryBusItemTvMarkPrise.setVisibility(View.INVISIBLE);
      }

      //停售时间显示
      if (currentTime <
          (itemBean.time + (itemBean.waitTime - itemBean.stopSaleMinute) * 60) * 1000L
          && itemBean.status != 10) {
        if (itemBean.restrict == 1) {//不限票
          timeViewHolder.queryBusItemTvTicket.setText("余票充足");
          ChangeItem(timeViewHolder, true);
        } else {
          // Limited tickets show the seat count, for example "5张"; at 0 the no-ticket icon appears
          // and the row is disabled.
          timeViewHolder.queryBusItemTvTicket.setText(itemBean.seats + "张");
          if (itemBean.seats == 0) {
            timeViewHolder.queryBusItemIvStatus.setImageResource(R.mipmap.c_no_ticket);
            ChangeItem(timeViewHolder, false);
          } else {
            ChangeItem(timeViewHolder, true);
          }
        }
      } else {
        // Stopped trips always read "0张", whatever the seat count is.
        timeViewHolder.queryBusItemTvTicket.setText("0张");
        timeViewHolder.queryBusItemIvStatus.
            setImageResource(R.mipmap.c_stop_sale);
        ChangeItem(timeViewHolder, false);
      }

      // The departure time shown below is time plus waitTime minutes; for example, waitTime 15
      // adds 900 seconds before the conversion to milliseconds.
      timeViewHolder.queryBusItemTvPrise.setText("￥" + format.format(itemBean.ticket));
      //发车时间
      timeViewHolder.queryBusItemTvTime.setText(TimeUtil.getTime("HH:mm", (itemBean.time + itemBean.waitTime * 60) * 1000L));
    }
  }

  /**
   * 更改状态
   */
  private void ChangeItem(RecyclerView.ViewHolder holder, boolean status) {
    // status true means the row can be tapped and uses the active colours; false greys it out and
    // shows the status icon, whose image the caller has already chosen.
    holder.itemView.setClickable(status);
    if (holder instanceof TimeViewHolder) {
      TimeViewHolder itemVH = (TimeViewHolder) holder;
      // The status icon is made INVISIBLE, not GONE, when the row is active, so its space stays
      // reserved.
      itemVH.queryBusItemIvStatus.setVisibility(status ? View.INVISIBLE : View.VISIBLE);
      itemVH.queryBusItemTvTicket.setTextColor(ContextCompat.getColor(context, status ? R.color.colorGreen : R.color.colorDesc));
      itemVH.queryBusItemTvTime.setTextColor(ContextCompat.getColor(context, status ? R.color.colorGreen : R.color.colorDesc));
      itemVH.queryBusItemTvPrise.setTextColor(ContextCompat.getColor(context, status ? R.color.colorRed : R.color.colorDesc));
      itemVH.queryBusItemTvMarkPrise.setTextColor(ContextCompat.getColor(context, status ? R.color.colorSub : R.color.colorDesc));
    } else {
      // Seat rows use colorSub for every disabled text, while time rows use colorDesc.
      SeatViewHolder itemAM = (SeatViewHolder) holder;
      //状态图标
      itemAM.itemQueryBusSeatModeIvStatus.setVisibility(status ? View.INVISIBLE : View.VISIBLE);
      //线路名称
      itemAM.itemQueryBusSeatModeTvDesc.setTextColor(ContextCompat.getColor(context, status ? R.color.colorBlack : R.color.colorSub));
      //发车时间
      itemAM.itemQueryBusSeatModeTvStartTime.setTextColor(ContextCompat.getColor(context, status ? R.color.colorBlack : R.color.colorSub));
      //座次信息
      itemAM.itemQueryBusSeatModeTvSeats.setTextColor(ContextCompat.getColor(context, status ? R.color.colorBlackLight : R.color.colorSub));
      //价格
      itemAM.itemQueryBusSeatModeTvPrise.setTextColor(ContextCompat.getColor(context, status ? R.color.colorRed : R.color.colorSub));
    }
  }

  @Override
  public int getItemCount() {
    return list.size();
  }

  /**
   * 定制ViewHolder
   */
  class TimeViewHolder extends RecyclerView.ViewHolder {

    TextView queryBusItemTvMarkPrise;
    ImageView queryBusItemIvStatus;
    /**
     * Holds the header title and is shown only for row 0.
     */
    FrameLayout queryBusItemFlTop;
    TextView queryBusItemTvTitle;
    TextView queryBusItemTvTime;
    TextView queryBusItemTvTicket;
    TextView queryBusItemTvPrise;

    public TimeViewHolder(View itemView) {
      super(itemView);
      queryBusItemTvMarkPrise = itemView.findViewById(R.id.query_bus_item_tv_mark_prise);
      queryBusItemIvStatus = itemView.findViewById(R.id.query_bus_item_iv_status);
      queryBusItemFlTop = itemView.findViewById(R.id.query_bus_item_fl_top);
      queryBusItemTvTitle = itemView.findViewById(R.id.query_bus_item_tv_title);
      queryBusItemTvTime = itemView.findViewById(R.id.query_bus_item_tv_time);
      queryBusItemTvTicket = itemView.findViewById(R.id.query_bus_item_tv_ticket);
      queryBusItemTvPrise = itemView.findViewById(R.id.query_bus_item_tv_prise);
    }
  }

  /**
   * 定制ViewHolder
   */
  class SeatViewHolder extends RecyclerView.ViewHolder {
    ImageView itemQueryBusSeatModeIvStatus;
    TextView itemQueryBusSeatModeTvDesc;
    TextView itemQueryBusSeatModeTvTitle;
    RelativeLayout itemQueryBusSeatModeRlContent;
    LinearLayout itemQueryBusSeatModeLl;
    TextView itemQueryBusSeatModeTvStartTime;
    TextView itemQueryBusSeatModeTvPickTime;
    TextView itemQueryBusSeatModeTvPrise;
    TextView itemQueryBusSeatModeTvPriseStroke;
    TextView itemQueryBusSeatModeTvSeats;


    public SeatViewHolder(View itemView) {
      super(itemView);
      itemQueryBusSeatModeIvStatus = itemView.findViewById(R.id.itemQueryBusSeatModeIvStatus);
      itemQueryBusSeatModeTvDesc = itemView.findViewById(R.id.itemQueryBusSeatModeTvDesc);
      itemQueryBusSeatModeTvTitle = itemView.findViewById(R.id.itemQueryBusSeatModeTvTitle);
      itemQueryBusSeatModeRlContent = itemView.findViewById(R.id.itemQueryBusSeatModeRlContent);
      itemQueryBusSeatModeLl = itemView.findViewById(R.id.itemQueryBusSeatModeLl);
      itemQueryBusSeatModeTvStartTime = itemView.findViewById(R.id.itemQueryBusSeatModeTvStartTime);
      itemQueryBusSeatModeTvPickTime = itemView.findViewById(R.id.itemQueryBusSeatModeTvPickTime);
      itemQueryBusSeatModeTvPrise = itemView.findViewById(R.id.itemQueryBusSeatModeTvPrise);
      itemQueryBusSeatModeTvPriseStroke = itemView.findViewById(R.id.itemQueryBusSeatModeTvPriseStroke);
      itemQueryBusSeatModeTvSeats = itemView.findViewById(R.id.itemQueryBusSeatModeTvSeats);
    }
  }
}
