/*
 * Writes the trip context to static fields, then builds a bottom panel whose buttons open
 * CallPoliceActivity, open LineShareDialog, or close. Those screens read the fields through the
 * static getters, so every instance shares them and the latest construction overwrites what
 * earlier ones stored.
 */
package cn.projcet.hf.securitycenter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import cn.projcet.hf.securitycenter.R;
import cn.projcet.hf.securitycenter.activity.CallPoliceActivity;
import cn.projcet.hf.securitycenter.entity.SecOrderInfo;

/**
 * Safety centre panel: one-tap police call and trip sharing. Building it (shown or not) records
 * the passenger, position and order for LineShareDialog and CallPoliceActivity, so callers build
 * one right before opening those.
 */
public class MainDialog extends Dialog {

    /**
     * Null when the latest dialog was built without an order; the share button checks this.
     */
    private static SecOrderInfo orderInfo;
    private static String passengerName;
    private static String address;
    private static double latitude;
    private static double longitude;

    public MainDialog(Context context, long passengerId, String appKey, String aesPassword, String token,
                      int orderId, SecOrderInfo info, String phone, String address, double lat, double lng,
                      String qqAppId, String wxAppId, String name, String host, String h5Host) {
        super(context);
        MainDialog.orderInfo = info;
        MainDialog.passengerName = name;
        // The address parameter shadows the field, hence the class-qualified assignments.
        MainDialog.address = address;
        MainDialog.latitude = lat;
        MainDialog.longitude = lng;

        // Must precede setContentView, since window features cannot be requested once content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sec_dialog_main);
        findViewById(R.id.sec_main_police).setOnClickListener(v -> {
            // Dismissed first so the panel is not still open when the user returns from the police
            // screen.
            dismiss();
            context.startActivity(new Intent(context, CallPoliceActivity.class));
        });
        findViewById(R.id.sec_main_share).setOnClickListener(v -> {
            // Without an order, sharing is refused with a hint and the panel stays open.
            if (orderInfo == null) {
                Toast.makeText(context, "行程开始后才能分享行程", Toast.LENGTH_SHORT).show();
                return;
            }
            dismiss();
            new LineShareDialog(context).show();
        });
        findViewById(R.id.sec_main_cancel).setOnClickListener(v -> dismiss());

        // Bottom gravity with full width turns the plain dialog into a bottom panel; getWindow may
        // return null, hence the check.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** The order of the last dialog built, or null when it was built without one. */
    public static SecOrderInfo getOrderInfo() {
        return orderInfo;
    }

    public static String getPassengerName() {
        return passengerName;
    }

    public static String getAddress() {
        return address;
    }

    /**
     * 0.0 until a dialog is built, the default for a static double.
     */
    public static double getLatitude() {
        return latitude;
    }

    public static double getLongitude() {
        return longitude;
    }
}
