/*
 * Builds a city picker from RegionItem rows of two kinds: a header row, marked by a
 * cityFirstPinyin of "↑", and city rows. The header shows the current city, a retry control that
 * rewrites that city from the last known location, and up to three history entries. City rows are
 * grouped by their first-letter tag, and only the first row of each group shows the letter. Taps
 * on history entries and on city rows both go to one OnItemClickListener.
 */
package com.evterel.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evterel.common.R;
import com.evterel.common.entity.RegionItem;
import com.evterel.component.utils.EmUtil;

import java.util.ArrayList;
import java.util.List;

public class RegionSelectAdapter extends RecyclerView.Adapter {

    /**
     * View type ids; every row that is not the header is CONTENT.
     */
    private final int HEADER = 2;
    private final int CONTENT = 4;

    private List<RegionItem> mData = new ArrayList<>();

    private OnItemClickListener mOnItemClickListener;

    private Context mContext;

    public RegionSelectAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The list is used as given. It must keep each letter's rows together, because tags are placed
     * only at the first occurrence of each letter.
     */
    public void setmData(List<RegionItem> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    /**
     * History taps pass a null region; the chosen entry is stored on the view's tag instead. The
     * listener field is read at tap time, so a listener set later still takes effect.
     */
    private void createOnClick(final TextView textView) {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, null);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_region_select_header, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_region_select, parent, false);
            return new ViewHolder(view);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // TextUtils.equals also accepts null, so a null cityFirstPinyin simply makes a city row.
        if (TextUtils.equals(mData.get(position).cityFirstPinyin, "↑")) {
            return HEADER;
        } else {
            return CONTENT;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RegionItem regionItem = mData.get(position);

        // The type is recomputed from the row, so it matches the holder that onCreateViewHolder
        // built.
        if (getItemViewType(position) == HEADER) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.currentTv.setText(regionItem.city);

            // At most three history entries are shown; a slot beyond the list size is hidden.
            if (regionItem.simpleCompanyAreaVoList == null || regionItem.simpleCompanyAreaVoList.isEmpty()) {
                headerViewHolder.historyTag.setVisibility(View.GONE);
                headerViewHolder.historySv.setVisibility(View.GONE);
            } else {
                headerViewHolder.historyTag.setVisibility(View.VISIBLE);
                headerViewHolder.historySv.setVisibility(View.VISIBLE);
                // The list is non-empty in this branch, so the first history slot is always filled
                // and is never hidden.
                if (regionItem.simpleCompanyAreaVoList.size() > 0) {
                    headerViewHolder.historyTvFirst.setText(
                            regionItem.simpleCompanyAreaVoList.get(0).city + "-" +
                                    regionItem.simpleCompanyAreaVoList.get(0).area
                    );
                    // The tag carries the history entry to the listener, which itself receives
                    // null.
                    headerViewHolder.historyTvFirst.setTag(regionItem.simpleCompanyAreaVoList.get(0));
                    createOnClick(headerViewHolder.historyTvFirst);
                }
                if (regionItem.simpleCompanyAreaVoList.size() > 1) {
                    headerViewHolder.historyTvSecond.setVisibility(View.VISIBLE);
                    headerViewHolder.historyTvSecond.setText(
                            regionItem.simpleCompanyAreaVoList.get(1).city + "-" +
                                    regionItem.simpleCompanyAreaVoList.get(1).area
                    );
                    headerViewHolder.historyTvSecond.setTag(regionItem.simpleCompanyAreaVoList.get(1));

                    createOnClick(headerViewHolder.historyTvSecond);
                } else {
                    // The slot is hidden explicitly because holders are reused and may have shown
                    // a second entry before.
                    headerViewHolder.historyTvSecond.setVisibility(View.GONE);
                }
                if (regionItem.simpleCompanyAreaVoList.size() > 2) {
                    headerViewHolder.historyTvThird.setVisibility(View.VISIBLE);
                    headerViewHolder.historyTvThird.setText(
                            regionItem.simpleCompanyAreaVoList.get(2).city + "-" +
                                    regionItem.simpleCompanyAreaVoList.get(2).area
                    );
                    headerViewHolder.historyTvThird.setTag(regionItem.simpleCompanyAreaVoList.get(2));
                    createOnClick(headerViewHolder.historyTvThird);
                } else {
                    headerViewHolder.historyTvThird.setVisibility(View.GONE);
                }
            }

            headerViewHolder.retryTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: a last location with city X and district Y sets the header text to
                    // "X-Y". The text is written into the RegionItem, so it survives later
                    // rebinding.
                    regionItem.city =
                            EmUtil.getLastLoc().city + "-" + EmUtil.getLastLoc().district;
                    notifyDataSetChanged();
                }
            });
        } else {
            final ViewHolder mHolder = (ViewHolder) holder;
            int listPosition = mHolder.getAdapterPosition();
            // A letter tag is shown only on the first row that holds that letter. Example: with
            // tags ↑, A, A, B, rows 1 to 3 find first positions 1, 1 and 3, so rows 1 and 3 show A
            // and B, and row 2 hides its tag.
            if (listPosition == getPositionForSection(getSectionForPosition(listPosition))) {
                mHolder.tvTag.setVisibility(View.VISIBLE);
                mHolder.tvTag.setText(regionItem.cityFirstPinyin);
            } else {
                mHolder.tvTag.setVisibility(View.GONE);
            }
            // The listener is attached only if one exists at bind time; city rows bound before
            // setOnItemClickListener get none until they are rebound.
            if (mOnItemClickListener != null) {
                mHolder.itemView.setOnClickListener(v -> mOnItemClickListener.onItemClick(mHolder.itemView, regionItem));
            }

            mHolder.tvName.setText(regionItem.city);
        }
    }


    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, RegionItem region);
    }

    /**
     * Returns the letter tag of the row at this position; the header's tag is "↑".
     */
    private String getSectionForPosition(int position) {
        return mData.get(position).cityFirstPinyin;
    }

    /**
     * Scans linearly from the top for the first row with this letter and returns -1 when no row
     * has it. Each bind therefore costs time proportional to the row count.
     */
    public int getPositionForSection(String section) {
        for (int i = 0; i < getItemCount(); i++) {
            if (TextUtils.equals(section, mData.get(i).cityFirstPinyin)) {
                return i;
            }
        }
        return -1;
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView currentTv, retryTv, historyTag;
        HorizontalScrollView historySv;
        TextView historyTvFirst, historyTvSecond, historyTvThird;

        HeaderViewHolder(View itemView) {
            super(itemView);
            retryTv = itemView.findViewById(R.id.retry_tv);
            historyTag = itemView.findViewById(R.id.history_tag);
            currentTv = itemView.findViewById(R.id.current_tv);
            historySv = itemView.findViewById(R.id.history_sv);
            historyTvFirst = itemView.findViewById(R.id.history_tv_first);
            historyTvSecond = itemView.findViewById(R.id.history_tv_second);
            historyTvThird = itemView.findViewById(R.id.history_tv_third);
        }
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTag, tvName;

        ViewHolder(View itemView) {
            super(itemView);
            tvTag = itemView.findViewById(R.id.tag_tv);
            tvName = itemView.findViewById(R.id.name_tv);
        }
    }
}
