/*
 * Shows a list of region areas handed in by the caller and returns the one the user taps. The list
 * arrives in the "region" extra and is bound into rows by a BaseQuickAdapter. A tap sends the
 * chosen item back under "data" with RESULT_OK and closes the screen. The toolbar back icon closes
 * it without setting a result, so the caller gets Android's default canceled result.
 */
package com.evterel.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evterel.common.R;
import com.evterel.common.entity.RegionAreaItem;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.widget.CusToolbar;

import java.util.ArrayList;

public class AreaSelectActivity extends RxBaseActivity {


    /**
     * Kept as a field only so that initViews can build and attach it. The click listener reads its
     * rows through its own adapter parameter.
     */
    private BaseQuickAdapter<RegionAreaItem, BaseViewHolder> adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_area_select;
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar cusToolbar = findViewById(R.id.areaSelectCtl);
        cusToolbar.setTitle("选择区域").setLeftIcon(R.mipmap.center_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        RecyclerView areaSelectRv = findViewById(R.id.areaSelectRv);

        areaSelectRv.setLayoutManager(new LinearLayoutManager(this));
        // The caller must put an ArrayList under "region". Any other Serializable type makes this
        // cast throw ClassCastException.
        ArrayList<RegionAreaItem> items = (ArrayList<RegionAreaItem>) getIntent().getSerializableExtra("region");

        adapter = new BaseQuickAdapter<RegionAreaItem, BaseViewHolder>(R.layout.item_area_select,
                items) {
            @Override
            protected void convert(BaseViewHolder holder, RegionAreaItem item) {
                holder.setText(R.id.nameTv, item.area);
            }
        };
        areaSelectRv.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Indexes the adapter's own data list, so the returned item is the same object the
                // tapped row shows.
                RegionAreaItem areaItem = (RegionAreaItem) adapter.getData().get(position);
                Intent intent = new Intent();
                // RegionAreaItem is passed as a putExtra value, so it must be Serializable or
                // Parcelable for the caller to read it back.
                intent.putExtra("data", areaItem);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
