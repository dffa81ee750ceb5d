/*
 * Builds three lists of labels and binds each one to a non-cyclic wheel. It preselects the
 * earliest allowed slot and hands the chosen labels, not a timestamp, to the listener. The caller
 * turns those labels back into epoch milliseconds with getTime, so the label formats and getTime's
 * parsing must change together. The lists are filled before initWheel, because each adapter reads
 * its list directly.
 */
package com.quanora.zhuanche.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.evterel.component.widget.wheelview.WheelView;
import com.evterel.component.widget.wheelview.adapter.AbstractWheelTextAdapter;
import com.quanora.zhuanche.R;

import com.evterel.component.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Bottom dialog for picking a booking time: a day from today up to bookDays ahead ("06月12日 周三"),
 * an hour ("14点") and a minute in steps of 10 ("30分"). It opens on the first slot at least 10
 * minutes from now.
 */
public class CustomTimePickerDialog extends Dialog {

    /**
     * These lists stay fixed after the constructor. The listener receives their strings, and
     * getTime parses them back.
     */
    private final List<String> dates = new ArrayList<>();
    private final List<String> hours = new ArrayList<>();
    private final List<String> minutes = new ArrayList<>();

    private final TextView tvTitle;
    private final WheelView wheelDate, wheelHour, wheelMinute;

    private OnSelectListener onSelectListener;

    public CustomTimePickerDialog(Activity activity, int bookDays) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_time_picker);

        Calendar day = Calendar.getInstance();
        // The loop adds bookDays + 1 labels, today first. With bookDays 2 there are today and the
        // next two days; with 0 there is only today.
        for (int i = 0; i <= bookDays; i++) {
            // Calendar.MONTH counts from 0, hence the + 1. Locale.CHINA keeps the digits ASCII, so
            // getTime's \d+ can read them.
            dates.add(String.format(Locale.CHINA, "%02d月%02d日", day.get(Calendar.MONTH) + 1,
                    day.get(Calendar.DAY_OF_MONTH)) + " " + getWeekDay(day));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        for (int i = 0; i < 24; i++) {
            hours.add(String.format(Locale.CHINA, "%02d点", i));
        }
        for (int i = 0; i < 60; i += 10) {
            minutes.add(String.format(Locale.CHINA, "%02d分", i));
        }

        tvTitle = findViewById(R.id.tv_picker_title);
        wheelDate = initWheel(R.id.wheel_date, dates);
        wheelHour = initWheel(R.id.wheel_hour, hours);
        wheelMinute = initWheel(R.id.wheel_minute, minutes);

        // First selectable slot: now + 10 minutes, rounded up to the next 10 minutes.
        Calendar first = Calendar.getInstance();
        // Adding 19 and then flooring to 10 rounds now + 10 minutes up to the next multiple of 10,
        // ignoring seconds. At 14:21 that gives 14:40 → 14:40. At 14:20 it gives 14:39 → 14:30.
        first.add(Calendar.MINUTE, 10 + 9);
        first.set(Calendar.MINUTE, first.get(Calendar.MINUTE) / 10 * 10);
        // At 23:55, first becomes 00:14, floored to 00:10 on the next day. The date wheel then
        // moves to index 1, the hour to 0 and the minute to index 1. DAY_OF_YEAR also differs
        // across New Year, since 365 is not 1.
        boolean nextDay = first.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // With bookDays 0 there is no second label, so the date stays on today while the hour and
        // minute show the next day's slot.
        wheelDate.setCurrentItem(nextDay && dates.size() > 1 ? 1 : 0);
        wheelHour.setCurrentItem(first.get(Calendar.HOUR_OF_DAY));
        wheelMinute.setCurrentItem(first.get(Calendar.MINUTE) / 10);

        findViewById(R.id.tv_picker_cancel).setOnClickListener(v -> dismiss());
        // Confirming sends the three labels as they are shown. The dialog closes whether or not a
        // listener is set.
        findViewById(R.id.tv_picker_sure).setOnClickListener(v -> {
            if (onSelectListener != null) {
                onSelectListener.onSelect(dates.get(wheelDate.getCurrentItem()),
                        hours.get(wheelHour.getCurrentItem()), minutes.get(wheelMinute.getCurrentItem()));
            }
            dismiss();
        });

        // Docks the dialog to the bottom at full screen width, with height fitted to the wheels.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private WheelView initWheel(int id, List<String> items) {
        WheelView wheelView = findViewById(id);
        // Non-cyclic, so each wheel stops at its first and last label rather than wrapping around.
        wheelView.setCyclic(false);
        TextAdapter adapter = new TextAdapter(getContext(), items);
        adapter.setItemResource(R.layout.lib_item_wheel_content);
        adapter.setItemTextResource(R.id.tvContent);
        wheelView.setViewAdapter(adapter);
        return wheelView;
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * Epoch milliseconds of a picked slot; the day label carries month and day only, so a day
     * before today means next year.
     */
    public static long getTime(String date, String hour, String minute) {
        // Reads only the first "<month>月<day>日" in the label. If nothing matches, the date stays
        // today.
        Matcher m = Pattern.compile("(\\d+)月(\\d+)日").matcher(date);
        Calendar time = Calendar.getInstance();
        // Time is zeroed first so that startOfToday is midnight, and so the seconds and
        // milliseconds of the result are 0.
        time.set(Calendar.HOUR_OF_DAY, 0);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        long startOfToday = time.getTimeInMillis();
        if (m.find()) {
            time.set(Calendar.MONTH, Integer.parseInt(m.group(1)) - 1);
            time.set(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(2)));
            // The labels have no year. If today is 30 December, "01月02日" would land on 2 January
            // of this year, which is before today, so a year is added.
            if (time.getTimeInMillis() < startOfToday) {
                time.add(Calendar.YEAR, 1);
            }
        }
        // Non-digits are removed, so "14点" becomes 14 and "30分" becomes 30. A label with no digits
        // would make parseInt throw.
        time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour.replaceAll("\\D", "")));
        time.set(Calendar.MINUTE, Integer.parseInt(minute.replaceAll("\\D", "")));
        return time.getTimeInMillis();
    }

    public static String getWeekDay(Calendar calendar) {
        return TimeUtil.getWeekDay(calendar);
    }

    public interface OnSelectListener {
        void onSelect(String date, String hour, String minute);
    }

    /**
     * Reads the shared list on each call, so the wheel always shows exactly the list's current
     * contents.
     */
    private static class TextAdapter extends AbstractWheelTextAdapter {

        private final List<String> items;

        TextAdapter(Context context, List<String> items) {
            super(context);
            this.items = items;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return items.get(index);
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }
    }
}
