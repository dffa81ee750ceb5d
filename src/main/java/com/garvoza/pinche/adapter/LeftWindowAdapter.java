/*
 * Supplies the inner content of AMap marker info windows from the marker's own title and snippet,
 * and lets the map draw its default window frame around it.
 */
package com.garvoza.pinche.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.garvoza.pinche.R;

public class LeftWindowAdapter implements AMap.InfoWindowAdapter {


    private Context context;

    public LeftWindowAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null makes AMap use its standard frame and ask getInfoContents for the inner
        // view.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        String dis = marker.getSnippet();
        String time = marker.getTitle();

        LayoutInflater li = LayoutInflater.from(context);
        View v = li.inflate(R.layout.pinche_left_info_window, null, false);

        TextView disTv = v.findViewById(R.id.left_dis);
        TextView timeTv = v.findViewById(R.id.left_time);

        // The snippet fills left_dis and the title fills left_time. Both are parsed as HTML, so
        // markup in them renders as styled text.
        disTv.setText(Html.fromHtml(dis));
        timeTv.setText(Html.fromHtml(time));

        return v;
    }
}
