/*
 * Reads the schedule bean and "type" from the Intent, shows the segment and departure time, and
 * loads seats into a four-column grid. chooseSeatList holds the picked seats; the adapter reads it
 * to mark cells, and each tap redraws the grid and the price. next passes a copy of that list,
 * with the bean, price and type, to SeatOrderInfoActivity.
 */
package com.evterel.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evterel.common.CommonService;
import com.evterel.common.R;
import com.evterel.common.entity.QueryLineListBean;
import com.evterel.common.entity.SeatBean;
import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.result.EmResult2;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Seat picking for a schedule with model 2: the free seats of the segment are loaded ("country"
 * by scheduleId, "carpool" by timeSlotId), the user taps seats on and off, and the chosen seats go
 * on to SeatOrderInfoActivity with the total price.
 */
public class SeatSelectActivity extends RxBaseActivity {

    private QueryLineListBean queryLineListBean;
    /**
     * Any value other than "country", null included, selects the carpool request.
     */
    private String type;
    private BaseQuickAdapter<SeatBean, BaseViewHolder> adapter;
    private final ArrayList<SeatBean> chooseSeatList = new ArrayList<>();
    private TextView seatSelectTvPrice;

    @Override
    public int getLayoutId() {
        return R.layout.activity_seat_select;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Required: its fields are read below without a null check.
        queryLineListBean = (QueryLineListBean) getIntent().getSerializableExtra("queryLineListBean");
        type = getIntent().getStringExtra("type");

        TextView seatSelectTvLine = findViewById(R.id.seatSelectTvLine);
        // departureTime is taken as seconds; the long literal keeps the multiplication from
        // overflowing int.
        seatSelectTvLine.setText(queryLineListBean.startStationName + " - " + queryLineListBean.endStationName
                + "  " + TimeUtil.getTime("MM月dd日 HH:mm", queryLineListBean.departureTime * 1000L));

        RecyclerView seatSelectRv = findViewById(R.id.seatSelectRv);
        seatSelectRv.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new BaseQuickAdapter<SeatBean, BaseViewHolder>(R.layout.item_seat_select) {
            @Override
            protected void convert(BaseViewHolder helper, SeatBean item) {
                TextView seatTv = helper.getView(R.id.itemSeatSelectTv);
                seatTv.setText(item.getDescAndSeatInfo());
                // Only status 0 is free; other seats are drawn disabled, and the click handler
                // refuses them too.
                seatTv.setEnabled(item.status == 0);
                // contains relies on SeatBean's equals to find the seat in chooseSeatList.
                seatTv.setSelected(chooseSeatList.contains(item));
            }
        };
        adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            SeatBean seat = adapter.getData().get(position);
            if (seat.status != 0) {
                ToastUtil.showMessage(this, "该座位已售出");
                return;
            }
            // remove returns false for a seat not yet chosen, so one call unselects a chosen seat
            // and otherwise the seat is added.
            if (!chooseSeatList.remove(seat)) {
                chooseSeatList.add(seat);
            }
            adapter.notifyDataSetChanged();
            seatSelectTvPrice.setText("¥ " + getPrise());
        });
        seatSelectRv.setAdapter(adapter);

        // Assigned after the click listener is set, which works because taps can only come once
        // initViews has returned.
        seatSelectTvPrice = findViewById(R.id.seatSelectTvPrice);
        seatSelectTvPrice.setText("¥ " + getPrise());
        findViewById(R.id.seatSelectBt).setOnClickListener(v -> next());

        getSeats();
    }

    /**
     * Price per seat times the chosen seats; 25.1 for 3 seats gives 75.3.
     */
    private double getPrise() {
        // BigDecimal.valueOf goes through the double's decimal text, avoiding the binary rounding
        // error plain double multiplication can add; no chosen seats gives 0.0.
        return BigDecimal.valueOf(queryLineListBean.price).multiply(BigDecimal.valueOf(chooseSeatList.size())).doubleValue();
    }

    private void getSeats() {
        CommonService service = ApiManager.getInstance().createApi(Config.HOST, CommonService.class);
        // Both requests yield the same EmResult2 type, so the single chain below serves either
        // kind of schedule.
        Observable<EmResult2<List<SeatBean>>> observable = TextUtils.equals(type, "country")
                ? service.queryBusSeats(queryLineListBean.id, queryLineListBean.startId, queryLineListBean.endId)
                : service.queryCarpoolSeats(queryLineListBean.timeSlotId, queryLineListBean.startId, queryLineListBean.endId);
        // HttpResultFunc2 unwraps the seat list, which replaces the grid's data.
        mRxManager.add(observable
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<>(this, true, false, seats -> adapter.setNewData(seats))));
    }

    private void next() {
        // Stops here with a toast, so the next screen always gets at least one seat.
        if (chooseSeatList.isEmpty()) {
            ToastUtil.showMessage(this, "请选择座位");
            return;
        }
        Intent intent = new Intent(this, SeatOrderInfoActivity.class);
        // A fresh ArrayList of the seats chosen at this moment, which is Serializable as putExtra
        // needs.
        intent.putExtra("data", new ArrayList<>(chooseSeatList));
        intent.putExtra("queryLineListBean", queryLineListBean);
        // The key is spelled "prise", and the price is computed at the moment of the tap.
        intent.putExtra("prise", getPrise());
        intent.putExtra("type", type);
        startActivity(intent);
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar seatSelectCtb = findViewById(R.id.seatSelectCtb);
        seatSelectCtb.setTitle("选择座位")
                .setLeftIcon(R.mipmap.center_back_black, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
