// Stand-in for com.jzxiang.pickerview.TimePickerDialog (jzxiang pickerview, not on Maven Central):
// a bottom dialog with a title bar (取消 / title / 确定) and one wheel of the days from min to max.
package com.jzxiang.pickerview;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Builder collects the settings, and build hands that same Builder to the dialog. The dialog reads
 * it in onCreateView to fill the wheel, and when the right-hand bar button is tapped it reports
 * the chosen day through OnDateSetListener. jzxiang's dialog draws its own year, month and day
 * wheels, with hour and minute wheels for other Types. Here a single NumberPicker lists whole days
 * instead, so only a day can be picked.
 */
public class TimePickerDialog extends DialogFragment {

    private Builder config;
    private final List<Long> days = new ArrayList<>();
    private NumberPicker wheel;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(getContext());
        bar.setBackgroundColor(config.themeColor);
        TextView cancel = barText(config.cancelString);
        TextView title = barText(config.titleString);
        TextView sure = barText(config.sureString);
        bar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(sure, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(bar);

        days.clear();
        Calendar day = dayStart(config.minMillseconds);
        long max = config.maxMillseconds < config.minMillseconds ? config.minMillseconds : config.maxMillseconds;
        while (day.getTimeInMillis() <= max) {
            days.add(day.getTimeInMillis());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        String[] labels = new String[days.size()];
        int current = 0;
        for (int i = 0; i < days.size(); i++) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(days.get(i));
            labels[i] = c.get(Calendar.YEAR) + config.yearText + (c.get(Calendar.MONTH) + 1) + config.monthText
                    + c.get(Calendar.DAY_OF_MONTH) + config.dayText;
            if (days.get(i) <= config.currentMillseconds) {
                current = i;
            }
        }
        wheel = new NumberPicker(getContext());
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setValue(current);
        wheel.setWrapSelectorWheel(config.cyclic);
        // NumberPicker.setTextColor and setTextSize exist only from API 29, so below that the
        // wheel keeps the platform's own text colour and size. jzxiang's wheel applies these
        // settings on every API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wheel.setTextColor(config.wheelItemTextSelectorColor);
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    config.wheelItemTextSize, getResources().getDisplayMetrics()));
        }
        root.addView(wheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        cancel.setOnClickListener(v -> dismiss());
        sure.setOnClickListener(v -> {
            if (config.callBack != null) {
                config.callBack.onDateSet(this, selectedMillseconds());
            }
            dismiss();
        });
        return root;
    }

    /**
     * The picked day at the time of day of the current millseconds.
     */
    private long selectedMillseconds() {
        Calendar picked = Calendar.getInstance();
        picked.setTimeInMillis(days.get(wheel.getValue()));
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(config.currentMillseconds);
        picked.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        picked.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        return picked.getTimeInMillis();
    }

    private static Calendar dayStart(long millseconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millseconds);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private TextView barText(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    public static class Builder {
        private OnDateSetListener callBack;
        private String cancelString = "取消";
        private String sureString = "确定";
        private String titleString = "";
        private String yearText = "年";
        private String monthText = "月";
        private String dayText = "日";
        private boolean cyclic = true;
        private long minMillseconds;
        private long maxMillseconds;
        private long currentMillseconds = System.currentTimeMillis();
        private int themeColor = 0xFF4CAF50;
        private int wheelItemTextSelectorColor = 0xFF333333;
        private int wheelItemTextSize = 12;

        public Builder setCallBack(OnDateSetListener listener) {
            callBack = listener;
            return this;
        }

        public Builder setCancelStringId(String left) {
            cancelString = left;
            return this;
        }

        public Builder setSureStringId(String right) {
            sureString = right;
            return this;
        }

        public Builder setTitleStringId(String title) {
            titleString = title;
            return this;
        }

        public Builder setYearText(String year) {
            yearText = year;
            return this;
        }

        public Builder setMonthText(String month) {
            monthText = month;
            return this;
        }

        public Builder setDayText(String day) {
            dayText = day;
            return this;
        }

        // 只有 Type.YEAR_MONTH_DAY：不显示时、分；滚轮只有一种字色
        public Builder setHourText(String hour) {
            return this;
        }

        public Builder setMinuteText(String minute) {
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setMinMillseconds(long millseconds) {
            minMillseconds = millseconds;
            return this;
        }

        public Builder setMaxMillseconds(long millseconds) {
            maxMillseconds = millseconds;
            return this;
        }

        public Builder setCurrentMillseconds(long millseconds) {
            currentMillseconds = millseconds;
            return this;
        }

        /**
         * The Type is ignored here. jzxiang's dialog uses it to choose which wheels to show, while
         * this stub always shows the single day wheel.
         */
        public Builder setType(Type type) {
            return this;
        }

        public Builder setThemeColor(int color) {
            themeColor = color;
            return this;
        }

        public Builder setWheelItemTextNormalColor(int color) {
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            wheelItemTextSelectorColor = color;
            return this;
        }

        public Builder setWheelItemTextSize(int size) {
            wheelItemTextSize = size;
            return this;
        }

        public TimePickerDialog build() {
            TimePickerDialog dialog = new TimePickerDialog();
            dialog.config = this;
            return dialog;
        }
    }
}
