/*
 * Renders a list of QueryLineListBean entries in one of three layouts, chosen by each entry's
 * model field: a footer with a hotline button, a seat-mode card, or a regular card with time
 * range, price and ticket count. setBanciInfos replaces the data and redraws every row.
 * onBindViewHolder then reads the same entry that getItemViewType used to pick the layout, so its
 * cast matches the holder created for it. Taps go to one OnBanciItemClickListener, which gets the
 * bean, or null for the footer. Because holders are reused, each condition sets its views in both
 * branches.
 */
package com.garvoza.pinche.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evterel.common.entity.QueryLineListBean;
import com.evterel.component.utils.TimeUtil;
import com.garvoza.pinche.R;

import java.util.ArrayList;
import java.util.List;

public class BanciInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Entries in display order. Footer rows are entries too, marked by model -1, and must be in
     * this list because binding fetches a bean for every position.
     */
    private List<QueryLineListBean> banciInfos;
    /**
     * Used only to resolve colour resources for the regular card.
     */
    private Context context;

    public void setListener(OnBanciItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * One listener shared by all rows; while it is null, taps are ignored.
     */
    private OnBanciItemClickListener listener;

    public BanciInfoAdapter(Context context) {
        banciInfos = new ArrayList<>();
        this.context = context;
    }

    /**
     * Keeps the given list itself, not a copy, and redraws all rows; later changes to that list
     * need another notify call before they show.
     */
    public void setBanciInfos(List<QueryLineListBean> banciInfos) {
        this.banciInfos = banciInfos;
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //创建View
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder = null;
        // Mirrors getItemViewType: -1 inflates the footer, 2 the seat-mode card, and any other
        // model value, such as 0 or 1, the regular card.
        if (viewType == -1) {
            View view = li.inflate(R.layout.item_pinche_banci_info_footer, parent, false);
            holder = new FooterViewHolder(view);
        } else if (viewType == 2) {
            View view = li.inflate(R.layout.item_pinche_banci_info_seat_mode, parent, false);
            holder = new SeatModeViewHolder(view);
        } else {
            View view = li.inflate(R.layout.item_pinche_banci_info, parent, false);
            holder = new RegularViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        final QueryLineListBean banciInfo = banciInfos.get(position);
        if (getItemViewType(position) == -1) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // The footer reports its hotline button with a null bean, so listeners must check for
            // null before reading the entry.
            footerViewHolder.itemPincheBanciInfoFooterTvCallServer.setOnClickListener(v -> {
                //热线电话
                if (listener != null) {
                    listener.onItemClick(v, null);
                }
            });
        } else if (getItemViewType(position) == 2) {
            SeatModeViewHolder seatModeHolder = (SeatModeViewHolder) holder;
            // The title is hidden with GONE rather than left alone, so a reused holder does not
            // keep the line name of an earlier entry.
            if (banciInfo.showTitle) {
                ((SeatModeViewHolder) holder).itemBanciInfoSeatModeTvTitle.setVisibility(View.VISIBLE);
                ((SeatModeViewHolder) holder).itemBanciInfoSeatModeTvTitle.setText(banciInfo.lineName);
            } else {
                ((SeatModeViewHolder) holder).itemBanciInfoSeatModeTvTitle.setVisibility(View.GONE);
            }
            seatModeHolder.itemBanciInfoSeatModeTvPrise.setText("￥" + banciInfo.price);

            seatModeHolder.itemBanciInfoSeatModeRlContent.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(v, banciInfo);
                }
            });

            //划线价
            if (banciInfo.markingTicket == 2 || TextUtils.isEmpty(banciInfo.markingPrice)) {
                seatModeHolder.itemBanciInfoSeatModeTvPriseStroke.setVisibility(View.GONE);
            } else {
                seatModeHolder.itemBanciInfoSeatModeTvPriseStroke.setVisibility(View.VISIBLE);
                seatModeHolder.itemBanciInfoSeatModeTvPriseStroke.setText(banciInfo.markingPrice);
                // The strike-through is added to the existing paint flags, so the other flags on
                // this TextView are kept.
                seatModeHolder.itemBanciInfoSeatModeTvPriseStroke.getPaint().setFlags(seatModeHolder.itemBanciInfoSeatModeTvPriseStroke.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            seatModeHolder.itemBanciInfoSeatModeTvStartTime.setText(banciInfo.timeSlot);
            // Builds the seat text from the remaining count and the car size: seats 3 with
            // seatType 1 gives 余3/5座, and seats 3 with any other seatType, 0 included, gives
            // 余3/7座.
            seatModeHolder.itemBanciInfoSeatModeTvSeats.setText("余" + banciInfo.seats + "/" + (banciInfo.seatType == 1 ? "5座" : "7座"));
        } else {
            ((RegularViewHolder) holder).itemPincheBanciInfoFooterTvPrice.setText("¥" + banciInfo.price);
            if (banciInfo.showTitle) {
                ((RegularViewHolder) holder).itemPincheBanciInfoFooterTvTitle.setVisibility(View.VISIBLE);
                ((RegularViewHolder) holder).itemPincheBanciInfoFooterTvTitle.setText(banciInfo.lineName);
            } else {
                ((RegularViewHolder) holder).itemPincheBanciInfoFooterTvTitle.setVisibility(View.GONE);
            }

            ((RegularViewHolder) holder).itemPincheBanciInfoFooterTvTime.setText(TimeUtil.getTime("HH:mm",
                    banciInfo.startTime) + " - " + TimeUtil.getTime("HH:mm", banciInfo.endTime));

            if (banciInfo.markingTicket == 2 || TextUtils.isEmpty(banciInfo.markingPrice)) {
                ((RegularViewHolder) holder).itemPincheBanciInfoFooterTvPriceStroke.setVisibility(View.GONE);
            } else {
                ((RegularViewHolder) holder).itemPincheBanciInfoFooterTvPriceStroke.setVisibility(View.VISIBLE);
                ((RegularViewHolder) holder).itemPincheBanciInfoFooterTvPriceStroke.setText(banciInfo.markingPrice);
                ((RegularViewHolder) holder).itemPincheBanciInfoFooterTvPriceStroke.getPaint()
                        .setFlags(((RegularViewHolder) holder).itemPincheBanciInfoFooterTvPriceStroke.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//设置中划线
            }

            // tickets -1 shows 充足 with a click handler, and 0 shows the sold-out image. Any other
            // value, for example 4, shows 余票：4张 and keeps the row tappable.
            if (banciInfo.tickets == -1) {
                ((RegularViewHolder) holder).itemPincheBanciInfoFooterTvRemain.setText("余票：充足");

                ((RegularViewHolder) holder).itemPincheBanciInfoFooterIvSoldOut.setVisibility(View.GONE);
                ((RegularViewHolder) holder).itemView.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onItemClick(v, banciInfo);
                    }
                });
            } else if (banciInfo.tickets == 0) {
                ((RegularViewHolder) holder).itemPincheBanciInfoFooterTvRemain.setText("余票：0张");
                ((RegularViewHolder) holder).itemPincheBanciInfoFooterIvSoldOut.setVisibility(View.VISIBLE);
                // 售罄时清掉复用视图上残留的点击事件
                ((RegularViewHolder) holder).itemView.setOnClickListener(null);
            } else {
                ((RegularViewHolder) holder).itemPincheBanciInfoFooterTvRemain.setText("余票：" + banciInfo.tickets + "张");
                ((RegularViewHolder) holder).itemPincheBanciInfoFooterIvSoldOut.setVisibility(View.GONE);
                ((RegularViewHolder) holder).itemView.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onItemClick(v, banciInfo);
                    }
                });
            }
            // stopTime is in seconds and is scaled to milliseconds before it is compared with the
            // clock, so stopTime 1,700 becomes 1,700,000 ms. A stop time equal to or before now
            // counts as stopped.
            final long stopTime = banciInfo.stopTime;
            // This block must run after the ticket block. In the stopped case it hides the
            // sold-out image so only the stop-sale image shows. Its setClickable(false) also comes
            // after setOnClickListener, which on Android makes a view clickable again. The time
            // and price colours are set in both branches, green and red while on sale and the
            // description colour once stopped, so a reused row does not keep the colours of its
            // last entry.
            if (stopTime * 1000 > System.currentTimeMillis()) {
                ((RegularViewHolder) holder).itemView.setClickable(true);
                ((RegularViewHolder) holder).itemPincheBanciInfoFooterTvTime.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));
                ((RegularViewHolder) holder).itemPincheBanciInfoFooterTvPrice.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
                ((RegularViewHolder) holder).itemPincheBanciInfoFooterIvStopSale.setVisibility(View.GONE);
            } else {
                //停售
                ((RegularViewHolder) holder).itemPincheBanciInfoFooterIvSoldOut.setVisibility(View.GONE);
                ((RegularViewHolder) holder).itemPincheBanciInfoFooterIvStopSale.setVisibility(View.VISIBLE);
                ((RegularViewHolder) holder).itemPincheBanciInfoFooterTvTime.setTextColor(ContextCompat.getColor(context, R.color.colorDesc));
                ((RegularViewHolder) holder).itemPincheBanciInfoFooterTvPrice.setTextColor(ContextCompat.getColor(context, R.color.colorDesc));
                ((RegularViewHolder) holder).itemView.setClickable(false);

            }
        }
    }

    /**
     * @return model为-1时底布局，2为座位模式，其余为普通布局
     */
    @Override
    public int getItemViewType(int position) {
        // Returns the entry's model field unchanged, so every distinct model value becomes its own
        // RecyclerView view type, even though values other than -1 and 2 share the regular layout.
        return banciInfos.get(position).model;
    }

    @Override
    public int getItemCount() {
        return banciInfos.size();
    }

    /**
     * Holder for the footer row, which carries only the hotline button.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView itemPincheBanciInfoFooterTvCallServer;

        public FooterViewHolder(View view) {
            super(view);
            itemPincheBanciInfoFooterTvCallServer = view.findViewById(R.id.itemPincheBanciInfoFooterTvCallServer);
        }
    }

    /**
     * Holder for the regular card. Its own itemView field is set to the same view as the base
     * class's itemView, and binding uses it for clicks and clickability.
     */
    class RegularViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        ImageView itemPincheBanciInfoFooterIvStopSale;
        TextView itemPincheBanciInfoFooterTvTitle;
        TextView itemPincheBanciInfoFooterTvTime;
        TextView itemPincheBanciInfoFooterTvPrice;
        TextView itemPincheBanciInfoFooterTvRemain;
        ImageView itemPincheBanciInfoFooterIvSoldOut;
        TextView itemPincheBanciInfoFooterTvPriceStroke;

        public RegularViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            itemPincheBanciInfoFooterIvStopSale = itemView.findViewById(R.id.itemPincheBanciInfoFooterIvStopSale);
            itemPincheBanciInfoFooterTvTitle = itemView.findViewById(R.id.itemPincheBanciInfoFooterTvTitle);
            itemPincheBanciInfoFooterTvTime = itemView.findViewById(R.id.itemPincheBanciInfoFooterTvTime);
            itemPincheBanciInfoFooterTvPrice = itemView.findViewById(R.id.itemPincheBanciInfoFooterTvPrice);
            itemPincheBanciInfoFooterTvPriceStroke = itemView.findViewById(R.id.itemPincheBanciInfoFooterTvPriceStroke);
            itemPincheBanciInfoFooterTvRemain = itemView.findViewById(R.id.itemPincheBanciInfoFooterTvRemain);
            itemPincheBanciInfoFooterIvSoldOut = itemView.findViewById(R.id.itemPincheBanciInfoFooterIvSoldOut);
        }
    }


    /**
     * Holder for the seat-mode card. Clicks are taken on its RelativeLayout content area rather
     * than on the whole row.
     */
    class SeatModeViewHolder extends RecyclerView.ViewHolder {

        private TextView itemBanciInfoSeatModeTvDesc;
        private TextView itemBanciInfoSeatModeTvTitle;
        private RelativeLayout itemBanciInfoSeatModeRlContent;
        private TextView itemBanciInfoSeatModeTvStartTime;
        private TextView itemBanciInfoSeatModeTvPickTime;
        private TextView itemBanciInfoSeatModeTvPrise;
        private TextView itemBanciInfoSeatModeTvPriseStroke;
        private TextView itemBanciInfoSeatModeTvSeats;

        public SeatModeViewHolder(View itemView) {
            super(itemView);
            itemBanciInfoSeatModeTvDesc = (TextView) itemView.findViewById(R.id.itemBanciInfoSeatModeTvDesc);
            itemBanciInfoSeatModeTvTitle = (TextView) itemView.findViewById(R.id.itemBanciInfoSeatModeTvTitle);
            itemBanciInfoSeatModeRlContent = (RelativeLayout) itemView.findViewById(R.id.itemBanciInfoSeatModeRlContent);
            itemBanciInfoSeatModeTvStartTime = (TextView) itemView.findViewById(R.id.itemBanciInfoSeatModeTvStartTime);
            itemBanciInfoSeatModeTvPickTime = (TextView) itemView.findViewById(R.id.itemBanciInfoSeatModeTvPickTime);
            itemBanciInfoSeatModeTvPrise = (TextView) itemView.findViewById(R.id.itemBanciInfoSeatModeTvPrise);
            itemBanciInfoSeatModeTvPriseStroke = (TextView) itemView.findViewById(R.id.itemBanciInfoSeatModeTvPriseStroke);
            itemBanciInfoSeatModeTvSeats = (TextView) itemView.findViewById(R.id.itemBanciInfoSeatModeTvSeats);
        }
    }

}
