/*
 * Builds the order confirmation screen for booking chosen seats on a line, as a country bus order
 * or as a carpool order depending on the "type" intent extra. initViews reads the intent first and
 * then builds a RecyclerView whose header shows route, times and phone, whose rows are the chosen
 * passengers, and whose footer holds agreement, links, price and the submit button. Passengers
 * come back from PassengerSelectActivity through onActivityResult and can be swiped away again.
 * createOrder validates the form, posts the order over Rx, and on success routes to the next
 * screen by path and closes this one.
 */
package com.evterel.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evterel.common.CommonService;
import com.evterel.common.R;
import com.evterel.common.adapter.PassengerAdapter;
import com.evterel.common.entity.MapPositionModel;
import com.evterel.common.entity.PassengerBean;
import com.evterel.common.entity.QueryLineListBean;
import com.evterel.common.entity.SeatBean;
import com.evterel.common.utils.JumpUtil;
import com.evterel.component.Config;
import com.evterel.component.activity.WebActivity;
import com.evterel.component.app.ActManager;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.utils.DensityUtil;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.RequestUtil;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.SwipeMenuLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SeatOrderInfoActivity extends RxBaseActivity {

    private CusToolbar seatOrderInfoCtb;
    private RecyclerView seatOrderRv;
    /**
     * Its data list is the passenger list sent with the order, and createOrder compares its size
     * with chooseSeatList.
     */
    private BaseQuickAdapter<PassengerBean, BaseViewHolder> adapter;

    private TextView seatOrderInfoTvStartStation;
    private TextView seatOrderInfoTvEndStation;
    private TextView seatOrderInfoTvStartTime;
    private TextView seatOrderInfoTvEndTime;
    private TextView seatOrderInfoTvDesc;
    private TextView seatOrderInfoTvStartStationChoose;
    private TextView seatOrderInfoTvEndStationChoose;
    private EditText seatOrderInfoEtPhone;
    private TextView seatOrderInfoTvHaveSeatInfo;
    /**
     * Seats picked on the previous screen; the header text, the passenger-count check and the
     * order payload all read it, so it must be present before the header and footer are built.
     */
    private ArrayList<SeatBean> chooseSeatList;
    private QueryLineListBean queryLineListBean;
    /**
     * Price from the intent, defaulting to 0 when the extra is absent; it is only displayed in the
     * footer, never recomputed here.
     */
    private double prise;
    private FrameLayout itemPassengerSelectHeaderFl;
    private TextView seatOrderInfoTvCoupon;
    private EditText seatOrderInfoEtDesc;
    private ImageView seatOrderInfoIvContact;
    private TextView seatOrderInfoTvContact;
    private TextView seatOrderInfoTvCancelDesc;
    private TextView seatOrderInfoTvPassInfo;
    private TextView seatOrderInfoTvPrice;
    private Button seatOrderInfoBt;
    /**
     * Non-null only while the extra "add passenger" row is attached as a footer; the delete
     * handler and onActivityResult use it to attach that row at most once.
     */
    private View passengerFooterView;
    /**
     * True only when type equals "country"; a null or other type selects the carpool branch
     * everywhere.
     */
    private boolean isCountry;
    private String type;

    @Override
    public int getLayoutId() {
        return R.layout.activity_seat_order_info;
    }

    private void getIntentData() {
        // Unchecked casts: a missing extra leaves these null, and the header and order code
        // dereference them without a check.
        chooseSeatList = (ArrayList<SeatBean>) getIntent().getSerializableExtra("data");
        queryLineListBean = (QueryLineListBean) getIntent().getSerializableExtra("queryLineListBean");
        prise = getIntent().getDoubleExtra("prise", 0);
        type = getIntent().getStringExtra("type");
        // TextUtils.equals is null-safe, so a missing type simply yields false.
        isCountry = TextUtils.equals(type, "country");
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Must run before getHeaderView and getFooterView, which read queryLineListBean,
        // chooseSeatList, prise and isCountry.
        getIntentData();
        seatOrderRv = findViewById(R.id.seatOrderRv);
        seatOrderRv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PassengerAdapter(2);

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int itemId = view.getId();
                if (itemId == R.id.itemPassengerSelectContentTvDelete) {
                    // Removes by element rather than by index, then the size check below drops the
                    // add-passenger footer once the last passenger is gone so onActivityResult can
                    // attach it again.
                    adapter.getData().remove(adapter.getData().get(position));
                    if (adapter.getData().size() == 0 && passengerFooterView != null) {
                        adapter.removeFooterView(passengerFooterView);
                        passengerFooterView = null;
                    }
                    ((SwipeMenuLayout) adapter.getViewByPosition(seatOrderRv,
                            position + adapter.getHeaderLayoutCount(),
                            R.id.itemPassengerSelectContentSml)).quickClose();
                    adapter.notifyDataSetChanged();
                }
            }
        });

        adapter.addHeaderView(getHeaderView());
        adapter.addFooterView(getFooterView());
        // With no passengers the list shows a taller add-passenger row as its empty view instead
        // of the footer variant.
        adapter.setEmptyView(getPassengerView(true));
        // Keeps the route header and order footer visible even while the passenger list is empty.
        adapter.setHeaderFooterEmpty(true, true);
        seatOrderRv.setAdapter(adapter);
    }

    /**
     * Inflates the add-passenger row used both as the empty view and as the footer; only the
     * empty-view variant gets a fixed height of 100 dp.
     */
    public View getPassengerView(boolean isEmptyView) {
        View passengerHeaderView = getLayoutInflater().inflate(R.layout.item_passenger_select_header, seatOrderRv, false);
        passengerHeaderView.findViewById(R.id.itemPassengerSelectHeaderV).setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = passengerHeaderView.getLayoutParams();
        if (isEmptyView) {
            layoutParams.height = DensityUtil.dp2px(this, 100);
        }
        passengerHeaderView.setLayoutParams(layoutParams);
        passengerHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SeatOrderInfoActivity.this, PassengerSelectActivity.class);
                intent.putExtra("data", chooseSeatList);
                // Passes a copy of the current passengers so the selection screen can preselect
                // them without holding the adapter's own list.
                intent.putExtra("chooseList", new ArrayList<>(adapter.getData()));
                startActivityForResult(intent, 16);
            }
        });

        return passengerHeaderView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 17 is handled, and the request code is not checked; any other result
        // leaves the list unchanged.
        if (resultCode == 17) {
            // data is dereferenced directly, so a result of 17 must always carry the "data" list.
            List<PassengerBean> list = (List<PassengerBean>) data.getSerializableExtra("data");
            adapter.setNewData(list);
            // Index 0 places the add-passenger row above the order footer, and the null check
            // keeps repeated selections from stacking extra rows.
            if (passengerFooterView == null) {
                passengerFooterView = getPassengerView(false);
                adapter.addFooterView(passengerFooterView, 0);
            }
        }
    }


    public View getFooterView() {
        View view = getLayoutInflater().inflate(R.layout.item_seat_order_info_footer, seatOrderRv, false);
        // Binds the footer widgets into fields that createOrder later reads, so this runs once,
        // from initViews, before any order can be created.
        itemPassengerSelectHeaderFl = view.findViewById(R.id.itemPassengerSelectHeaderFl);
        seatOrderInfoTvCoupon = view.findViewById(R.id.seatOrderInfoTvCoupon);
        seatOrderInfoEtDesc = view.findViewById(R.id.seatOrderInfoEtDesc);
        seatOrderInfoIvContact = view.findViewById(R.id.seatOrderInfoIvContact);
        seatOrderInfoTvContact = view.findViewById(R.id.seatOrderInfoTvContact);
        seatOrderInfoTvCancelDesc = view.findViewById(R.id.seatOrderInfoTvCancelDesc);
        seatOrderInfoTvPassInfo = view.findViewById(R.id.seatOrderInfoTvPassInfo);
        seatOrderInfoTvPrice = view.findViewById(R.id.seatOrderInfoTvPrice);
        seatOrderInfoBt = view.findViewById(R.id.seatOrderInfoBt);
        // The agreement icon starts selected; its selected state is the consent flag that
        // createOrder checks first.
        seatOrderInfoIvContact.setSelected(true);
        seatOrderInfoIvContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seatOrderInfoIvContact.setSelected(!seatOrderInfoIvContact.isSelected());
            }
        });
        // One shared listener picks the web page by the clicked view's id and by isCountry; each
        // of the three views it is attached to matches one branch.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String htmlPath = "";
                int toolbarTitleId = 0;
                if (view.getId() == R.id.seatOrderInfoTvPassInfo) {
                    htmlPath = isCountry ? "passengerCreateCountryOrderNotes" : "passengerCreateCarpoolOrderNotes";
                    toolbarTitleId = R.string.passengerCreateOrderNotes;
                } else if (view.getId() == R.id.seatOrderInfoTvCancelDesc) {
                    htmlPath = isCountry ? "passengerCountryRefund" : "passengerCarpoolRefund";
                    toolbarTitleId = R.string.passengerRefund;
                } else if (view.getId() == R.id.seatOrderInfoTvContact) {
                    htmlPath = isCountry ? "passengerCreateCountryOrderService" : "passengerCreateCarpoolOrderService";
                    toolbarTitleId = R.string.passengerOrderService;
                }
                WebActivity.goWebActivity(SeatOrderInfoActivity.this, toolbarTitleId, htmlPath);
            }
        };
        seatOrderInfoTvContact.setOnClickListener(onClickListener);
        seatOrderInfoTvCancelDesc.setOnClickListener(onClickListener);
        seatOrderInfoTvPassInfo.setOnClickListener(onClickListener);
        // Plain double concatenation, so a prise of 25 shows as "¥ 25.0" with no formatting.
        seatOrderInfoTvPrice.setText("¥ " + prise);
        seatOrderInfoBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createOrder();
            }
        });
        return view;
    }

    public void createOrder() {
        // Checks run in a fixed order (consent, non-empty phone, passenger count), and the first
        // failure shows a toast and returns without any request.
        if (!seatOrderInfoIvContact.isSelected()) {
            ToastUtil.showMessage(this, "请阅读并同意《用户服务协议》");
            return;
        }
        if (TextUtils.isEmpty(seatOrderInfoEtPhone.getText())) {
            ToastUtil.showMessage(this, "请输入联系电话");
            return;
        }
        // Each seat needs exactly one passenger: with 2 seats and 1 passenger the toast asks for 2
        // and no order is sent.
        if (adapter.getData().size() != chooseSeatList.size()) {
            ToastUtil.showMessage(this, "请选择" + chooseSeatList.size() + "位乘客");
            return;
        }

        // Raw Observable so both service calls can share the one subscription chain below.
        Observable observable;
        if (isCountry) {
            // Country orders send station and line ids, the phone and remark text, and passengers
            // and seats serialized to JSON with Gson, plus fixed literal arguments.
            observable = ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                    .createDzBusOrder(queryLineListBean.startId, queryLineListBean.endId, queryLineListBean.id, "passenger",
                            queryLineListBean.lineId, 0, seatOrderInfoEtPhone.getText().toString(),
                            seatOrderInfoEtDesc.getText().toString(), "custom", new Gson().toJson(adapter.getData()),
                            new Gson().toJson(chooseSeatList));
        } else {
            long companyId = EmUtil.getCompanyId();
            // A company id of 0 stops carpool orders here with a toast, before any positions are
            // built or a request is made.
            if (companyId == 0) {
                ToastUtil.showMessage(this, "该地暂无服务区域");
                return;
            }

            // The carpool request carries the route as a JSON list of two positions: start with
            // type 1 and end with type 3, both with sort 0.
            List<MapPositionModel> mapPositionModels = new ArrayList<>();
            MapPositionModel startMapPositionModel = new MapPositionModel();
            startMapPositionModel.setAddress(queryLineListBean.startAddress);
            startMapPositionModel.setLatitude(queryLineListBean.startLat);
            startMapPositionModel.setLongitude(queryLineListBean.startLng);
            startMapPositionModel.setSort(0);
            startMapPositionModel.setType(1);
            mapPositionModels.add(startMapPositionModel);

            MapPositionModel endMapPositionModel = new MapPositionModel();
            endMapPositionModel.setAddress(queryLineListBean.endAddress);
            endMapPositionModel.setLatitude(queryLineListBean.endLat);
            endMapPositionModel.setLongitude(queryLineListBean.endLng);
            endMapPositionModel.setSort(0);
            endMapPositionModel.setType(3);
            mapPositionModels.add(endMapPositionModel);

            observable = ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                    .createCarpoolOrder(queryLineListBean.timeSlotId, queryLineListBean.startId, queryLineListBean.endId, 1,
                            seatOrderInfoEtPhone.getText().toString(),
                            companyId, new Gson().toJson(mapPositionModels),
                            seatOrderInfoEtDesc.getText().toString(), "passenger",
                            new Gson().toJson(adapter.getData()), new Gson().toJson(chooseSeatList));
        }

        // The subscription is added to mRxManager from the base activity; the request runs on the
        // io scheduler and results are handled on the main thread.
        mRxManager.add(observable
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<>(this, true, false, new NoErrSubscriberListener<Long>() {
                    @Override
                    public void onNext(Long orderId) {
                        RequestUtil.requestCityCount();
                        // Closes activities above the target activity class from JumpUtil before
                        // routing onward to the order page.
                        ActManager.getInstance().finishTopFromTargetActivity
                                (SeatOrderInfoActivity.this,
                                        JumpUtil.getJumpClass());
                        if (isCountry) {
                            // The two destinations take the id under different extra keys,
                            // "order_id" with a type of 1 here and "orderId" for carpool, so the
                            // keys must match what each route reads.
                            ARouter.getInstance().build("/dzbus/DZBusConfirmOrderActivity").withLong("order_id", orderId).withInt("type", 1).navigation();
                            finish();
                        } else {
                            ARouter.getInstance().build("/pinche/CreateInfoActivity").withLong("orderId", orderId).navigation();
                            finish();
                        }
                    }
                })));
    }

    /**
     * Binds the header widgets and fills them from queryLineListBean, which getIntentData must
     * already have set.
     */
    public View getHeaderView() {
        View view = getLayoutInflater().inflate(R.layout.item_seat_order_info_header, seatOrderRv, false);
        seatOrderInfoTvStartStation = view.findViewById(R.id.seatOrderInfoTvStartStation);
        seatOrderInfoTvEndStation = view.findViewById(R.id.seatOrderInfoTvEndStation);
        seatOrderInfoTvStartTime = view.findViewById(R.id.seatOrderInfoTvStartTime);
        seatOrderInfoTvEndTime = view.findViewById(R.id.seatOrderInfoTvEndTime);
        seatOrderInfoTvDesc = view.findViewById(R.id.seatOrderInfoTvDesc);
        seatOrderInfoTvStartStationChoose = view.findViewById(R.id.seatOrderInfoTvStartStationChoose);
        seatOrderInfoTvEndStationChoose = view.findViewById(R.id.seatOrderInfoTvEndStationChoose);
        seatOrderInfoEtPhone = view.findViewById(R.id.seatOrderInfoEtPhone);
        // Pre-fills the contact phone from stored preferences only when a non-empty value was
        // saved there.
        if (!TextUtils.isEmpty(XApp.getMyPreferences().getString("passenger_phone", ""))) {
            seatOrderInfoEtPhone.setText(XApp.getMyPreferences().getString("passenger_phone", ""));
        }
        seatOrderInfoTvHaveSeatInfo = view.findViewById(R.id.seatOrderInfoTvHaveSeatInfo);

        seatOrderInfoTvStartStation.setText(queryLineListBean.startStationName);
        seatOrderInfoTvEndStation.setText(queryLineListBean.endStationName);
        seatOrderInfoTvStartStationChoose.setText(queryLineListBean.startAddress);
        if (TextUtils.equals(type, "country")) {
            // For country orders the station choice texts lose their compound drawables.
            seatOrderInfoTvStartStationChoose.setCompoundDrawables(null, null, null, null);
        }
        seatOrderInfoTvEndStationChoose.setText(queryLineListBean.endAddress);
        if (TextUtils.equals(type, "country")) {
            seatOrderInfoTvEndStationChoose.setCompoundDrawables(null, null, null, null);
        }
        // Line times arrive in seconds and are scaled to milliseconds, so a departureTime of 3600
        // becomes 3600000 before formatting as hours and minutes.
        seatOrderInfoTvStartTime.setText(TimeUtil.getTime("HH:mm", queryLineListBean.departureTime * 1000L));
        seatOrderInfoTvEndTime.setText(TimeUtil.getTime("HH:mm", queryLineListBean.arriveTime * 1000L));

        // Only country orders show the departure date and weekday line; carpool hides it with GONE
        // so it takes no space.
        if (TextUtils.equals(type, "country")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(queryLineListBean.departureTime * 1000L);
            seatOrderInfoTvDesc.setVisibility(View.VISIBLE);
            seatOrderInfoTvDesc.setText("出发日期:" + TimeUtil.getTime("MM月dd日 ", queryLineListBean.departureTime * 1000L) + TimeUtil.getWeekDay(calendar));
        } else {
            seatOrderInfoTvDesc.setVisibility(View.GONE);
        }

        seatOrderInfoTvHaveSeatInfo.setText(getSeatText());
        // Selected state is set on the seat summary text view, which can drive selector styling or
        // marquee scrolling in the layout.
        seatOrderInfoTvHaveSeatInfo.setSelected(true);

        return view;
    }

    /**
     * Joins each seat's description with "; " and no trailing separator, so seats a, b and c give
     * "a; b; c" and an empty list gives "".
     */
    private String getSeatText() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < chooseSeatList.size(); i++) {
            stringBuilder.append(chooseSeatList.get(i).getDescAndSeatInfo());
            if (i != chooseSeatList.size() - 1) stringBuilder.append("; ");
        }
        return stringBuilder.toString();
    }

    @Override
    public boolean isEnableSwipe() {
        // Swipe-to-close from the base activity is turned off for this screen.
        return false;
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        seatOrderInfoCtb = findViewById(R.id.seatOrderInfoCtb);
        // The back icon only finishes this activity; it does not return any result to the caller.
        seatOrderInfoCtb.setTitle("订单信息")
                .setLeftIcon(R.mipmap.center_back_black, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
    }
}
