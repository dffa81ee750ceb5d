/*
 * Lists stations and lets the user pick one row, either as a boarding point or as an alighting
 * point depending on isTop. The chosen row index is kept in choosePosition. The chosen state
 * itself is written into each StationBean's isTop or isDown flag, so the list handed to setData
 * carries selection state. Rows at or below minPosition, and rows whose onOff value rules out the
 * current mode, are drawn grey and ignore taps. A successful pick redraws the old and new rows and
 * passes the new position to OnItemClickListener.getMinPosition.
 */
package com.garvoza.dzbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evterel.common.StationBean;
import com.garvoza.dzbus.R;

import java.util.ArrayList;

public class DialogQueryStationAdapter extends RecyclerView.Adapter<DialogQueryStationAdapter.ViewHolder> {

  private ArrayList<StationBean> list;
  /**
   * Index of the currently chosen row, or -1 when nothing is chosen.
   */
  private int choosePosition = -1;
  /**
   * Rows whose index is at or below this bound are disabled; the default -1 disables none, because
   * adapter positions start at 0.
   */
  private int minPosition = -1;
  private Context context;
  /**
   * Decides which StationBean flag is read and toggled (isTop when true, isDown when false) and
   * which onOff value blocks a row (2 in top mode, 1 otherwise).
   */
  private boolean isTop;
  private OnItemClickListener onItemClickListener;

  public DialogQueryStationAdapter(Context context) {
    this.context = context;
    list = new ArrayList<>();
  }

  public void setChoosePosition(int choosePosition) {
    this.choosePosition = choosePosition;
  }

  public int getChoosePosition() {
    return choosePosition;
  }

  public void setData(ArrayList<StationBean> list) {
    this.list = list;
    notifyDataSetChanged();
  }

  public void setIsTop(boolean isTop) {
    this.isTop = isTop;
  }

  /**
   * If the new bound reaches the current choice, that choice is dropped: with choosePosition 3 and
   * minPosition 5, row 3 gets isDown = false and choosePosition becomes -1.
   */
  public void setMinPosition(int minPosition) {
    this.minPosition = minPosition;
    if (this.minPosition >= choosePosition && choosePosition > -1) {
      list.get(choosePosition).isDown = false;
      choosePosition = -1;
    }
    notifyDataSetChanged();
  }

  @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new ViewHolder(
        LayoutInflater.from(context).inflate(R.layout.dialog_query_station_item, parent, false));
  }

  public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    this.onItemClickListener = onItemClickListener;
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    StationBean stationBean = list.get(position);
    // Captured here for the click handler below, so a tap uses the position the row had when it
    // was bound.
    final int pos = holder.getAdapterPosition();

    // Grey text marks rows that cannot be chosen; these are the same cases the click handler
    // rejects.
    if ((isTop && stationBean.onOff == 2) || (!isTop && stationBean.onOff == 1)
        || minPosition >= pos) {
      holder.dialogQueryStationItemTvTitle.setTextColor(
          ContextCompat.getColor(context, R.color.colorDesc));
      holder.dialogQueryStationItemTvSubtitle.setTextColor(
          ContextCompat.getColor(context, R.color.colorDesc));
    } else {
      holder.dialogQueryStationItemTvTitle.setTextColor(
          ContextCompat.getColor(context, R.color.colorBlack));
      holder.dialogQueryStationItemTvSubtitle.setTextColor(
          ContextCompat.getColor(context, R.color.colorSub));
    }
    holder.dialogQueryStationItemTvTitle.setText(stationBean.name);
    holder.dialogQueryStationItemTvSubtitle.setText(stationBean.describe);
    holder.dialogQueryStationItemRl.setOnClickListener(v -> {

      if (isTop && stationBean.onOff == 2
          || (!isTop && stationBean.onOff == 1)) {//没有上车点不给选 只能下车点 //没有下车点不给选 只能上车点
        return;
      }
      if (pos <= minPosition) {//设置选择上车点时的最小限制
        return;
      }
      // Tapping the row that is already chosen does nothing, so a second tap does not clear the
      // choice.
      if (choosePosition == pos) {
        return;
      } else if (choosePosition > -1) {
        // The previous row's flag for the current mode is cleared and that row is redrawn, which
        // keeps at most one row marked.
        if (isTop) {
          list.get(choosePosition).isTop = false;
        } else {
          list.get(choosePosition).isDown = false;
        }
        notifyItemChanged(choosePosition);
      }
      if (isTop) {
        stationBean.isTop = !stationBean.isTop;
      } else {
        stationBean.isDown = !stationBean.isDown;
      }
      // Redrawing pos lets the check below show the up or down icon on the new choice.
      notifyItemChanged(pos);
      choosePosition = pos;
      if (onItemClickListener != null) {
        onItemClickListener.getMinPosition(pos);
      }
    });
    // The icon appears only when the row's flag for the current mode is set and the row lies above
    // minPosition; in every other case the image is cleared so a recycled row shows none.
    if ((isTop && stationBean.isTop) || (!isTop && stationBean.isDown)) {
      if (minPosition < pos) {//设置选择上车点时的最小限制
        holder.dialogQueryStationItemIv.setImageResource(
            isTop ? R.mipmap.c_up_station : R.mipmap.c_down_station);
      } else {
        holder.dialogQueryStationItemIv.setImageBitmap(null);
      }
    } else {
      holder.dialogQueryStationItemIv.setImageBitmap(null);
    }
  }

  public interface OnItemClickListener {
    void getMinPosition(int position);
  }

  @Override
  public int getItemCount() {
    return list.size();
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    RelativeLayout dialogQueryStationItemRl;
    TextView dialogQueryStationItemTvTitle;
    TextView dialogQueryStationItemTvSubtitle;
    ImageView dialogQueryStationItemIv;

    public ViewHolder(View itemView) {
      super(itemView);
      dialogQueryStationItemRl = itemView.findViewById(R.id.dialog_query_station_item_rl);
      dialogQueryStationItemTvTitle = itemView.findViewById(R.id.dialog_query_station_item_tv_title);
      dialogQueryStationItemTvSubtitle =
          itemView.findViewById(R.id.dialog_query_station_item_tv_subtitle);
      dialogQueryStationItemIv = itemView.findViewById(R.id.dialog_query_station_item_iv);
    }
  }
}
