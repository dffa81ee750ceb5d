/*
 * Collects the details of a carpool order for one schedule and submits it. initViews fills in the
 * route from the QueryLineListBean passed in the intent. It wires the place pickers, agreement
 * links, phone field and seat counter, then asks the server for the seat limit. The seat count is
 * kept in currentNo: the add and sub arrows only rewrite the count field, and that field's watcher
 * parses it, recomputes the fee and re-checks the create button. Pressing create checks the
 * company id and the phone length, sends the order, and on success opens CreateInfoActivity with
 * the new order id.
 */
package com.garvoza.pinche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.evterel.common.CommonService;
import com.evterel.common.entity.MapPositionModel;
import com.evterel.common.entity.QueryLineListBean;
import com.evterel.component.Config;
import com.evterel.component.activity.WebActivity;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.PhoneUtil;
import com.evterel.component.utils.RequestUtil;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.google.gson.Gson;
import com.garvoza.pinche.PincheService;
import com.garvoza.pinche.R;
import com.garvoza.pinche.entity.BudgetBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CreateActivity extends RxBaseActivity {
    TextView startCity;
    TextView endCity;
    TextView startPlace;
    TextView endPlace;
    TextView inputPhone;
    ImageView sub;
    ImageView add;
    TextView editNumber;
    EditText inputRemark;
    ImageView checkBox;
    TextView agreeText;
    TextView toAgree;
    TextView toCancelText;
    TextView toPasText;
    Button toCreate;
    TextView price;

    public static final int SELECT_PLACE = 17;
    public static final int SELECT_COUPON = 18;

    QueryLineListBean banciInfo;

    LatLng startLatlng;
    LatLng endLatlng;
    String startAddr;
    String endAddr;
    BudgetBean budgetBean;

    /**
     * Seats to buy; starts at 1, and drops to 0 when the field is blank or not a number.
     */
    private int currentNo = 1;
    /**
     * Set back to null on every fee recompute.
     */
    private Long couponId = null;
    /**
     * Seat limit from the server; null until the qureyMaxTicket response arrives.
     */
    private Integer maxTicket;

    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setLeftBack(v -> {
            finish();
        });
        cusToolbar.setTitle("订单信息");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pinche_create;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        banciInfo = (QueryLineListBean) getIntent().getSerializableExtra("banciInfo");

        startCity = findViewById(R.id.start_city);
        endCity = findViewById(R.id.end_city);
        startPlace = findViewById(R.id.start_place);
        endPlace = findViewById(R.id.end_place);
        inputPhone = findViewById(R.id.input_phone);
        sub = findViewById(R.id.sub);
        add = findViewById(R.id.add);
        editNumber = findViewById(R.id.edit_number);
        inputRemark = findViewById(R.id.input_remark);
        checkBox = findViewById(R.id.check_box);
        agreeText = findViewById(R.id.agree_text);
        toAgree = findViewById(R.id.to_agree);
        toCancelText = findViewById(R.id.to_cancel_text);
        toPasText = findViewById(R.id.to_pas_text);
        toCreate = findViewById(R.id.to_create);
        price = findViewById(R.id.price);

        startCity.setText(banciInfo.startStationName);
        endCity.setText(banciInfo.endStationName);

        // The route starts at the schedule's stations, and these coordinates and addresses are
        // what the order sends.
        startLatlng = new LatLng(banciInfo.startLat,banciInfo.startLng);
        endLatlng = new LatLng(banciInfo.endLat,banciInfo.endLng);
        startAddr = banciInfo.startAddress;
        endAddr = banciInfo.endAddress;

        startPlace.setText(startAddr);
        endPlace.setText(endAddr);

        budgetBean = new BudgetBean();

        // Shows the starting price for one seat.
        showFee();


        // Flag 0 marks the start point and flag 1 the end point for WeilanActivity, which is
        // started without waiting for a result here.
        startPlace.setOnClickListener(e -> {
            Intent intent = new Intent(CreateActivity.this, WeilanActivity.class);
            intent.putExtra("flag",0);
            intent.putExtra("data",banciInfo);
            startActivity(intent);
        });

        endPlace.setOnClickListener(e -> {
            Intent intent = new Intent(CreateActivity.this, WeilanActivity.class);
            intent.putExtra("flag",1);
            intent.putExtra("data",banciInfo);
            startActivity(intent);
        });

        initNoEdit();

        // The label and the check box share this one toggle, because a click on the box just
        // performs this click.
        agreeText.setOnClickListener(v -> {
            checkBox.setSelected(!checkBox.isSelected());
            setCreateEnabled();
        });

        checkBox.setOnClickListener(v -> {
            agreeText.performClick();
        });

        toAgree.setOnClickListener(v -> {
            // Each link opens a WebActivity with a string resource and a key that names the page.
            WebActivity.goWebActivity(this, R.string.passengerCreateCarpoolOrderService, "passengerCreateCarpoolOrderService");
        });

        toCancelText.setOnClickListener(v -> {
            WebActivity.goWebActivity(this, R.string.passengerCarpoolRefund, "passengerCarpoolRefund");
        });

        toPasText.setOnClickListener(v -> {
            WebActivity.goWebActivity(this, R.string.passengerCreateCarpoolOrderNotes, "passengerCreateCarpoolOrderNotes");
        });

        // Every change to the phone re-checks the create button.
        inputPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setCreateEnabled();
            }
        });

        // Set after the watcher is attached, so the saved phone counts toward enabling create
        // right away.
        inputPhone.setText(XApp.getMyPreferences().getString("passenger_phone", ""));
        setCreate();

        add.setOnClickListener(v -> {
            // maxTicket is null until qureyMaxTicket returns; taps before then are ignored.
            if (maxTicket == null) {
                return;
            }
            if (currentNo >= maxTicket) {
                ToastUtil.showMessage(this, "已经是最大购买数了");
            } else {
                currentNo++;
                setSubAddEnable();
                // Only rewrites the field; the watcher in initNoEdit then recomputes the fee and
                // the create state.
                editNumber.setText(currentNo + "");
            }
        });

        sub.setOnClickListener(v -> {
            // Tapping never goes below 1, and a count of 0 from a blank field stays at 0.
            if (currentNo > 1) {
                currentNo--;
            }
            setSubAddEnable();
            editNumber.setText(currentNo + "");
        });

        qureyMaxTicket();
    }

    private void initNoEdit() {
        editNumber.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Done on the keyboard drops focus and hides the keyboard, and returns true so the
                // action is consumed.
                editNumber.clearFocus();
                PhoneUtil.hideKeyboard(CreateActivity.this);
                return true;
            }
            return false;
        });
        editNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String sNum = s.toString();
                // Blank input sets the count to 0, which keeps create disabled.
                if (StringUtils.isBlank(sNum)) {
                    currentNo = 0;
                    showFee();
                } else {
                    // Input that is not a number or is out of int range counts as 0; a count above
                    // maxTicket disables create.
                    try {
                        currentNo = Integer.parseInt(sNum);
                    } catch (NumberFormatException e) {
                        currentNo = 0;
                    }
                    // Leaves add enabled while the max is not yet known.
                    setSubAddEnable();
                }

                showFee();
                setCreateEnabled();
            }
        });
    }

    private void showFee() {
        // The fee is seats times the schedule price; for example, 2 seats at price 30 show ¥60.00,
        // and 0 seats show ¥0.00.
        budgetBean.budgetFee = currentNo * banciInfo.price;
        price.setText("¥" + new DecimalFormat("0.00").format(budgetBean.budgetFee));
        // Any coupon choice is cleared whenever the fee is recomputed.
        couponId = null;
    }

    private void setSubAddEnable() {
        // sub is off at 1 or below; add turns off once a known maxTicket is reached, and stays on
        // while the limit is unknown.
        if (currentNo <= 1) {
            sub.setEnabled(false);
        } else {
            sub.setEnabled(true);
        }

        if (maxTicket != null && currentNo >= maxTicket) {
            add.setEnabled(false);
        } else {
            add.setEnabled(true);
        }
    }

    public void setCreateEnabled() {
        // Create is enabled only with both points set, a phone that is not blank, at least one
        // seat and no more than a known maxTicket, and the agreement selected.
        if (startLatlng == null ||
                endLatlng == null ||
                (!StringUtils.isNotBlank(inputPhone.getText().toString()))  ||
                currentNo <= 0 ||
                (maxTicket != null && currentNo > maxTicket) ||
                !checkBox.isSelected()) {
            toCreate.setEnabled(false);
        } else {
            toCreate.setEnabled(true);
        }
    }

    private void setCreate() {
        toCreate.setOnClickListener(v -> {
            // The route is sent as a JSON list of two points: the start with type 1 and the end
            // with type 3, both with sort 0.
            List<MapPositionModel> positionModels = new ArrayList<>();
            MapPositionModel startPosition = new MapPositionModel();
            startPosition.setAddress(startAddr);
            startPosition.setLatitude(startLatlng.latitude);
            startPosition.setLongitude(startLatlng.longitude);
            startPosition.setSort(0);
            startPosition.setType(1);
            positionModels.add(startPosition);

            MapPositionModel endPosition = new MapPositionModel();
            endPosition.setAddress(endAddr);
            endPosition.setLatitude(endLatlng.latitude);
            endPosition.setLongitude(endLatlng.longitude);
            endPosition.setSort(0);
            endPosition.setType(3);
            positionModels.add(endPosition);


            long companyId = EmUtil.getCompanyId();

            // A company id of 0 means no service area, so no order is sent.
            if (companyId == 0) {
                ToastUtil.showMessage(this, "该地暂无服务区域");
                return;
            }

            // Only the length is checked, so any 11 characters pass.
            if (inputPhone.getText().length() != 11) {
                ToastUtil.showMessage(this, "请输入正确的手机号码");
                return;
            }

            Gson gson = new Gson();
            // The request runs on an IO thread and delivers on the main thread; HttpResultFunc2
            // maps the response to the Long passed to the subscriber.
            Observable observable = ApiManager.getInstance().
                    createApi(Config.HOST, CommonService.class)
                    .createCarpoolOrder(banciInfo.timeSlotId
                            , banciInfo.startId
                            , banciInfo.endId
                            , currentNo
                            , inputPhone.getText().toString()
                            , companyId
                            , gson.toJson(positionModels)
                            , inputRemark.getText().toString()
                            , "passenger"
                            , ""
                            ,""
                    )
                    .map(new HttpResultFunc2<Long>())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
            // Held in mRxManager. On success, the city count is refreshed, CreateInfoActivity
            // opens with the returned id as orderId, and this screen closes.
            mRxManager.add(observable
                    .subscribe(new MySubscriber<Long>(this, true, true, aLong -> {
                        RequestUtil.requestCityCount();

                        Intent intent = new Intent(CreateActivity.this, CreateInfoActivity.class);
                        intent.putExtra("orderId", aLong);
                        startActivity(intent);
                        finish();
                    }))
            );
        });

    }


    public void qureyMaxTicket() {
        Observable observable = ApiManager.getInstance().createApi(Config.HOST, PincheService.class).qureyMaxTicket(banciInfo.lineId, banciInfo.timeSlotId)
                .map(new HttpResultFunc2<Integer>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        // Only stores the limit; the add handler, setSubAddEnable and setCreateEnabled read it on
        // their next call.
        mRxManager.add(observable.subscribe(new MySubscriber<Integer>(this, true, true, integer -> {
            maxTicket = integer;
        })));
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
