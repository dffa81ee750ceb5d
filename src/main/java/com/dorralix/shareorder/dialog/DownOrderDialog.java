/*
 * Bottom dialog where the user picks a count from 1 to maxNum on a wheel and types a remark, then
 * hands both to OnMyItemClickListener. The constructor fills the wheel labels before onCreate
 * builds the views. Confirm reports the chosen label and the remark only when the remark is not
 * empty, and close reports two nulls. Neither path dismisses the dialog itself, and without a
 * listener both taps do nothing.
 */
package com.dorralix.shareorder.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.wheelview.WheelView;
import com.evterel.component.widget.wheelview.adapter.AbstractWheelTextAdapter;
import com.dorralix.shareorder.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownOrderDialog extends BaseBottomDialog {

    ImageView iv_close;
    EditText etRemark;
    WheelView wheelView;
    Button button_sure;
    /**
     * Wheel labels stored as strings, where index i holds the text of i + 1.
     */
    ArrayList<String> listData = new ArrayList<>();
    private int maxNum;

    private OnMyItemClickListener onMyItemClickListener;

    public DownOrderDialog(@NonNull Context context, int maxNum) {
        super(context);
        this.maxNum = maxNum;
        listData.clear();
        // For a maxNum of 3 the labels are 1, 2 and 3, while zero or a negative maxNum leaves the
        // wheel empty.
        for (int i = 0; i < maxNum; i++) {
            listData.add((i + 1) + "");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_down_order);

        iv_close = findViewById(R.id.iv_close);
        wheelView = findViewById(R.id.wheelView);
        etRemark = findViewById(R.id.etRemark);
        button_sure = findViewById(R.id.button_sure);
        // Passing null for both number and remark lets the listener tell a close from a confirm.
        iv_close.setOnClickListener(v -> {
            if (onMyItemClickListener != null) {
                onMyItemClickListener.onItemClick(v, null, null);
            }
        });

        setEtFilter(etRemark);

        button_sure.setOnClickListener(v -> {

            // TextUtils.isEmpty only catches an empty field, so a remark made of spaces passes.
            if (TextUtils.isEmpty(etRemark.getText())) {
                ToastUtil.showMessage(context, "请输入备注");
                return;
            }
            if (onMyItemClickListener != null) {
                // The wheel index maps straight into listData, so index 0 sends "1" as a string.
                onMyItemClickListener.onItemClick(v, listData.get(wheelView.getCurrentItem()), etRemark.getText().toString());
            }
        });

        // Non-cyclic, so the wheel stops at 1 and at maxNum, and it starts on the first label. The
        // shadows are made transparent.
        wheelView.setCyclic(false);
        wheelView.setCurrentItem(0);
        wheelView.setShadowColor(ContextCompat.getColor(context, R.color.transparent)
                , ContextCompat.getColor(context, R.color.transparent)
                , ContextCompat.getColor(context, R.color.transparent));
        WheelAdapter adapter = new WheelAdapter(context, listData);
        // Rows use lib_item_wheel_content, and the adapter writes each label into its tvContent
        // view.
        adapter.setItemResource(R.layout.lib_item_wheel_content);
        adapter.setItemTextResource(R.id.tvContent);
        wheelView.setViewAdapter(adapter);
    }

    public class WheelAdapter extends AbstractWheelTextAdapter {

        private ArrayList<String> datas;

        /**
         * Constructor
         *
         * @param context the current context
         */
        public WheelAdapter(Context context, ArrayList<String> datas) {
            super(context);
            this.datas = datas;
        }

        @Override
        protected CharSequence getItemText(int index) {
            // A null list yields no text and a count of zero rather than failing.
            return datas == null ? null : datas.get(index);
        }

        @Override
        public int getItemsCount() {
            return datas == null ? 0 : datas.size();
        }
    }


    public void setMyItemClicklistener(OnMyItemClickListener listener) {
        onMyItemClickListener = listener;
    }

    public interface OnMyItemClickListener {
        void onItemClick(View view, String number, String remark);
    }


    /**
     * Sets a single filter on the field, replacing any filters it had, and a null field is
     * ignored.
     */
    public static void setEtFilter(EditText mEditText) {
        if (mEditText == null) return;
        mEditText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // 获取组成表情正在输入的字符.
                Pattern pattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(source);
                // If any character of the inserted text matches the pattern's ranges, the whole
                // insertion is dropped by returning an empty string. Returning null keeps the
                // input as typed.
                if (matcher.find()) {
                    return "";
                }
                return null;
            }
        }});
    }

}
