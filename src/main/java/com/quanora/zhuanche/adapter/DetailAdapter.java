/*
 * Shows one ride's details as a mixed RecyclerView list. Each IType item reports a view-type code,
 * onCreateViewHolder picks a layout and holder for that code, and onBindViewHolder casts the item
 * to the matching bean and fills the holder. setData installs the list and records the first
 * sub-bottom row, the only one that shows a divider line. The header date is the time captured
 * when the adapter is built, isFinish switches the fee label, and the bottom row's button opens a
 * fee-details web page built from the order id, module name and bean at the moment it is tapped.
 */
package com.quanora.zhuanche.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evterel.component.Config;
import com.evterel.component.activity.WebActivity;
import com.evterel.component.utils.TimeUtil;
import com.quanora.zhuanche.R;
import com.quanora.zhuanche.entity.AdapterBottomBean;
import com.quanora.zhuanche.entity.AdapterHeaderBean;
import com.quanora.zhuanche.entity.AdapterSubBottomBean;
import com.quanora.zhuanche.entity.AdapterSubtitleBean;
import com.quanora.zhuanche.entity.AdapterTitleBean;
import com.quanora.zhuanche.interfaces.IType;

import java.util.ArrayList;
import java.util.List;

public class DetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<IType> list;
    /**
     * When true, the bottom row labels its amount as the paid amount ("支付金额"); otherwise it labels
     * it as the estimated fee ("预估费用").
     */
    private boolean isFinish;
    /**
     * Set once in the constructor, so every header row shows the same date for the adapter's whole
     * life rather than a date taken from the bean.
     */
    private long time;
    private String moduleName;
    /**
     * Zero means no order id was set; the fee-details link then falls back to the bottom bean's
     * charging id.
     */
    private long orderId;
    /**
     * Index of the first SUBBOTTOM item in the list, or -1 when there is none.
     */
    private int linePosition = -1;

    public DetailAdapter(Context context, boolean isFinish) {
        this.context = context;
        list = new ArrayList<>();
        this.isFinish = isFinish;
        time = System.currentTimeMillis();
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    /**
     * The list reference itself is kept, not copied, so it backs getItemCount and every bind until
     * the next call; a null list fails at list.size().
     */
    public void setData(List<IType> list) {
        this.list = list;
        linePosition = -1;
        // Stops at the first match, e.g. types HEADER, TITLE, SUBBOTTOM, SUBBOTTOM give
        // linePosition 2, so only row 2 shows the line.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getIType() == IType.SUBBOTTOM) {
                linePosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);

        // The view type codes must match what the beans return from getIType(). Any code not
        // listed here, IType.SUBTITLE included, falls through to the subtitle layout.
        if (viewType == IType.HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.adapter_detail_item_header, parent, false));
        } else if (viewType == IType.BOTTOM) {
            return new BottomViewHolder(inflater.inflate(R.layout.adapter_detail_item_bottom, parent, false));
        } else if (viewType == IType.TITLE) {
            return new TitleViewHolder(inflater.inflate(R.layout.adapter_detail_item_title, parent, false));
        } else if (viewType == IType.SUBBOTTOM) {
            return new SubBottomViewHolder(inflater.inflate(R.layout.adapter_detail_item_sub_bottom, parent, false));
        }
        return new SubtitleViewHolder(inflater.inflate(R.layout.adapter_detail_item_subtitle, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // The returned code reaches onCreateViewHolder as viewType and later selects the cast in
        // onBindViewHolder, so each item's bean class must match the code it returns.
        return list.get(position).getIType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Replaces the passed position with the holder's current adapter position, which is then
        // used for both the list lookup and the linePosition check.
        position = holder.getAdapterPosition();

        if (holder.getItemViewType() == IType.HEADER) {
            HeaderViewHolder itemViewHolder = (HeaderViewHolder) holder;
            AdapterHeaderBean headerBean = (AdapterHeaderBean) list.get(position);
            itemViewHolder.adapterDetailItemHeaderTime.setText(TimeUtil.getTime("yyyy-MM-dd", time));
            itemViewHolder.adapterDetailItemHeaderTitle.setText(headerBean.getModelName());
        } else if (holder.getItemViewType() == IType.BOTTOM) {
            BottomViewHolder itemViewHolder = (BottomViewHolder) holder;
            final AdapterBottomBean adapterBottomBean = (AdapterBottomBean) list.get(position);
            itemViewHolder.adapterDetailItemBottomFee.setText(isFinish ? "支付金额" : "预估费用");
            itemViewHolder.adapterDetailItemBottomDesc.setText(adapterBottomBean.getDesc());
            itemViewHolder.adapterDetailItemBottomPrise.setText(adapterBottomBean.getBudget());
            // The listener is set again on every bind, so a recycled holder always opens the page
            // for the bean it currently shows.
            itemViewHolder.adapterDetailItemBottomBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String appendParam = "";
                    // For example, orderId 0 with chargingId 57 gives "chargingId=57", while
                    // orderId 123 gives "orderId=123" and ignores the bean.
                    if (orderId == 0) {
                        appendParam = "chargingId=" + adapterBottomBean.getChargingId();
                    } else {
                        appendParam = "orderId=" + orderId;
                    }
                    // moduleName and orderId are read when the button is tapped, not when the row
                    // is bound, so the latest setter values are used.
                    String url = Config.H5_HOST + "#/chargeDetails/standard?" + appendParam + "&appKey=" + Config.APP_KEY + "&modelName=" + moduleName;
                    WebActivity.goWebActivityByUrl(context, R.string.chargeDetails, url);
                }
            });
        } else if (holder.getItemViewType() == IType.TITLE) {
            TitleViewHolder itemViewHolder = (TitleViewHolder) holder;
            AdapterTitleBean titleBean = (AdapterTitleBean) list.get(position);
            itemViewHolder.adapterDetailItemTitleKey.setText(titleBean.getKey());
            itemViewHolder.adapterDetailItemTitleValue.setText(titleBean.getValue());
        } else if (holder.getItemViewType() == IType.SUBBOTTOM) {
            SubBottomViewHolder itemViewHolder = (SubBottomViewHolder) holder;
            AdapterSubBottomBean bean = (AdapterSubBottomBean) list.get(position);

            // The first sub-bottom row in the list, found in setData, shows the line; all others
            // hide it. setData recomputes linePosition for each new list.
            if (linePosition == position || linePosition == -1) {
                itemViewHolder.adapterDetailItemSubBottomLine.setVisibility(View.VISIBLE);
                // If setData found no sub-bottom row (-1), the first such row bound claims the
                // line, and later binds of other rows then hide it.
                linePosition = position;
            } else {
                itemViewHolder.adapterDetailItemSubBottomLine.setVisibility(View.GONE);
            }

            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, such
            // as an empty one, so bean.color must be a valid color like "#333333".
            itemViewHolder.adapterDetailItemSubBottomKey.setTextColor(Color.parseColor(bean.color));
            itemViewHolder.adapterDetailItemSubBottomValue.setTextColor(Color.parseColor(bean.color));
            // setTextSize(float) takes sp, so a bean size of 16 gives a 13sp key and a 15sp value.
            itemViewHolder.adapterDetailItemSubBottomKey.setTextSize(bean.size - 3);
            itemViewHolder.adapterDetailItemSubBottomValue.setTextSize(bean.size - 1);
            itemViewHolder.adapterDetailItemSubBottomKey.setText(bean.key);
            itemViewHolder.adapterDetailItemSubBottomValue.setText(bean.value);
        } else {
            // Any code not matched above is cast to the subtitle holder and bean, matching the
            // fallback in onCreateViewHolder.
            SubtitleViewHolder itemViewHolder = (SubtitleViewHolder) holder;
            AdapterSubtitleBean subtitleBean = (AdapterSubtitleBean) list.get(position);
            itemViewHolder.adapterDetailItemTitleKey.setText(subtitleBean.getKey());
            itemViewHolder.adapterDetailItemTitleValue.setText(subtitleBean.getValue());
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Each holder looks up its views once when created, so binding only sets text and listeners.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView adapterDetailItemHeaderTitle;
        TextView adapterDetailItemHeaderTime;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            adapterDetailItemHeaderTitle = itemView.findViewById(R.id.adapter_detail_item_header_title);
            adapterDetailItemHeaderTime = itemView.findViewById(R.id.adapter_detail_item_header_time);
        }
    }

    class BottomViewHolder extends RecyclerView.ViewHolder {

        TextView adapterDetailItemBottomFee;
        TextView adapterDetailItemBottomPrise;
        TextView adapterDetailItemBottomDesc;
        /**
         * A TextView used as the tap target that opens the fee-details page.
         */
        TextView adapterDetailItemBottomBt;

        public BottomViewHolder(View itemView) {
            super(itemView);
            adapterDetailItemBottomFee = itemView.findViewById(R.id.adapter_detail_item_bottom_fee);
            adapterDetailItemBottomPrise = itemView.findViewById(R.id.adapter_detail_item_bottom_prise);
            adapterDetailItemBottomDesc = itemView.findViewById(R.id.adapter_detail_item_bottom_desc);
            adapterDetailItemBottomBt = itemView.findViewById(R.id.adapter_detail_item_bottom_bt);
        }
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {

        TextView adapterDetailItemTitleKey;
        TextView adapterDetailItemTitleValue;

        public TitleViewHolder(View itemView) {
            super(itemView);
            adapterDetailItemTitleKey = itemView.findViewById(R.id.adapter_detail_item_title_key);
            adapterDetailItemTitleValue = itemView.findViewById(R.id.adapter_detail_item_title_value);
        }
    }

    /**
     * Reuses the title holder's field names but binds the subtitle layout's own ids.
     */
    class SubtitleViewHolder extends RecyclerView.ViewHolder {

        TextView adapterDetailItemTitleKey;
        TextView adapterDetailItemTitleValue;

        public SubtitleViewHolder(View itemView) {
            super(itemView);
            adapterDetailItemTitleKey = itemView.findViewById(R.id.adapter_detail_item_subtitle_key);
            adapterDetailItemTitleValue = itemView.findViewById(R.id.adapter_detail_item_subtitle_value);
        }
    }

    class SubBottomViewHolder extends RecyclerView.ViewHolder {

        TextView adapterDetailItemSubBottomKey;
        TextView adapterDetailItemSubBottomValue;
        /**
         * Divider whose visibility is driven by linePosition in onBindViewHolder.
         */
        View adapterDetailItemSubBottomLine;

        public SubBottomViewHolder(View itemView) {
            super(itemView);
            adapterDetailItemSubBottomKey = itemView.findViewById(R.id.adapter_detail_item_sub_bottom_key);
            adapterDetailItemSubBottomValue = itemView.findViewById(R.id.adapter_detail_item_sub_bottom_value);
            adapterDetailItemSubBottomLine = itemView.findViewById(R.id.adapter_detail_item_sub_bottom_line);
        }
    }
}
