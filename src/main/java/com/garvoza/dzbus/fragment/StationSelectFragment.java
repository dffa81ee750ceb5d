/*
 * Shows one list of stations for picking either the upper or the lower stop, configured entirely
 * from its arguments when the view is created. setData builds the adapter and, for the lower list,
 * limits choices with a minimum position taken from the upper index. The listener is copied into
 * the adapter only inside setData, so setOnItemClickListener has to be called before the view
 * exists. getChoosePosition and setMinPosition reach the adapter only after that.
 */
package com.garvoza.dzbus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evterel.common.StationBean;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.adapter.DialogQueryStationAdapter;

import java.util.ArrayList;

public class StationSelectFragment extends Fragment {

    private boolean isTop;
    private ArrayList<StationBean> data;
    private RecyclerView dialogQueryStationRv;
    private DialogQueryStationAdapter adapter;
    private DialogQueryStationAdapter.OnItemClickListener onItemClickListener;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_station_select, container, false);
        dialogQueryStationRv = view.findViewById(R.id.dialog_query_station_rv);
        setData();
        return view;
    }

    /**
     * Returns -1 before the view, and with it the adapter, has been created.
     */
    public int getChoosePosition() {
        if (adapter != null) {
            return adapter.getChoosePosition();
        }
        return -1;
    }

    public void setOnItemClickListener(DialogQueryStationAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setMinPosition(int minPosition) {
        if (adapter != null) {
            adapter.setMinPosition(minPosition);
        }
    }

    private void setData() {
        // Arguments must be present, since each read uses getArguments() directly; missing indexes
        // default to -1.
        isTop = getArguments().getBoolean("isTop", false);
        data = getArguments().getParcelableArrayList("data");
        int topIndex = getArguments().getInt("topIndex", -1);
        int downIndex = getArguments().getInt("downIndex", -1);

        adapter = new DialogQueryStationAdapter(getContext());
        adapter.setData(data);
        adapter.setIsTop(isTop);
        if (onItemClickListener != null) {
            adapter.setOnItemClickListener(onItemClickListener);
        }
        dialogQueryStationRv.setLayoutManager(new LinearLayoutManager(getContext()));
        // The upper list selects topIndex; the lower list selects downIndex and uses topIndex as
        // its minimum position.
        if (isTop) {
            adapter.setChoosePosition(topIndex);
        } else {
            adapter.setMinPosition(topIndex);
            adapter.setChoosePosition(downIndex);
        }
        dialogQueryStationRv.setAdapter(adapter);
        // Turning off change animations keeps rows from cross-fading when their selected state is
        // updated; the cast relies on the view still having its default animator.
        DefaultItemAnimator animator = (DefaultItemAnimator) dialogQueryStationRv.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
    }
}
