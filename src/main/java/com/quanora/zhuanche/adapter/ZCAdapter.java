/*
 * Pages through vehicle models, one image per page. instantiateItem inflates a page, loads the
 * model picture from the image server with Glide tied to the fragment's lifecycle, and reports
 * taps on the image through ImgSelectInterface. setmList swaps the data and, with getItemPosition,
 * forces the pager to rebuild its pages.
 */
package com.quanora.zhuanche.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.component.Config;
import com.quanora.zhuanche.R;
import com.evterel.common.entity.VehicleModel;

import java.util.ArrayList;
import java.util.List;

public class ZCAdapter extends PagerAdapter {

    private Fragment fragment;
    private ImgSelectInterface imgSelectInterface;
    private List<VehicleModel> mList;

    public void setImgSelectInterface(ImgSelectInterface imgSelectInterface) {
        this.imgSelectInterface = imgSelectInterface;
    }

    public ZCAdapter(Fragment fragment) {
        this.fragment = fragment;
        mList = new ArrayList<>();
    }

    /**
     * Notifies once with an empty list so getItemPosition returns POSITION_NONE and the pager
     * drops every current page, then notifies again with the new list so pages are built fresh
     * instead of showing stale images at reused positions.
     */
    public void setmList(List<VehicleModel> mList) {
        this.mList = new ArrayList<>();
        notifyDataSetChanged();
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the pager creates no pages.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page's key is its inflated view, as returned by instantiateItem.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Only an empty list drops pages; otherwise the default keeps existing pages unchanged,
        // which is why setmList passes through an empty list first.
        if (mList != null && mList.size() == 0) {
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.zc_item_car2, container, false);

        final VehicleModel car = mList.get(position);

        ImageView carImage = view.findViewById(R.id.car_img);
        // The placeholder shows until the image loads, and DiskCacheStrategy.ALL keeps the
        // downloaded images on disk for later pages.
        RequestOptions mRequestOptions = new RequestOptions().placeholder(R.mipmap.zc_default_car).diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(fragment).load(Config.IMG_SERVER + car.modelPicture).apply(mRequestOptions).into(carImage);

        carImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps on the image are ignored.
                if (imgSelectInterface != null) {
                    imgSelectInterface.imgSelectClick(car);
                }
            }
        });

        container.addView(view);
        return view;
    }

    public interface ImgSelectInterface {
        void imgSelectClick(VehicleModel car);
    }
}
