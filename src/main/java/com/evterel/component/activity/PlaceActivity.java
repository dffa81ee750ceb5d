/*
 * Runs a keyword place search on every edit of the text field, in the city of the last known
 * location, and lists up to 20 results per answer. Each edit starts a new asynchronous search.
 * When an answer comes back, onPoiSearched drops it if its keyword no longer matches the field,
 * and otherwise showPlaces refills the shared list and the empty notice. Tapping a row ends the
 * screen with RESULT_OK and the chosen item.
 */
package com.evterel.component.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.evterel.component.R;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.widget.CusToolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地点: searches places by keyword in the current city; the chosen one goes back as the
 * Parcelable extra "poiItem". Extras in: "hint", optional "type" (1 start, 2 end).
 */
public class PlaceActivity extends RxBaseActivity implements PoiSearch.OnPoiSearchListener {

    private CusToolbar toolbar;

    private EditText placeEdit;

    private TextView emptyText;

    /**
     * Backing list of the adapter; only showPlaces replaces its contents, and it always follows
     * with notifyDataSetChanged.
     */
    private final List<PoiItem> places = new ArrayList<>();

    private PlaceAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_component_place;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        toolbar = findViewById(R.id.cus_toolbar);
        placeEdit = findViewById(R.id.place_edit);
        emptyText = findViewById(R.id.place_empty);
        RecyclerView placeList = findViewById(R.id.place_list);

        // Without a hint extra, the layout's own hint stays.
        String hint = getIntent().getStringExtra("hint");
        if (hint != null) {
            placeEdit.setHint(hint);
        }
        adapter = new PlaceAdapter();
        placeList.setLayoutManager(new LinearLayoutManager(this));
        placeList.setAdapter(adapter);

        placeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed so that surrounding spaces do not change the keyword; a field holding
                // only spaces counts as empty and clears the list.
                search(s.toString().trim());
            }
        });
    }

    @Override
    public void initToolBar() {
        // Any type other than 1 or 2, including a missing extra (0), gives the neutral title.
        int type = getIntent().getIntExtra("type", 0);
        toolbar.setTitle(type == 1 ? "选择起点" : type == 2 ? "选择终点" : "选择地点")
                .setLeftBack(v -> finish());
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    private void search(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            showPlaces(null);
            return;
        }
        // The city narrows the search to where the user last was, and the empty second argument
        // leaves the category open.
        PoiSearch.Query query = new PoiSearch.Query(keyword, "", EmUtil.getLastLoc().city);
        query.setPageSize(20);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int code) {
        // an answer to an older keyword is dropped
        if (poiResult != null && poiResult.getQuery() != null
                && !placeEdit.getText().toString().trim().equals(poiResult.getQuery().getQueryString())) {
            return;
        }
        // A null result or any code other than 1000 clears the list as if nothing was found.
        // Example of the check above: typing "ab" then "abc" fires two searches. If the "ab"
        // answer arrives last, its query string differs from the field, so it is dropped.
        showPlaces(code == 1000 && poiResult != null ? poiResult.getPois() : null);
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int code) {
    }

    private void showPlaces(List<PoiItem> items) {
        places.clear();
        if (items != null) {
            places.addAll(items);
        }
        adapter.notifyDataSetChanged();
        // The notice shows only when the list is empty and the field holds text, so a cleared
        // field shows neither rows nor notice. A field of spaces still counts as text here.
        emptyText.setVisibility(places.isEmpty() && placeEdit.length() > 0 ? View.VISIBLE : View.GONE);
    }

    private void choose(PoiItem poiItem) {
        Intent intent = new Intent();
        // PoiItem is Parcelable, so the caller reads it back with getParcelableExtra("poiItem").
        intent.putExtra("poiItem", poiItem);
        setResult(RESULT_OK, intent);
        finish();
    }

    private class PlaceAdapter extends RecyclerView.Adapter<PlaceHolder> {

        @NonNull
        @Override
        public PlaceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PlaceHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_component_place, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PlaceHolder holder, int position) {
            PoiItem item = places.get(position);
            holder.title.setText(item.getTitle());
            holder.snippet.setText(item.getSnippet());
            // The listener captures this row's item at bind time, and a later rebind replaces it
            // with the new item.
            holder.itemView.setOnClickListener(v -> choose(item));
        }

        @Override
        public int getItemCount() {
            return places.size();
        }
    }

    private static class PlaceHolder extends RecyclerView.ViewHolder {

        final TextView title;

        final TextView snippet;

        PlaceHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.place_title);
            snippet = itemView.findViewById(R.id.place_snippet);
        }
    }
}
