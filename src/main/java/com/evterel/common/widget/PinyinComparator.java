package com.evterel.common.widget;

import com.evterel.common.entity.RegionItem;

import java.util.Comparator;

public class PinyinComparator implements Comparator<RegionItem> {

    @Override
    public int compare(RegionItem o1, RegionItem o2) {
        // Entries starting with "@" sort first and "#" sort last; others compare by letter. Two
        // "@" or two "#" entries both return -1, so the order is not symmetric for them.
        if (o1.cityFirstPinyin.equals("@")
                || o2.cityFirstPinyin.equals("#")) {
            return -1;
        } else if (o1.cityFirstPinyin.equals("#")
                || o2.cityFirstPinyin.equals("@")) {
            return 1;
        } else {
            return o1.cityFirstPinyin.compareTo(o2.cityFirstPinyin);
        }
    }
}
