/*
 * Shows business types as a list in which one row is marked selected, and reports the selected
 * ZcBusiness to the ZcCallBack. The selection lives in selectPosition, which starts at 0, so the
 * first row is selected before any tap. A tap stores the row's position and rebinds every row.
 * Binding the selected row swaps its image and fires the callback, so the callback runs on each
 * bind of that row, not only on taps.
 */
package com.evterel.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evterel.common.R;
import com.evterel.common.entity.ZcBusiness;

import java.util.List;

public class CartypeAdapter extends RecyclerView.Adapter<CartypeAdapter.CarTypeHolder> {
    private List<ZcBusiness> companyBusinessVos;

    private ZcCallBack zcCallBack;

    public CartypeAdapter(List<ZcBusiness> companyBusinessVos, ZcCallBack zcCallBack) {
        this.companyBusinessVos = companyBusinessVos;
        this.zcCallBack = zcCallBack;
    }

    @NonNull
    @Override
    public CarTypeHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.car_item_type, viewGroup, false);
        return new CarTypeHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final CarTypeHolder holder, final int i) {
        holder.text_type.setText(companyBusinessVos.get(i).getBusinessName());
        // Because the callback fires during binding, it can repeat every time the selected row is
        // rebound, for example after any notifyDataSetChanged.
        if (selectPosition == i) {
            holder.img_car.setImageResource(R.drawable.car_selected);
            if (zcCallBack != null)
                zcCallBack.callbackBusniess(companyBusinessVos.get(i));
        } else {
            holder.img_car.setImageResource(R.drawable.car_normal);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the holder when the tap happens, not from the bound
                // index i, which can be stale. If the holder has no position yet it returns -1,
                // which matches no row.
                selectPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return companyBusinessVos == null ? 0 : companyBusinessVos.size();
    }

    /**
     * This is compared only against bound indexes, so a value outside the list leaves no row
     * selected.
     */
    private int selectPosition = 0;

    class CarTypeHolder extends RecyclerView.ViewHolder {
        ImageView img_car;
        TextView text_type;

        public CarTypeHolder(@NonNull View itemView) {
            super(itemView);
            img_car = itemView.findViewById(R.id.img_car);
            text_type = itemView.findViewById(R.id.text_type);
        }
    }


    public interface ZcCallBack {
        void callbackBusniess(ZcBusiness zcBusiness);
    }
}
