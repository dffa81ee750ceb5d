/*
 * Shows the driver and schedule from a scanned code and lets the rider pick an alighting stop and
 * buy a ticket. bindData fills the views, and shows the empty panel when the driver is resting or
 * there is no stop past the boarding one. It also sets the default end stop and whether buying is
 * allowed. The buy button opens a bottom sheet of stops. Picking a stop goes through onClick's
 * last branch, which updates endStationId and endStationAddress and calls getNet. getNet fetches
 * the trip, fills in the scanned values, and opens seat selection or order confirmation.
 */
package com.garvoza.dzbus.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.common.StationBean;
import com.evterel.common.activity.SeatSelectActivity;
import com.evterel.common.entity.QueryLineListBean;
import com.evterel.common.entity.ScanPojo;
import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.utils.GlideCircleTransform;
import com.evterel.component.widget.CusToolbar;
import com.garvoza.dzbus.BusService;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.view.ScanBuyBottomSheetDialogFragment;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * ScanBuyActivity
 * 扫码购票
 */
@Route(path = "/dzbus/ScanBuyActivity")
public class ScanBuyActivity extends RxBaseActivity implements View.OnClickListener {

    private TextView scanBuyTvBuy;
    private TextView scanBuyTvStart;
    private TextView scanBuyTvEnd;
    /**
     * Comes from the "data" extra and is read by every later step. Its stationVos list is changed
     * in bindData before the sheet receives it.
     */
    private ScanPojo scanPojo;
    private String endStationAddress;//结束站点地址
    private long endStationId;//结束站点id
    /**
     * Taken from the schedule when its model is 2, and from the line otherwise.
     */
    private int restrict;//约票模式（1不约票，2约票）

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_buy;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        CusToolbar cusToolbar = findViewById(R.id.scan_buy_ctl);
        cusToolbar.setLeftBack(this).setTitle("极速购票");

        scanPojo = (ScanPojo) getIntent().getSerializableExtra("data");

        bindData();
    }

    private void bindData() {
        ImageView portrait = findViewById(R.id.scan_buy_iv);
        TextView name = findViewById(R.id.scan_buy_tv_name);
        TextView time = findViewById(R.id.scan_buy_tv_time);
        TextView ticket = findViewById(R.id.scan_buy_tv_ticket);
        scanBuyTvStart = findViewById(R.id.scan_buy_tv_start);
        scanBuyTvEnd = findViewById(R.id.scan_buy_tv_end);
        scanBuyTvBuy = findViewById(R.id.scan_buy_tv_buy);

        LinearLayout content = findViewById(R.id.scan_buy_ll_content);
        LinearLayout empty = findViewById(R.id.scan_buy_ll_empty);

        // Crops the driver portrait to a circle and caches it on disk in every form.
        RequestOptions mRequestOptions = new RequestOptions().centerCrop().transform(new GlideCircleTransform()).diskCacheStrategy(DiskCacheStrategy.ALL);

        Glide.with(this)
                .load(Config.IMG_SERVER + scanPojo.portraitPath)
                .apply(mRequestOptions)
                .into(portrait);

        name.setText(scanPojo.driverName);

        // Any value other than 1 counts as working.
        if (scanPojo.isRest != 1) {
            //是否休息 0 上班，1休息

            if (scanPojo.scheduleVo.model == 2) {
                restrict = scanPojo.scheduleVo.restrict;
            } else {
                restrict = scanPojo.lineVo.restrict;
            }

            content.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);

            time.setText(scanPojo.scheduleVo.hour);

            // Unrestricted trips show a fixed text instead of a count, so their seat number is
            // never shown.
            if (restrict == 1) {
                ticket.setText("余票充足");
            } else {
                ticket.setText(String.valueOf(scanPojo.scheduleVo.seats));
            }

            // Removes the first stop whose id equals the boarding stop, so it cannot be picked as
            // a destination. Breaking right after the remove stops the for-each before it moves to
            // the next element of the changed list.
            for (StationBean stationBean : scanPojo.stationVos) {
                if (stationBean.id == scanPojo.onStationId) {
                    scanPojo.stationVos.remove(stationBean);
                    break;
                }
            }

            // If the boarding stop was the only one listed, there is nowhere to ride to, so the
            // empty panel is shown instead.
            if (scanPojo.stationVos.isEmpty()) {
                content.setVisibility(View.GONE);
                empty.setVisibility(View.VISIBLE);
                return;
            }

            scanBuyTvStart.setText(scanPojo.onStationName);

            // The label and the id both default to the last station until the rider picks one.
            endStationAddress = scanPojo.stationVos.get(scanPojo.stationVos.size() - 1).name;

            scanBuyTvEnd.setText(endStationAddress);

            endStationId = scanPojo.stationVos.get(scanPojo.stationVos.size() - 1).id;

            scanBuyTvBuy.setOnClickListener(this);

            // For example, restrict 2 with 0 seats disables buying, while restrict 1 enables it
            // whatever the seat count.
            if (restrict == 1) {
                scanBuyTvBuy.setEnabled(true);
            } else {
                if (scanPojo.scheduleVo.seats == 0) {
                    scanBuyTvBuy.setEnabled(false);
                } else {
                    scanBuyTvBuy.setEnabled(true);
                }
            }
        } else {
            content.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_icon) {
            finish();
        } else if (v.getId() == R.id.scan_buy_tv_buy) {
            showDialog();
        } else {
            // Rows in the stop sheet carry their StationBean under the item tag.
            StationBean stationBean = (StationBean) v.getTag(R.id.item);

            scanBuyTvEnd.setText(stationBean.name);

            endStationId = stationBean.id;

            endStationAddress = stationBean.name;

            // Picking a stop fetches the trip and opens the next screen right away, with no second
            // confirmation.
            getNet();
        }
    }

    private void getNet() {
        // Because this is a filter, a response rejected by HttpResultFunc emits nothing, and then
        // no screen is opened.
        Observable<QueryLineListBean> observable = ApiManager.getInstance()
                .createApi(Config.HOST, BusService.class)
                .getBanciInfoByScan(scanPojo.onStationId, endStationId, scanPojo.scheduleVo.lineId, scanPojo.scheduleVo.id)
                .filter(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        mRxManager.add(observable.subscribe(new MySubscriber<>(this, true, false, s -> {
            // Schedules with model 2 go to seat selection and are marked with type "country". All
            // others go to order confirmation.
            Intent intent = new Intent(this, scanPojo.scheduleVo.model == 2 ? SeatSelectActivity.class : DZBusConfirmOrderActivity.class);
            // Overwrites the fetched fields with the scanned schedule and the chosen stops, so the
            // next screen works with the rider's own choice.
            s.id = scanPojo.scheduleVo.id;
            s.lineId = scanPojo.scheduleVo.lineId;
            s.startId = scanPojo.onStationId;
            s.startStationName = scanPojo.lineVo.startStation;
            s.startAddress = scanPojo.onStationName;
            s.endId = endStationId;
            s.endStationName = scanPojo.lineVo.endStation;
            s.endAddress = endStationAddress;
            s.time = scanPojo.scheduleVo.time;
            s.seats = scanPojo.scheduleVo.seats;
            s.restrict = restrict;
            intent.putExtra("queryLineListBean", s);
            if (scanPojo.scheduleVo.model == 2) {
                intent.putExtra("type", "country");
            }
            startActivity(intent);
        })));
    }

    private void showDialog() {
        // Stops the sheet from opening when no ticket can be bought.
        if (!scanBuyTvBuy.isEnabled()) return;

        ScanBuyBottomSheetDialogFragment fragment = new ScanBuyBottomSheetDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", scanPojo.stationVos);
        // Sends the current end stop id along with the candidate stops.
        bundle.putLong("id", endStationId);
        fragment.setArguments(bundle);
        fragment.setOnClickListener(this);
        fragment.show(getSupportFragmentManager(), "tag");
    }

    /**
     * Returns false so that this screen is not closed by a swipe gesture.
     */
    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
