/*
 * Shows a screen for frequent destinations, with a fixed toolbar title and a toolbar icon that
 * closes the activity. getLayoutId names the layout, initViews looks up the toolbar and the search
 * and position views in it and wires the back action, and isEnableSwipe answers false to the base
 * class.
 */
package com.evterel.personal.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evterel.component.base.RxBaseActivity;
import com.evterel.personal.R;

public class DestinationActivity extends RxBaseActivity {


    private TextView destinationSearch;
    private LinearLayout desSearchView;
    private TextView destinationPosition;
    private LinearLayout activityDestination;

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_destination;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTv = (TextView) findViewById(R.id.toolbar_tv);
        toolbarTv.setText("常用目的地");

        // The icon is searched for inside the toolbar rather than the whole window, so the layout
        // must nest icon_iv under the toolbar or this lookup returns null.
        ImageView left = toolbar.findViewById(R.id.icon_iv);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // These view fields are only assigned here and nothing else in this class reads them.
        destinationSearch =  findViewById(R.id.destination_search);
        desSearchView =  findViewById(R.id.des_search_view);
        destinationPosition =  findViewById(R.id.destination_position);
        activityDestination =    findViewById(R.id.activity_destination);
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
