/*
 * Lists trips that can be invoiced, with a select icon per row and a group header above each run
 * of rows that share the same groupTag. As a StickyAdapter, it hands each list item to the
 * sticky-header decoration through getSticky. Taps call the registered listener with the tapped
 * item and then redraw the icon from the item's isSelect. This lets the listener own the selection
 * state.
 */
package com.evterel.personal.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evterel.component.decoration.Sticky;
import com.evterel.component.decoration.StickyAdapter;
import com.evterel.component.utils.CommonUtil;
import com.evterel.component.utils.TimeUtil;
import com.evterel.personal.R;
import com.evterel.personal.entity.InvoiceListBean;

import java.util.ArrayList;
import java.util.List;

public class InvoiceAdapter extends RecyclerView.Adapter<InvoiceAdapter.InvoiceHolder> implements StickyAdapter {

    private OnItemClickListener listener;

    private List<InvoiceListBean> list;
    private Context               context;

    @Override
    public Sticky getSticky(int position) {
        if (list != null && position < list.size() && position >= 0) {
            return list.get(position);
        }
        return null;
    }

    class InvoiceHolder extends RecyclerView.ViewHolder {
        ImageView iv_select;
        TextView  tv_time;
        TextView  tv_money;
        TextView  tv_start;
        TextView  tv_end;
        TextView  tv_time_out;

        public InvoiceHolder(View itemView) {
            super(itemView);
            iv_select = itemView.findViewById(R.id.iv_select_img);
            tv_time = itemView.findViewById(R.id.in_time);
            tv_money = itemView.findViewById(R.id.tv_money);
            tv_start = itemView.findViewById(R.id.in_start_place);
            tv_end = itemView.findViewById(R.id.in_end_place);
            tv_time_out = itemView.findViewById(R.id.tv_time);
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public InvoiceAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    public void setList(List<InvoiceListBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public InvoiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.invoice_application_item, parent, false);
        return new InvoiceHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final InvoiceHolder holder, final int position) {

        final InvoiceListBean invoiceListBean = list.get(position);
        // A null entry leaves the row unbound.
        if (invoiceListBean == null) {
            return;
        }
        holder.tv_time.setText(TimeUtil.YearMonHm(invoiceListBean.created));
        // realPay is formatted with "0.00" as its fallback and then suffixed with the currency
        // unit.
        holder.tv_money.setText(CommonUtil.d2s(invoiceListBean.realPay, "0.00") + "元");
        holder.tv_start.setText(invoiceListBean.getStartSite().address);
        holder.tv_end.setText(invoiceListBean.getEndSite().address);
        if (invoiceListBean.isSelect()) {
            holder.iv_select.setImageResource(R.mipmap.p_choosed);
        } else {
            holder.iv_select.setImageResource(R.mipmap.p_unchoose);
        }

        holder.tv_time_out.setText(invoiceListBean.groupTag());
        // A header shows on the first row or when the tag differs from the row above. For the tags
        // A, A, B, the headers are visible, hidden and visible.
        if (position == 0) {
            holder.tv_time_out.setVisibility(View.VISIBLE);
        } else if (!TextUtils.equals(list.get(position - 1).groupTag(), invoiceListBean.groupTag())) {
            holder.tv_time_out.setVisibility(View.VISIBLE);
        } else {
            holder.tv_time_out.setVisibility(View.GONE);
        }


        // The icon is redrawn after the listener runs, so it shows the selection as the listener
        // left it. Without a listener, a tap does nothing.
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClick(invoiceListBean);
                if (invoiceListBean.isSelect()) {
                    holder.iv_select.setImageResource(R.mipmap.p_choosed);
                } else {
                    holder.iv_select.setImageResource(R.mipmap.p_unchoose);
                }
            }
        });
        // Marks each holder as not recyclable, so RecyclerView discards it instead of reusing it
        // for another row.
        holder.setIsRecyclable(false);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnItemClickListener {
        void onClick(InvoiceListBean invoiceListBean);
    }
}
