/*
 * Drives the carpool search form: the user picks start and end stations and a travel day, then
 * opens BanciInfoActivity with those three values. Station picks go through WeilanActivity with a
 * shared request code and come back in onActivityResult, where a flag decides which station field
 * is set; an air-line shortcut list can fill both stations and jump straight to the schedule
 * screen. The startStation, endStation and day fields are the shared state written by these
 * pickers and read when querying. Each time the fragment becomes visible it reloads the shortcut
 * list and, for logged-in users, checks for unfinished carpool orders and offers to resume the
 * first.
 */
package com.garvoza.pinche.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evterel.common.CommonService;
import com.evterel.common.entity.AirLine;
import com.evterel.common.entity.Station;
import com.evterel.common.utils.JumpUtil;
import com.evterel.component.Config;
import com.evterel.component.base.RxBaseFragment;
import com.evterel.component.entity.QuanoraBaseOrder;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.LogUtil;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.utils.ToastUtil;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.garvoza.pinche.R;
import com.garvoza.pinche.activity.BanciInfoActivity;
import com.garvoza.pinche.activity.CreateInfoActivity;
import com.garvoza.pinche.activity.PincheMainActivity;
import com.garvoza.pinche.activity.WeilanActivity;
import com.garvoza.pinche.adapter.AirLineAdapter;

import java.util.Calendar;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PinCheFragment extends RxBaseFragment {

    /**
     * One request code serves both station pickers; the returned flag extra, not the code, tells a
     * start pick from an end pick.
     */
    public static final int REQUEST_CODE = 18;
    TextView      chose_start;
    TextView      chose_end;
    TextView      chose_time;
    Button        query_line;
    LinearLayout  airline_con;
    RecyclerView  recyclerView;
    Station startStation;
    Station endStation;
    /**
     * Holds the month and day only, formatted as MM月dd日 with no year, and is passed unchanged as
     * the day extra to the schedule screen.
     */
    private String day;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_pin_che;
    }

    private AlertDialog dialog;

    @Override
    public void finishCreateView(Bundle state) {
        chose_start = parentView.findViewById(R.id.chose_start);
        chose_end = parentView.findViewById(R.id.chose_end);
        chose_time = parentView.findViewById(R.id.chose_time);
        query_line = parentView.findViewById(R.id.query_line);
        airline_con = parentView.findViewById(R.id.airline_con);
        recyclerView = parentView.findViewById(R.id.recycler_view);

        // Every picker first checks login and sends logged-out users to the login screen instead.
        chose_start.setOnClickListener(v -> {
            if (!EmUtil.getIsLogin()) {
                JumpUtil.jumpToLogin(getContext());
            } else {
                Intent intent = new Intent(getContext(), WeilanActivity.class);
                // Flag 0 marks a start-station pick; onActivityResult reads the same flag back
                // from the result.
                intent.putExtra("flag",0);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        chose_end.setOnClickListener(v -> {
            if (!EmUtil.getIsLogin()) {
                JumpUtil.jumpToLogin(getContext());
            } else {
                // The end picker won't open until a start station is chosen, and it passes that
                // station's id as startStationId.
                if (startStation != null) {
                    Intent intent = new Intent(getContext(), WeilanActivity.class);
                    intent.putExtra("flag", 1);
                    intent.putExtra("startStationId", startStation.id);
                    startActivityForResult(intent, REQUEST_CODE);
                } else {
                    ToastUtil.showMessage(getContext(), "请先选择出发地");
                }
            }
        });
        // Defaults to today so a query can run without opening the date picker.
        day = TimeUtil.getTime("MM月dd日", System.currentTimeMillis());
        chose_time.setText(day + " " + TimeUtil.getWeekDayXingqi(Calendar.getInstance()));
        chose_time.setOnClickListener(v -> {
            if (!EmUtil.getIsLogin()) {
                JumpUtil.jumpToLogin(getContext());
            } else {
                // The builder limits choices to dates from now to six days ahead (1000 * 3600 * 24
                // * 6 = 518,400,000 ms, which still fits in an int before being added to the long
                // current time), and YEAR_MONTH_DAY shows only date wheels.
                TimePickerDialog mDialogAll = new TimePickerDialog.Builder()
                        .setCallBack((timePickerView, millSeconds) -> {
                            day = TimeUtil.getTime("MM月dd日", millSeconds);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(millSeconds);
                            chose_time.setText(day + " " + TimeUtil.getWeekDayXingqi(calendar));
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
                        .setMaxMillseconds(System.currentTimeMillis() + 1000 * 3600 * 24 * 6)
                        .setCurrentMillseconds(System.currentTimeMillis())
                        .setType(Type.YEAR_MONTH_DAY)
                        .setThemeColor(ContextCompat.getColor(getContext(), R.color.colorGreen))
                        .setWheelItemTextNormalColor(ContextCompat.getColor(getContext(), R.color.colorSub))
                        .setWheelItemTextSelectorColor(ContextCompat.getColor(getContext(), R.color.colorBlack))
                        .setWheelItemTextSize(12)
                        .build();
                mDialogAll.show(getChildFragmentManager(), "");
            }
        });
        // The query compares the two station ids and refuses identical stops with a toast; it
        // reads both station fields, so both must have been chosen, by the pickers or the shortcut
        // list, before this runs.
        query_line.setOnClickListener(v -> {
            if(startStation.id == endStation.id){
                ToastUtil.showMessage(getContext(),"起点站不能与终点站不能为同一上下车点");
            }else {
                Intent intent = new Intent(getContext(), BanciInfoActivity.class);
                intent.putExtra("startStation", startStation);
                intent.putExtra("endStation", endStation);
                intent.putExtra("day", day);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onVisible() {
        super.onVisible();
        LogUtil.e("PinCheFragment", "onVisible");
        // This runs on every visibility change, so both requests repeat each time the fragment is
        // shown; the running-order check needs login, the shortcut list does not.
        if (EmUtil.getIsLogin()) {
            getRunningOrders();
        }
        getAirLine();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a missing flag extra defaults to 0, so such a
        // result is treated as a start-station pick.
        if (resultCode == Activity.RESULT_OK) {
            if (data.getIntExtra("flag", 0) == 0) {
                startStation = (Station) data.getSerializableExtra("station");
                // Picker results show the station address, while the shortcut list shows station
                // names.
                chose_start.setText(startStation.address);
            } else {
                endStation = (Station) data.getSerializableExtra("station");
                chose_end.setText(endStation.address);
            }
            // The query button is enabled only once both stations are set, and this is checked
            // again after every pick.
            if (startStation != null && endStation != null) {
                query_line.setEnabled(true);
            } else {
                query_line.setEnabled(false);
            }
        }
    }

    /**
     * Loads the air-line shortcuts; each non-empty response installs a fresh layout manager and
     * adapter rather than updating the existing ones.
     */
    private void getAirLine() {
        Observable ob = ApiManager.getInstance()
                .createApi(Config.HOST, CommonService.class)
                .getAirLines()
                .map(new HttpResultFunc2<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());

        mRxManager.add(ob.subscribe(new MySubscriber<List<AirLine>>(
                getContext(),
                false,
                false,
                list -> {
                    // With no air lines, the whole shortcut container is hidden.
                    if (list == null || list.size() == 0) {
                        airline_con.setVisibility(View.GONE);
                    } else {
                        airline_con.setVisibility(View.VISIBLE);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                        AirLineAdapter airLineAdapter = new AirLineAdapter(getContext());
                        // Tapping a shortcut copies both stations from the air line, enables the
                        // query button and opens the schedule screen directly with the current
                        // day, skipping the same-station check that the query button does.
                        airLineAdapter.setListener(airLine -> {
                            if (!EmUtil.getIsLogin()) {
                                JumpUtil.jumpToLogin(getContext());
                            }else {
                                startStation = airLine.startStationVo;
                                endStation = airLine.endStationVo;
                                query_line.setEnabled(true);
                                chose_start.setText(startStation.stationName);
                                chose_end.setText(endStation.stationName);
                                Intent intent = new Intent(getContext(), BanciInfoActivity.class);
                                intent.putExtra("startStation", startStation);
                                intent.putExtra("endStation", endStation);
                                intent.putExtra("day", day);
                                startActivity(intent);
                            }
                        });
                        recyclerView.setAdapter(airLineAdapter);

                        airLineAdapter.setLines(list);
                    }
                })));
    }

    /**
     * Asks for running orders of type carpool; results are observed on the main thread so the
     * dialog can be built in onNext.
     */
    private void getRunningOrders() {
        Observable observable = ApiManager.getInstance()
                .createApi(Config.HOST, CommonService.class)
                .getRunningOrders("carpool")
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        mRxManager.add(observable.subscribe(new MySubscriber<>(
                getContext(),
                false,
                false,
                new NoErrSubscriberListener<List<QuanoraBaseOrder>>() {
                    @Override
                    public void onNext(List<QuanoraBaseOrder> quanoraBaseOrders) {
                        // Only a non-empty list triggers the prompt, and a dialog still showing
                        // from an earlier visit is dismissed first so that repeated visibility
                        // does not stack dialogs.
                        if (quanoraBaseOrders != null && quanoraBaseOrders.size() != 0) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            dialog = new AlertDialog.Builder(getContext())
                                    .setMessage("您还有订单未完成，是否继续行程?")
                                    .setPositiveButton("确定", (dialog, which) -> {
                                        Intent intent = new Intent(getContext(), CreateInfoActivity.class);
                                        // Confirming resumes the first order in the list and
                                        // closes the host only when it is a PincheMainActivity.
                                        intent.putExtra("orderId", quanoraBaseOrders.get(0).id);
                                        startActivity(intent);
                                        dialog.dismiss();
                                        if (activity != null && activity instanceof PincheMainActivity) {
                                            activity.finish();
                                        }
                                    })
                                    .setNegativeButton("取消", (dialog1, which) -> {
                                        dialog1.dismiss();
                                    })
                                    .create();
                            // Neither outside touches nor the back key can dismiss the prompt; the
                            // user must pick a button.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    }
                })));
    }
}
