/*
 * Supplies marker info windows for an AMap map. getInfoWindow returns null, so the map keeps its
 * default frame and asks getInfoContents for the body, which inflates a layout and puts the
 * marker's snippet and title, both read as HTML, into its two text views.
 */
package com.quanora.zhuanche.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.quanora.zhuanche.R;

public class LeftWindowAdapter implements AMap.InfoWindowAdapter {

    private Context context;

    public LeftWindowAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        String dis = marker.getSnippet();
        String time = marker.getTitle();

        View v = LayoutInflater.from(context).inflate(R.layout.zhuanche_left_info_window, null, false);


        TextView disText = v.findViewById(R.id.left_dis);
        TextView timeText = v.findViewById(R.id.left_time);

        // Html.fromHtml lets callers style the snippet and title with HTML markup instead of plain
        // text.
        disText.setText(Html.fromHtml(dis));
        timeText.setText(Html.fromHtml(time));

        return v;
    }
}
