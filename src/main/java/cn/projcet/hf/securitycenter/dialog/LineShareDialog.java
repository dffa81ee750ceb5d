/*
 * Builds the share text once from MainDialog's static trip data, previews it, and on send wraps it
 * in an ACTION_SEND chooser before closing. Because the text is built in the constructor, it
 * reflects the stored data at that moment and not at the moment of sending. The window sits at the
 * bottom at full width.
 */
package cn.projcet.hf.securitycenter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.projcet.hf.securitycenter.R;
import cn.projcet.hf.securitycenter.entity.SecOrderInfo;

/**
 * Trip sharing: shows the trip the last MainDialog recorded (car, driver, route) and hands it as
 * text to the system share sheet (WeChat, QQ, SMS...).
 */
public class LineShareDialog extends Dialog {

    public LineShareDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sec_dialog_line_share);

        // Held in one local so the preview and the shared text always match.
        String text = shareText();
        TextView content = findViewById(R.id.sec_share_content);
        content.setText(text);

        findViewById(R.id.sec_share_send).setOnClickListener(v -> {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, text);
            Intent chooser = Intent.createChooser(send, "分享行程");
            // NEW_TASK lets startActivity succeed when the context passed in is not an Activity.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
            dismiss();
        });
        findViewById(R.id.sec_share_cancel).setOnClickListener(v -> dismiss());

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static String shareText() {
        SecOrderInfo info = MainDialog.getOrderInfo();
        // A missing name becomes an empty prefix rather than the text "null".
        String who = MainDialog.getPassengerName() == null ? "" : MainDialog.getPassengerName();
        // MainDialog's share button opens this dialog only with an order set; this branch covers
        // building it without one.
        if (info == null) {
            return who + "正在出行，当前位置：" + MainDialog.getAddress();
        }
        return who + "正在乘坐" + info.vehicleColor + info.brand + info.model + "（车牌" + info.vehicleNo + "），"
                + "司机" + info.driverName + "，从" + info.appointAddress + "前往" + info.endAddress
                + "，订单号" + info.orderNo + "。";
    }
}
