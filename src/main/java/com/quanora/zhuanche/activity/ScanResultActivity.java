/*
 * Shows a scan-result screen for a car and its driver. It inflates its layout and looks up the
 * car, driver, route and query views. It then sets the toolbar title and a back action that closes
 * the activity.
 */
package com.quanora.zhuanche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.widget.CusToolbar;
import com.quanora.zhuanche.R;

public class ScanResultActivity extends RxBaseActivity {


  private CusToolbar scanResultCtb;
  private TextView carNumber;
  private TextView carType;
  private TextView driverName;
  private TextView driverStar;
  private ImageView driverPhoto;
  private TextView choseStart;
  private TextView choseEnd;
  private Button queryLine;

  @Override
  public int getLayoutId() {
    return R.layout.activity_scan_result;
  }

  @Override
  public void initViews(Bundle savedInstanceState) {
    scanResultCtb = findViewById(R.id.scan_result_ctb);
    carNumber = findViewById(R.id.car_number);
    carType = findViewById(R.id.car_type);
    driverName = findViewById(R.id.driver_name);
    driverStar = findViewById(R.id.driver_star);
    driverPhoto = findViewById(R.id.driver_photo);
    choseStart = findViewById(R.id.chose_start);
    choseEnd = findViewById(R.id.chose_end);
    queryLine = findViewById(R.id.query_line);

    // The back listener only calls finish(), so leaving this screen goes through the normal
    // activity stack.
    scanResultCtb.setTitle("专车").setLeftBack(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

  }

  /**
   * Overrides the base activity's swipe switch with false, as FeeDetailActivity and ShakeActivity
   * also do.
   */
  @Override
  public boolean isEnableSwipe() {
    return false;
  }
}
