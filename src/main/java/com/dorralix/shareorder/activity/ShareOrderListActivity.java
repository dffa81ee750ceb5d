/*
 * One RecyclerView alternates between two adapters: the published routes and the passenger's own
 * bookings. showRoutes and showMyOrders each retitle the toolbar, point its right button at the
 * other view, swap the adapter and fetch page 1 of up to 100 items. Tapping a route leads through
 * bookSeats to DownOrderDialog, a booking request and, on success, the bookings view. Every
 * request is added to mRxManager, inherited from RxBaseActivity.
 */
package com.dorralix.shareorder.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dorralix.shareorder.R;
import com.dorralix.shareorder.ShareOrderService;
import com.dorralix.shareorder.adapter.MyShareOrderAdapter;
import com.dorralix.shareorder.adapter.ShareOrderAdapter;
import com.dorralix.shareorder.bean.ShareRoute;
import com.dorralix.shareorder.dialog.DownOrderDialog;
import com.evterel.common.utils.JumpUtil;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shared routes ("拼车路线"): the routes drivers publish, with a tap to book seats on one; the
 * toolbar switches to the passenger's own bookings ("我的拼单").
 */
@Route(path = "/shareorder/ShareOrderListActivity")
public class ShareOrderListActivity extends RxBaseActivity {

    private CusToolbar toolbar;
    private RecyclerView recyclerView;
    private TextView tvEmpty;

    /**
     * Both adapters are built once and reused, so switching only swaps which one the list shows;
     * its earlier items stay until the new fetch replaces them.
     */
    private ShareOrderAdapter routeAdapter;
    private MyShareOrderAdapter myOrderAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_share_order_list;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.share_order_ctb);
        toolbar.setLeftBack(v -> finish());
        recyclerView = findViewById(R.id.share_order_rv);
        tvEmpty = findViewById(R.id.share_order_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        routeAdapter = new ShareOrderAdapter(this);
        // The listener receives the tapped ShareRoute itself, so booking needs no position lookup.
        routeAdapter.setItemClickListener((view, shareRoute) -> bookSeats(shareRoute));
        myOrderAdapter = new MyShareOrderAdapter(this);

        // Routes are the starting view; login is demanded only for the bookings view and for
        // booking.
        showRoutes();
    }

    private void showRoutes() {
        toolbar.setTitle("拼车路线");
        // The bookings request needs the passenger id, so a guest is sent to login instead.
        toolbar.setRightText("我的拼单", v -> {
            if (!EmUtil.getIsLogin()) {
                JumpUtil.jumpToLogin(this);
                return;
            }
            showMyOrders();
        });
        recyclerView.setAdapter(routeAdapter);
        // Fetched on the io scheduler and delivered on the main thread; HttpResultFunc filters the
        // response before the subscriber's callback runs.
        mRxManager.add(ApiManager.getInstance().createApi(Config.HOST, ShareOrderService.class)
                .shareRoutes(1, 100)
                .filter(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<>(this, true, false, result -> {
                    routeAdapter.setBaseOrders(result.data);
                    // The empty label is shared by both views and follows whichever fetch finished
                    // last.
                    tvEmpty.setVisibility(result.data.isEmpty() ? View.VISIBLE : View.GONE);
                })));
    }

    private void showMyOrders() {
        toolbar.setTitle("我的拼单");
        // The way back to routes needs no login check.
        toolbar.setRightText("拼车路线", v -> showRoutes());
        recyclerView.setAdapter(myOrderAdapter);
        mRxManager.add(ApiManager.getInstance().createApi(Config.HOST, ShareOrderService.class)
                .myShareOrders(EmUtil.getPasId(), 1, 100)
                .filter(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<>(this, true, false, result -> {
                    myOrderAdapter.setBaseOrders(result.data);
                    tvEmpty.setVisibility(result.data.isEmpty() ? View.VISIBLE : View.GONE);
                })));
    }

    /**
     * Books 1..free seats of the route with a required remark; success shows the own bookings.
     */
    private void bookSeats(ShareRoute shareRoute) {
        if (!EmUtil.getIsLogin()) {
            JumpUtil.jumpToLogin(this);
            return;
        }
        // Free seats are total minus sold; 4 seats with 3 sold leaves 1, and 0 or fewer ends here
        // with a toast.
        int free = shareRoute.seats - shareRoute.saleSeats;
        if (free <= 0) {
            ToastUtil.showMessage(this, "该路线已无空余座位");
            return;
        }
        DownOrderDialog dialog = new DownOrderDialog(this, free);
        dialog.setMyItemClicklistener((view, number, remark) -> {
            // The dialog closes before any request; a null number ends the flow without booking.
            dialog.dismiss();
            if (number == null) {
                return;
            }
            // Name and phone come from stored preferences and are empty if never saved; the seat
            // count arrives as a string and is parsed here.
            mRxManager.add(ApiManager.getInstance().createApi(Config.HOST, ShareOrderService.class)
                    .createShareOrder(shareRoute.id, EmUtil.getPasId(),
                            XApp.getMyPreferences().getString("passenger_name", ""),
                            XApp.getMyPreferences().getString("passenger_phone", ""),
                            Integer.parseInt(number), remark)
                    .filter(new HttpResultFunc<>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MySubscriber<>(this, true, false, result -> {
                        ToastUtil.showMessage(this, "预约成功");
                        // Reloading through showMyOrders also switches the toolbar and the list,
                        // so the new booking is in view.
                        showMyOrders();
                    })));
        });
        dialog.show();
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
