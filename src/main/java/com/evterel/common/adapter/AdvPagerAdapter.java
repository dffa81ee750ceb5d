/*
 * Supplies a ViewPager with one image page per advertisement in advInfos. Each page is an
 * ImageView built on demand. Glide loads it from Config.IMG_SERVER plus either the banner image
 * field or, when the adapter was built for a dialog, the elasticFrame field. Tapping a page opens
 * WebActivity on that entry's urlAddress unless the address is blank. setAdvInfos and
 * getItemPosition work together so that replacing the list discards the pages the pager has
 * already built.
 */
package com.evterel.common.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.common.R;
import com.evterel.common.entity.AdvInfo;
import com.evterel.component.Config;
import com.evterel.component.activity.WebActivity;
import com.evterel.component.utils.GlideRoundTransform;
import com.evterel.component.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AdvPagerAdapter extends PagerAdapter {
    private List<AdvInfo> advInfos;

    /**
     * Fixed in the constructor; it chooses which image field of AdvInfo every page shows.
     */
    private boolean isDialog;

    public AdvPagerAdapter(boolean isDialog) {
        advInfos = new ArrayList<>();
        this.isDialog = isDialog;
    }

    public void setAdvInfos(List<AdvInfo> advInfos) {
        if (this.advInfos != null) {
            // Publishing an empty list first makes getItemPosition answer POSITION_NONE, so the
            // pager drops every cached page before the new list arrives. Without this, pages at
            // unchanged positions could keep their old images.
            this.advInfos = new ArrayList<>();
            notifyDataSetChanged();
        }
        this.advInfos = advInfos;
        notifyDataSetChanged();
    }

    public List<AdvInfo> getAdvInfos() {
        // Callers get an empty list instead of null.
        return (advInfos == null) ? new ArrayList<>() : advInfos;
    }

    @Override
    public int getCount() {
        return advInfos.size();
    }

    @Override
    public int getItemPosition(Object object) {

        // Only an empty list forces pages out; otherwise the default answer keeps the existing
        // pages in place.
        if (advInfos != null && advInfos.size() == 0) {
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The rounded transform and placeholder apply to every page; ALL caches both source and
        // transformed images on disk.
        RequestOptions options = new RequestOptions()
                .transform(new GlideRoundTransform())
                .placeholder(R.mipmap.default_img)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(container.getContext())
                .load(Config.IMG_SERVER + (!isDialog ? advInfos.get(position).advertisementImg : advInfos.get(position).elasticFrame))
                .apply(options)
                .into(imageView);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The listener reads advInfos by the captured position when the tap happens, so it follows
        // whichever list is current at that time.
        imageView.setOnClickListener(view -> {
            if (StringUtils.isBlank(advInfos.get(position).urlAddress)) {
                return;
            }

            WebActivity.goWebActivityByUrl(container.getContext(), R.string.advertisement, advInfos.get(position).urlAddress);
        });
        container.addView(imageView, params);
        return imageView;
    }
}
