/*
 * Takes the chosen seats under "data" and earlier choices under "chooseList", and edits that one
 * chooseList in place; PassengerAdapter holds the same list and draws check marks from it. Row
 * taps go through choose, capped at the seat count; the add form and swipe-delete call the rider
 * endpoints and update the list only on success. The returned extra is that same edited list.
 */
package com.evterel.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evterel.common.CommonService;
import com.evterel.common.R;
import com.evterel.common.adapter.PassengerAdapter;
import com.evterel.common.entity.PassengerBean;
import com.evterel.common.entity.SeatBean;
import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Rider picker for the chosen seats: lists the account's riders, a tap chooses or unchooses one (at
 * most one per seat), riders can be added and swiped away, and "确定" returns result code 17 with
 * the chosen riders under "data".
 */
public class PassengerSelectActivity extends RxBaseActivity {

    /**
     * Only its size is used, as the cap on chosen riders.
     */
    private ArrayList<SeatBean> seatList;
    /**
     * Shared by reference with the adapter, so changes here show after notifyDataSetChanged
     * without passing the list again.
     */
    private ArrayList<PassengerBean> chooseList;
    private RecyclerView passengerSelectRv;
    private PassengerAdapter adapter;
    private EditText passengerSelectEtName;
    private EditText passengerSelectEtIdCard;

    @Override
    public int getLayoutId() {
        return R.layout.activity_passenger_select;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Read without a null check, so callers must pass the seats; choose reads their count.
        seatList = (ArrayList<SeatBean>) getIntent().getSerializableExtra("data");
        chooseList = (ArrayList<PassengerBean>) getIntent().getSerializableExtra("chooseList");
        // With no earlier choices an empty list is used, which also keeps the adapter's check
        // marks visible, since it hides them only for a null list.
        if (chooseList == null) {
            chooseList = new ArrayList<>();
        }

        passengerSelectRv = findViewById(R.id.passengerSelectRv);
        passengerSelectRv.setLayoutManager(new LinearLayoutManager(this));
        // Mode 2 turns on the swipe menu and its delete button in each row.
        adapter = new PassengerAdapter(2);
        adapter.setChooseList(chooseList);
        adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> choose(adapter.getData().get(position)));
        adapter.setOnItemChildClickListener((baseQuickAdapter, view, position) -> {
            // The swipe menu is closed before the delete request; the header count is added
            // because getViewByPosition expects a position that counts headers, while the click
            // position counts only data rows.
            if (view.getId() == R.id.itemPassengerSelectContentTvDelete) {
                ((SwipeMenuLayout) adapter.getViewByPosition(passengerSelectRv,
                        position + adapter.getHeaderLayoutCount(),
                        R.id.itemPassengerSelectContentSml)).quickClose();
                deletePassenger(adapter.getData().get(position));
            }
        });
        passengerSelectRv.setAdapter(adapter);

        passengerSelectEtName = findViewById(R.id.passengerSelectEtName);
        passengerSelectEtIdCard = findViewById(R.id.passengerSelectEtIdCard);
        findViewById(R.id.passengerSelectBtAdd).setOnClickListener(v -> addPassenger());
        findViewById(R.id.passengerSelectBtOk).setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("data", chooseList);
            // Only this button sets a result; leaving by the back icon finishes with
            // RESULT_CANCELED.
            setResult(17, intent);
            finish();
        });

        getPassengers();
    }

    private void choose(PassengerBean bean) {
        // Unchoosing always works; adding is refused once as many riders as seats are chosen, so
        // with 2 seats and 2 riders chosen, a third tap only shows the limit toast.
        if (adapter.isChosen(bean)) {
            removeChosen(bean.id);
        } else if (chooseList.size() >= seatList.size()) {
            ToastUtil.showMessage(this, "最多选择" + seatList.size() + "位乘客");
            return;
        } else {
            chooseList.add(bean);
        }
        // Redraws every row, since the check marks come from chooseList.
        adapter.notifyDataSetChanged();
    }

    /**
     * Matches by id, as the adapter does, and removes every entry with that id rather than only
     * the first.
     */
    private void removeChosen(long id) {
        Iterator<PassengerBean> iterator = chooseList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().id == id) {
                iterator.remove();
            }
        }
    }

    private void getPassengers() {
        // HttpResultFunc2 turns the response into its rider list, which replaces the adapter data;
        // a reload leaves chooseList untouched.
        mRxManager.add(ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .getPassengerList(EmUtil.getPasId())
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<>(this, true, false, list -> adapter.setNewData(list))));
    }

    private void addPassenger() {
        String name = passengerSelectEtName.getText().toString().trim();
        String idCard = passengerSelectEtIdCard.getText().toString().trim();
        // Input is trimmed first, so a field of only spaces counts as empty.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showMessage(this, "请输入乘车人姓名");
            return;
        }
        if (TextUtils.isEmpty(idCard)) {
            ToastUtil.showMessage(this, "请输入乘车人身份证号");
            return;
        }
        Map<String, String> map = new HashMap<>();
        // The body is a string map, so the passenger id is sent as text.
        map.put("passengerId", String.valueOf(EmUtil.getPasId()));
        map.put("name", name);
        map.put("idCard", idCard);
        mRxManager.add(ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .addPassenger(map)
                .filter(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<>(this, true, false, emResult -> {
                    // The form is cleared and the list refetched only on success, so a failed add
                    // keeps what was typed.
                    passengerSelectEtName.setText("");
                    passengerSelectEtIdCard.setText("");
                    getPassengers();
                })));
    }

    private void deletePassenger(PassengerBean bean) {
        mRxManager.add(ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .deletePassenger(bean.id)
                .filter(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<>(this, true, false, emResult -> {
                    // The rider also leaves chooseList, so the result cannot hold a deleted rider;
                    // the row is removed as the same object the click handed over.
                    removeChosen(bean.id);
                    adapter.getData().remove(bean);
                    adapter.notifyDataSetChanged();
                })));
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar passengerSelectCtb = findViewById(R.id.passengerSelectCtb);
        passengerSelectCtb.setTitle("选择乘车人")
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
