/*
 * Renders the address, coordinates and order that the last MainDialog stored statically, then lets
 * the passenger dial or leave; nothing arrives through the Intent.
 */
package cn.projcet.hf.securitycenter.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.projcet.hf.securitycenter.R;
import cn.projcet.hf.securitycenter.dialog.MainDialog;
import cn.projcet.hf.securitycenter.entity.SecOrderInfo;

/**
 * One-tap police call ("一键报警"): shows the position and the car the last MainDialog recorded,
 * so the passenger can read them out, and dials 110.
 */
public class CallPoliceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sec_activity_call_police);

        TextView location = findViewById(R.id.sec_police_location);
        // With no MainDialog built yet, this reads "null" and two 0.0 coordinates, the defaults of
        // the static fields.
        location.setText("我的位置：" + MainDialog.getAddress() + "（" + MainDialog.getLatitude()
                + "，" + MainDialog.getLongitude() + "）");

        TextView car = findViewById(R.id.sec_police_car);
        SecOrderInfo info = MainDialog.getOrderInfo();
        // A null order falls back to a no-trip notice instead of reading its fields.
        if (info != null) {
            car.setText("车辆信息：" + info.vehicleNo + " " + info.vehicleColor + info.brand + info.model
                    + "\n司机：" + info.driverName + " " + info.driverPhone);
        } else {
            car.setText("当前没有进行中的行程");
        }

        findViewById(R.id.sec_police_back).setOnClickListener(v -> finish());
        // ACTION_DIAL only opens the dialer with 110 filled in; the user still presses call.
        findViewById(R.id.sec_police_call).setOnClickListener(v ->
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:110"))));
    }
}
