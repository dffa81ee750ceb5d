/*
 * Lists EvaInfo entries as checkboxes that act as a single choice. The choice is kept in each
 * entry's checked flag, not in the adapter. A tap clears every flag and then, unless the tapped
 * entry was already checked, sets that entry's flag; after that all rows are rebound from the
 * flags. getCheckItem reads the choice back as text.
 */
package com.evterel.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.evterel.common.R;
import com.evterel.component.entity.EvaInfo;

import java.util.ArrayList;
import java.util.List;

public class EvaAdapter extends RecyclerView.Adapter<EvaAdapter.ViewHolder> {

    private Context context;
    private List<EvaInfo> evas;

    public EvaAdapter(Context context) {
        this.context = context;
        evas = new ArrayList<>();
    }

    public void setEvas(List<EvaInfo> tags) {
        // The given list is kept, not copied, so taps change the caller's EvaInfo objects
        // directly.
        this.evas = tags;
        this.notifyDataSetChanged();
    }

    public List<EvaInfo> getEvas() {
        return evas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.eva_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int i) {
        final EvaInfo evaInfo = evas.get(i);
        holder.content.setText(evaInfo.content);
        // The checkbox state always comes from the flag, so recycled rows show the right state.
        holder.content.setChecked(evaInfo.checked);

        holder.content.setOnClickListener(v -> {
            holder.content.requestFocus();
            // Tapping the checked entry leaves no entry checked, so a choice can be undone.
            if (evaInfo.checked) {
                for (EvaInfo info : evas) {
                    info.checked = false;
                }
            } else {
                for (EvaInfo info : evas) {
                    info.checked = false;
                }
                evaInfo.checked = true;
            }
            // A full rebind is needed because other rows must show their cleared flags, not only
            // the tapped one.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return evas.size();
    }

    /**
     * Returns the content of the first checked entry. Given the tap logic there is at most one;
     * when none is checked, it returns an empty string.
     */
    public String getCheckItem() {
        for (EvaInfo info : evas) {
            if (info.checked) {
                return info.content;
            }
        }
        return "";
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox content;

        public ViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.eva_checkbox);
        }
    }
}
