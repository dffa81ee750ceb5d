/*
 * Shows an invoice request screen: a toolbar whose back action finishes the activity and whose
 * right text opens the invoice record screen, above a vertical list backed by BusinessAdapter.
 * initToolBar builds the toolbar, and initViews attaches the adapter and layout manager; no data
 * is loaded into the adapter here.
 */
package com.evterel.personal.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.widget.CusToolbar;
import com.evterel.personal.R;
import com.evterel.personal.adapter.BusinessAdapter;

public class InvoiceActivity extends RxBaseActivity {

    private RecyclerView recyclerView;
    BusinessAdapter adapter;

    @Override
    public void initToolBar() {
        // This override does not call super.initToolBar, unlike the other screens; it configures
        // the toolbar found by cus_toolbar itself.
        CusToolbar toolbar = findViewById(R.id.cus_toolbar);
        toolbar.setLeftBack(view -> finish());
        toolbar.setTitle("发票申请");
        toolbar.setRightText("申请记录",view -> {
            // Each tap on the right text starts a new InvoiceRecordActivity on top of this screen.
            Intent intent = new Intent(this,InvoiceRecordActivity.class);
            startActivity(intent);
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_invoice;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        recyclerView = findViewById(R.id.recycler_view);
        adapter = new BusinessAdapter(this);

        // A vertical, non-reversed layout, so items are listed from top to bottom.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
