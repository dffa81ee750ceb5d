/*
 * Drives the bus search list, where rows whose bean type is AirportLineBean.HEADER hold the
 * departure and arrival pickers, the travel-day selector and the query button, and every other row
 * shows one line's start and end station. Station taps start SelectStationActivity through the
 * fragment for result with request code 1 and record the tapped layout in index, and the chosen
 * Station comes back through setStation, which rebinds position 0. The day offset current is
 * shared by getDate, the previous and next arrows and the date picker. getDate also writes day,
 * which the query button sends. Each header and content tap first checks login and otherwise opens
 * the login screen.
 */
package com.garvoza.dzbus.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evterel.common.entity.Station;
import com.evterel.common.utils.JumpUtil;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.utils.ToastUtil;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.activity.AllLineActivity;
import com.garvoza.dzbus.activity.QueryStationActivity;
import com.garvoza.dzbus.activity.SelectStationActivity;
import com.garvoza.dzbus.entity.AirportLineBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AirportLineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Fragment fragment;
    private List<AirportLineBean> list;
    private Context context;
    /**
     * The header's chosen stations; end is only picked after start, since the arrival list is
     * requested with start's city code.
     */
    private Station start;
    private Station end;
    /**
     * The selected day as "yyyy-MM-dd", rewritten each time getDate runs and sent by the query
     * button.
     */
    private String day;
    private final int BANCHE_CHUFA = 1;//班车出发
    private final int BANCHE_DAODA = 2;//班车到达

    /**
     * Id of the layout (ly_start or ly_end) last tapped to open the selector, -1 before any tap;
     * setStation uses it to decide which end receives the result.
     */
    private int index = -1;

    /**
     * Days after today for the travel date; the arrows disable themselves at 0 and 6, and the
     * picker's six-day window keeps it in the same range.
     */
    private int current;


    public AirportLineAdapter(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
        current = 0;
        list = new ArrayList<>();
    }

    /**
     * A new departure clears the arrival, because arrival stations were listed for the old
     * departure's city; while index is still -1 neither branch runs and only the header is
     * rebound.
     */
    public void setStation(Station station) {
        if (index == R.id.ly_start) {
            start = station;
            end = null;
        } else if (index == R.id.ly_end) {
            end = station;
        }

        // Rebinds position 0, where the header row is expected.
        notifyItemChanged(0);
    }

    /**
     * Keeps the caller's list by reference and rebinds every row.
     */
    public void setList(List<AirportLineBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == AirportLineBean.HEADER) {

            View view = inflater.inflate(R.layout.activity_dz_bus_header, parent, false);
            HeaderViewHolder headerViewHolder = new HeaderViewHolder(view);

            return headerViewHolder;
        } else {
            View view = inflater.inflate(R.layout.airport_line_item, parent, false);
            ContentViewHolder contentViewHolder = new ContentViewHolder(view);

            return contentViewHolder;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Both the holder created and the cast in onBindViewHolder follow each bean's itemType, so
        // a HEADER bean always gets the header layout.
        return list.get(position).getItemType();
    }

    /**
     * Adds current days to now, stores the formatted date in day, and enables each arrow only
     * while a step remains. The text swaps every "-" in yyyy-MM-dd for 月, then substring(5) drops
     * the four-digit year and its separator, leaving MM月dd, to which 日 and the weekday are
     * appended.
     */
    private String getDate(TextView tvBeforeDay, TextView tvAfterDay) {
        Calendar today = Calendar.getInstance();
        today.add(Calendar.DATE, current);
        day = TimeUtil.getTime("yyyy-MM-dd", today.getTimeInMillis());
        tvBeforeDay.setEnabled(current > 0);
        tvAfterDay.setEnabled(current < 6);
        String dayText = day.replace("-", "月").substring(5) + "日 " + TimeUtil.getWeekDayXingqi(today);
        return dayText;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int itemType = list.get(position).getItemType();
        if (itemType == AirportLineBean.HEADER) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

            headerViewHolder.tvStartDate.setText(getDate(headerViewHolder.tvBeforeDay, headerViewHolder.tvAfterDay));
            // start only overwrites the label when set, while a null end clears it, matching
            // setStation clearing end after a new start.
            if (start != null)
                headerViewHolder.tvStartPlace.setText(start.stationName);
            if (end != null) {
                headerViewHolder.tvEndPlace.setText(end.stationName);
            } else {
                headerViewHolder.tvEndPlace.setText("");
            }
            // The button looks and acts enabled only when both ends are set; onClick checks the
            // same condition again before searching.
            if (start != null && end != null) {
                headerViewHolder.btnQueryBus.setClickable(true);
                headerViewHolder.btnQueryBus.setBackgroundResource(R.drawable.shape_green_btn);
            } else {
                headerViewHolder.btnQueryBus.setClickable(false);
                headerViewHolder.btnQueryBus.setBackgroundResource(R.drawable.shape_gray_btn);
            }


        } else {
            ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
            AirportLineBean airportLineBean = list.get(position);
            if (airportLineBean.startStation != null) {
                contentViewHolder.tv_start_place.setText(airportLineBean.startStation);
            } else {
                contentViewHolder.tv_start_place.setText("");
            }
            if (airportLineBean.endStation != null) {
                contentViewHolder.tv_end_place.setText(airportLineBean.endStation);
            } else {
                contentViewHolder.tv_end_place.setText("");
            }

            // Content rows search the tapped line for today, not the header's selected day,
            // passing stations built from the line's names and city codes plus the line id.
            contentViewHolder.itemView.setOnClickListener(v -> {
                if (!EmUtil.getIsLogin()) {
                    JumpUtil.jumpToLogin(context);
                    return;
                }
                Intent intent = new Intent(context, QueryStationActivity.class);
                intent.putExtra("startStation", createStation(airportLineBean.startStation, airportLineBean.startCityCode));
                intent.putExtra("endStation", createStation(airportLineBean.endStation, airportLineBean.endCityCode));
                intent.putExtra("id", airportLineBean.id);
                intent.putExtra("day", TimeUtil.getTime("yyyy-MM-dd", Calendar.getInstance().getTimeInMillis()));
                context.startActivity(intent);
            });


        }
    }

    /**
     * Builds a Station holding only a name and a city code, which is all these extras carry.
     */
    private Station createStation(String startStation, String startCityCode) {
        Station station = new Station();
        station.stationName = startStation;
        station.cityCode = startCityCode;
        return station;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * All seven clickable views share one onClick that dispatches on view id; the ids differ, so
     * only one branch acts per tap.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvStartPlace;
        ImageView imgEnd;
        TextView tvEndPlace;
        TextView tvBeforeDay;
        TextView tvStartDay;
        TextView tvStartDate;
        TextView tvAfterDay;
        Button btnQueryBus;
        ImageView imgToAllLine;
        LinearLayout LyStart;//选择出发点
        LinearLayout LyEnd;//选择到达点

        public HeaderViewHolder(View itemView) {
            super(itemView);

            tvStartPlace = itemView.findViewById(R.id.tv_start_place);
            imgEnd = itemView.findViewById(R.id.img_end);
            tvEndPlace = itemView.findViewById(R.id.tv_end_place);
            tvBeforeDay = itemView.findViewById(R.id.tv_before_day);
            tvStartDay = itemView.findViewById(R.id.tv_start_day);
            tvStartDate = itemView.findViewById(R.id.tv_start_date);
            tvAfterDay = itemView.findViewById(R.id.tv_after_day);
            btnQueryBus = itemView.findViewById(R.id.btn_query_bus);
            imgToAllLine = itemView.findViewById(R.id.img_to_all_line);//跳转至所有班车列表界面
            LyStart = itemView.findViewById(R.id.ly_start);
            LyEnd = itemView.findViewById(R.id.ly_end);
            LyStart.setOnClickListener(this);
            LyEnd.setOnClickListener(this);
            imgToAllLine.setOnClickListener(this);
            btnQueryBus.setOnClickListener(this);
            tvBeforeDay.setOnClickListener(this);
            tvAfterDay.setOnClickListener(this);
            tvStartDate.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The login check comes before every action, including the date arrows, so without
            // login nothing in the header changes.
            if (!EmUtil.getIsLogin()) {
                JumpUtil.jumpToLogin(context);
                return;
            }
            int id = v.getId();
            if (id == R.id.tv_after_day) {
                current++;
                tvStartDate.setText(getDate(tvBeforeDay, tvAfterDay));
            }
            if (id == R.id.tv_before_day) {
                current--;
                tvStartDate.setText(getDate(tvBeforeDay, tvAfterDay));
            }
            // Arrival is refused until a departure exists. flag 2 asks for departures and 3 for
            // arrivals, and start's city code and name are added whenever start is set, which the
            // arrival screen uses for its request and hint.
            if (id == R.id.ly_start || id == R.id.ly_end) {
                if (id == R.id.ly_end) {
                    if (start == null) {
                        ToastUtil.showMessage(context, "请先选择起点");
                        return;
                    }
                }
                Intent intent = new Intent(context, SelectStationActivity.class);
                intent.putExtra("flag", id == R.id.ly_start ? 2 : 3);
                if (start != null) {
                    intent.putExtra("cityCode", start.cityCode);
                    intent.putExtra("name", start.stationName);
                }
                fragment.startActivityForResult(intent, 1);
                // Recorded after launching; the result only arrives later through setStation,
                // which reads it.
                index = id;
            }
            if (id == R.id.img_to_all_line) {
                Intent intent = new Intent(context, AllLineActivity.class);
                context.startActivity(intent);
            }
            if (id == R.id.btn_query_bus) {
                if (start == null || end == null) {
                    ToastUtil.showMessage(context, "请选择出发地和目的地");
                    return;
                }

                Intent intent = new Intent(context, QueryStationActivity.class);
                intent.putExtra("startStation", start);
                intent.putExtra("endStation", end);
                intent.putExtra("day", day);
                context.startActivity(intent);
            }
            if (id == R.id.tv_start_date) {
                // The picker allows now through now plus 6 × 24 hours (518,400,000 ms, within int
                // range), shows year, month and day, and needs context to be a FragmentActivity to
                // be shown.
                new TimePickerDialog.Builder()
                        .setCallBack((timePickerView, l) -> {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(l);
                            // The offset is the difference in day-of-year from today; with today
                            // at day 364 of a 365-day year and day 2 picked, current becomes 2 +
                            // 365 - 364 = 3.
                            int select = calendar.get(Calendar.DAY_OF_YEAR);
                            Calendar today = Calendar.getInstance();
                            int now = today.get(Calendar.DAY_OF_YEAR);
                            if (select < now) {
                                // selected day lies in the next year
                                select += today.getActualMaximum(Calendar.DAY_OF_YEAR);
                            }
                            current = select - now;
                            tvStartDate.setText(getDate(tvBeforeDay, tvAfterDay));

                        })
                        .setCancelStringId("取消")
                        .setSureStringId("确定")
                        .setTitleStringId("出发时间")
                        .setYearText("年")
                        .setMonthText("月")
                        .setDayText("日")
                        .setHourText("时")
                        .setMinuteText("分")
                        .setCyclic(false)
                        .setMinMillseconds(System.currentTimeMillis())
                        .setMaxMillseconds(System.currentTimeMillis() + 60 * 60 * 1000 * 24 * 6)
                        .setCurrentMillseconds(System.currentTimeMillis())
                        .setType(Type.YEAR_MONTH_DAY)
                        .setThemeColor(ContextCompat.getColor(context, R.color.colorGreen))
                        .setWheelItemTextNormalColor(ContextCompat.getColor(context, R.color.colorSub))
                        .setWheelItemTextSelectorColor(ContextCompat.getColor(context, R.color.colorBlack))
                        .setWheelItemTextSize(12)
                        .build()
                        .show(((FragmentActivity) context).getSupportFragmentManager(), "");
            }

        }
    }

    /**
     * Holds the two station labels of a line row.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView tv_start_place;
        TextView tv_end_place;


        public ContentViewHolder(View itemView) {
            super(itemView);
            tv_start_place = itemView.findViewById(R.id.tv_start_place);
            tv_end_place = itemView.findViewById(R.id.tv_end_place);

        }
    }
}
