/*
 * Supplies AMap info-window content for markers. getInfoWindow returns null, so the map draws its
 * default frame around the view built in getInfoContents. A marker whose attached object is a
 * String shows only its title. Any other marker shows its snippet and its title, each parsed as
 * HTML, in a two-text layout.
 */
package com.garvoza.dzbus.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.garvoza.dzbus.R;

public class LeftWindowAdapter implements AMap.InfoWindowAdapter {

  private Context context;

  public LeftWindowAdapter(Context context) {
    this.context = context;
  }

  @Override public View getInfoWindow(Marker marker) {
    return null;
  }

  @Override public View getInfoContents(Marker marker) {
    View anchorView;
    if (marker.getObject() != null
        && marker.getObject() instanceof String) {
      anchorView = LayoutInflater.from(context)
          .inflate(R.layout.info_window, null, false);
      TextView textView = anchorView.findViewById(R.id.content);
      textView.setText(marker.getTitle());
    } else {
      anchorView = LayoutInflater.from(context)
          .inflate(R.layout.bus_left_info_window, null, false);
      TextView content = anchorView.findViewById(R.id.left_dis);
      TextView title = anchorView.findViewById(R.id.left_time);
      String leftDis = marker.getSnippet();
      String rightTime = marker.getTitle();
      // The snippet fills left_dis and the title fills left_time; any HTML tags in them are
      // rendered as formatting.
      content.setText(Html.fromHtml(leftDis));
      title.setText(Html.fromHtml(rightTime));
    }

    return anchorView;
  }
}
