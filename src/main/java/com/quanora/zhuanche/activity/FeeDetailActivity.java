/*
 * Shows an order's fee breakdown in a RecyclerView. The data comes either from the network, when
 * the intent carries an orderId, or as a serialized FeeDetailBean under the "data" extra. Both
 * routes end in bindData, which flattens the bean into a typed row list for DetailAdapter. The
 * orderId field is shared by both routes: -1 marks the offline route, and it also decides whether
 * the adapter receives an id.
 */
package com.quanora.zhuanche.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.quanora.zhuanche.R;
import com.quanora.zhuanche.ZhuancheService;
import com.quanora.zhuanche.adapter.DetailAdapter;
import com.quanora.zhuanche.entity.AdapterBottomBean;
import com.quanora.zhuanche.entity.AdapterHeaderBean;
import com.quanora.zhuanche.entity.AdapterSubBottomBean;
import com.quanora.zhuanche.entity.AdapterSubtitleBean;
import com.quanora.zhuanche.entity.AdapterTitleBean;
import com.quanora.zhuanche.entity.FeeDetailBean;
import com.quanora.zhuanche.entity.FeeDetailListBean;
import com.quanora.zhuanche.entity.FeeDetailListDetailBean;
import com.quanora.zhuanche.entity.KeyValueBean;
import com.quanora.zhuanche.interfaces.IType;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeeDetailActivity extends RxBaseActivity {


  private CusToolbar feeDetailCtb;
  private RecyclerView feeDetailRv;
  private long orderId;
  private DetailAdapter adapter;
  private boolean isFinish;

  @Override
  public int getLayoutId() {
    return R.layout.activity_fee_detail;
  }

  @Override
  public void initViews(Bundle savedInstanceState) {
    // This is read before the adapter is built because DetailAdapter takes the flag in its
    // constructor.
    isFinish = getIntent().getBooleanExtra("isFinish", false);

    feeDetailRv = findViewById(R.id.fee_detail_rv);
    feeDetailCtb = findViewById(R.id.fee_detail_ctb);
    feeDetailCtb.setTitle("资费明细").setLeftBack(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    feeDetailRv.setLayoutManager(new LinearLayoutManager(this));
    adapter = new DetailAdapter(this, isFinish);
    feeDetailRv.setAdapter(adapter);

    // -1 is the "no id supplied" sentinel. Any other value, including 0, triggers a network fetch.
    orderId = getIntent().getLongExtra("orderId", -1L);

    if (orderId != -1) {
      getData();
    } else {
      // Offline route. If the extra is missing, the list stays empty with no message, unlike
      // bindData's null branch, which shows a toast.
      FeeDetailBean feeDetailBean = (FeeDetailBean) getIntent().getSerializableExtra("data");
      if (feeDetailBean != null) {
        bindData(feeDetailBean);
      }
    }

  }

  private void getData() {
    // The request runs on the io scheduler and the result arrives on the main thread, because
    // bindData touches the adapter. The HttpResultFunc2 map turns the EmResult2<FeeDetailBean>
    // stream into bare FeeDetailBean values.
    Observable<FeeDetailBean> detail = ApiManager.getInstance()
        .createApi(Config.HOST, ZhuancheService.class)
        .getFeeDetail(orderId)
        .map(new HttpResultFunc2<>())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io());

    // The subscription is added to mRxManager alongside the activity's other subscriptions. The
    // callback passes the bean straight into bindData.
    mRxManager.add(detail.subscribe(new MySubscriber<>(this, false, false,
        this::bindData)));
  }

  private void bindData(FeeDetailBean feeDetailBean) {
    if (feeDetailBean == null) {
      ToastUtil.showMessage(this, "数据出错啦");
      return;
    }

    // The adapter depends on row order: one header, then each fee group's title row followed by
    // its detail rows, then one row per coupon entry, then a single bottom row. For example, group
    // A with two details and group B with none give: header, A, A-1, A-2, B, coupon rows, bottom.
    List<IType> iTypeList = new ArrayList<>();
    AdapterHeaderBean adapterHeaderBean = new AdapterHeaderBean();
    adapterHeaderBean.setModelName(feeDetailBean.getModelName());
    iTypeList.add(adapterHeaderBean);

    List<FeeDetailListBean> feeDetail = feeDetailBean.getFeeDetail();
    for (FeeDetailListBean listBean : feeDetail) {
      AdapterTitleBean titleBean = new AdapterTitleBean();
      titleBean.setKey(listBean.getKey());
      titleBean.setValue(listBean.getValue());
      iTypeList.add(titleBean);

      List<FeeDetailListDetailBean> detailList = listBean.getDetail();
      for (FeeDetailListDetailBean detailBean : detailList) {
        AdapterSubtitleBean subtitleBean = new AdapterSubtitleBean();
        subtitleBean.setKey(detailBean.getDetailName());
        subtitleBean.setValue(detailBean.getDetailFee());
        iTypeList.add(subtitleBean);
      }
    }

    List<KeyValueBean> couponFee = feeDetailBean.getCouponFee();
    for (KeyValueBean keyValueBean : couponFee) {
      iTypeList.add(new AdapterSubBottomBean(keyValueBean.key, keyValueBean.value,
          keyValueBean.fontSize, keyValueBean.color));
    }

    AdapterBottomBean bottomBean = new AdapterBottomBean();
    bottomBean.setBudget(feeDetailBean.getBudgetFee());
    bottomBean.setChargingId(feeDetailBean.getChargingId());
    bottomBean.setDesc(feeDetailBean.getRemark());

    iTypeList.add(bottomBean);

    // Only the network route has a real id, so on the offline route the adapter's id is left
    // untouched.
    if (orderId != -1) {
      adapter.setOrderId(orderId);
    }
    adapter.setModuleName(feeDetailBean.getModelName());

    // The full list is handed over last, after the id and model name are already set on the
    // adapter.
    adapter.setData(iTypeList);
  }

  @Override
  public boolean isEnableSwipe() {
    return false;
  }
}
