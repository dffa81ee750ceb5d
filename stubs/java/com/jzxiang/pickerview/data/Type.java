// Stand-in for com.jzxiang.pickerview.data.Type (jzxiang TimePickerDialog, not on Maven Central).
package com.jzxiang.pickerview.data;

public enum Type {
    YEAR_MONTH_DAY
}
