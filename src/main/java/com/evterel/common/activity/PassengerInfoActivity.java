/*
 * Shows the riders of one order: the order id comes from the launching intent, a list with a
 * header row is set up, and one server request fills both. The response's comma-separated sort
 * field becomes one header label per entry, and its detail list goes to the adapter. A missing
 * order id or a failed request closes the screen.
 */
package com.evterel.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evterel.common.CommonService;
import com.evterel.common.R;
import com.evterel.common.adapter.PassengerAdapter;
import com.evterel.common.entity.PassengerRiderBean;
import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.utils.CommonUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PassengerInfoActivity extends RxBaseActivity {

    private String type;
    private long orderId;

    private RecyclerView passengerInfoRv;
    private PassengerAdapter adapter;
    private LinearLayout passengerInfoHeaderLl;

    @Override
    public int getLayoutId() {
        return R.layout.activity_passenger_info;
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar cusToolbar = findViewById(R.id.passengerInfoCtb);
        cusToolbar.setTitle("乘车人信息")
                .setLeftIcon(R.mipmap.center_back_black, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        type = getIntent().getStringExtra("type");
        // -1 marks an absent extra, so the check below can tell a missing id from a real one.
        orderId = getIntent().getLongExtra("orderId", -1);
        if (orderId == -1) {
            ToastUtil.showMessage(this, "数据发生错误,请重试");
            finish();
            // finish() does not end this method, so the return keeps the list setup and the
            // request from running for a closed screen.
            return;
        }

        passengerInfoRv = findViewById(R.id.passengerInfoRv);

        passengerInfoRv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PassengerAdapter(1);
        // The header is built here, before getNet, because setHeaderData later adds its labels
        // into passengerInfoHeaderLl.
        adapter.addHeaderView(getHeaderView());
        passengerInfoRv.setAdapter(adapter);

        getNet();
    }

    private View getHeaderView() {
        // Passing the list as parent lets the header's layout params resolve, while false leaves
        // attaching it to the adapter.
        View view = getLayoutInflater().inflate(R.layout.passenger_info_header, passengerInfoRv, false);
        passengerInfoHeaderLl = view.findViewById(R.id.passengerInfoHeaderLl);
        return view;
    }

    private void setHeaderData(PassengerRiderBean bean) {
        // Each comma-separated piece must parse as an int; for example "1,3" yields two labels
        // described for bean.type, and a non-numeric piece makes parseInt throw.
        String[] sortArr = bean.sorts.split(",");
        for (String s : sortArr) {
            TextView textView = (TextView) getLayoutInflater().inflate(R.layout.passenger_info_header_item, passengerInfoRv, false);
            textView.setText(CommonUtil.getPassengerDesc(bean.type, Integer.parseInt(s)));
            // Labels are appended without clearing, so each call adds to what earlier calls added.
            passengerInfoHeaderLl.addView(textView);
        }
    }

    private void getNet() {
        // The request runs on the io scheduler and results are delivered on the main thread, so
        // onNext can touch views directly.
        ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .getPassengerRider(orderId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<>(this, true, false, new HaveErrSubscriberListener<PassengerRiderBean>() {
                    @Override
                    public void onNext(PassengerRiderBean passengerRiderBean) {
                        setHeaderData(passengerRiderBean);
                        adapter.setNewData(passengerRiderBean.passengerRiderDetailsVos);
                    }

                    @Override
                    public void onError(int code) {
                        // Any error code closes the screen instead of leaving an empty list.
                        finish();
                    }
                }));
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
