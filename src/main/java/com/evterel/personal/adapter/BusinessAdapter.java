/*
 * Shows a fixed list of business entries as tappable text rows and opens the invoice list screen
 * for the tapped entry. The entries are read once, in the constructor, from the JSON stored under
 * "homeList" in the app preferences and decoded with Gson. An empty or missing preference yields
 * an empty list. Each row shows the entry's label, and a tap passes the entry's value to
 * InvoiceListActivity as the "type_flag" extra.
 */
package com.evterel.personal.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evterel.common.entity.HomeInfo;
import com.evterel.component.app.XApp;
import com.evterel.component.utils.StringUtils;
import com.evterel.personal.R;
import com.evterel.personal.activity.InvoiceListActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class BusinessAdapter extends RecyclerView.Adapter<BusinessAdapter.ViewHolder> {

    private List<HomeInfo> businesses;
    private Context        context;

    public BusinessAdapter(Context context) {
        this.context = context;
        businesses = new ArrayList<>();
        // Read only here, so a later change to the stored "homeList" is not seen until a new
        // adapter is created.
        String homeListJson = XApp.getMyPreferences().getString("homeList", "");
        if (!TextUtils.isEmpty(homeListJson)) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // HomeInfo objects rather than untyped maps.
            List<HomeInfo> businessesFromJson = gson.fromJson(homeListJson, new TypeToken<List<HomeInfo>>() {
            }.getType());
            businesses.addAll(businessesFromJson);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.p_business_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HomeInfo info = businesses.get(position);
        holder.business.setText(info.getLabel());
        // The lambda captures this row's HomeInfo, and a blank value makes the tap do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (StringUtils.isBlank(info.getValue())) {
                return;
            }
            Intent intent = new Intent(context, InvoiceListActivity.class);
            intent.putExtra("type_flag", info.getValue());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return businesses.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View     itemView;
        TextView business;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            business = itemView.findViewById(R.id.business);
        }
    }
}
