/*
 * Lists past invoice requests with their amount, time, remark and a status marker. setList
 * replaces the list and redraws it. Each bind maps status 1 to the pending text and status 2 to
 * the issued image. Every other status shows the rejected text.
 */
package com.evterel.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evterel.component.utils.CommonUtil;
import com.evterel.component.utils.TimeUtil;
import com.evterel.personal.R;
import com.evterel.personal.entity.InvoiceRecordBean;

import java.util.ArrayList;
import java.util.List;

//开票记录
public class InvoiceRecordListAdapter extends RecyclerView.Adapter<InvoiceRecordListAdapter.NotifityHolder> {

    private OnItemClickListener listener;

    private List<InvoiceRecordBean> list;
    private Context                 context;

    class NotifityHolder extends RecyclerView.ViewHolder {
        TextView  inRecordMoney;//开票金额
        TextView  inRecordTime;//开票时间
        TextView  inRecordRemark;//备注
        ImageView inRecordOpened;//已开的图
        TextView  inRecordWaiteOpen;//待开

        View rootView;

        public NotifityHolder(View itemView) {
            super(itemView);
            inRecordMoney = itemView.findViewById(R.id.in_record_money);
            inRecordWaiteOpen = itemView.findViewById(R.id.in_record_waite_open);
            inRecordTime = itemView.findViewById(R.id.in_record_time);
            inRecordRemark = itemView.findViewById(R.id.in_record_remark);
            inRecordOpened = itemView.findViewById(R.id.in_record_opened);
            // rootView is the rl_root child found inside the inflated row, not the row itself.
            rootView = itemView.findViewById(R.id.rl_root);
        }
    }

    public InvoiceRecordListAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    public void setList(List<InvoiceRecordBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public NotifityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.invoice_record_item, parent, false);
        return new NotifityHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NotifityHolder holder, int position) {
        InvoiceRecordBean record = list.get(position);
        // A null record leaves the row as it was.
        if (record == null) {
            return;
        }

        holder.inRecordMoney.setText(CommonUtil.d2s(record.invoiceFee, "0.00") + "元");
        holder.inRecordTime.setText(TimeUtil.YearMonHm(record.created));
        // A null remark is cleared explicitly so a reused holder does not keep the previous
        // record's remark.
        if (record.remark != null) {
            holder.inRecordRemark.setText(record.remark);
        } else {
            holder.inRecordRemark.setText("");
        }
        // Exactly one of the issued image and the status text is visible for each status value.
        if (record.status == 1) {
            holder.inRecordOpened.setVisibility(View.GONE);
            holder.inRecordWaiteOpen.setText("待开");
            holder.inRecordWaiteOpen.setVisibility(View.VISIBLE);
        } else if (record.status == 2) {
            holder.inRecordOpened.setVisibility(View.VISIBLE);
            holder.inRecordWaiteOpen.setVisibility(View.GONE);
        } else {
            holder.inRecordOpened.setVisibility(View.GONE);
            holder.inRecordWaiteOpen.setText("驳回");
            holder.inRecordWaiteOpen.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnItemClickListener {
        void onClick(long id, int status);
    }
}
