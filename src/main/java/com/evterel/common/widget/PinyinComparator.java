package com.evterel.common.widget;

import com.evterel.common.entity.RegionItem;

import java.util.Comparator;

public class PinyinComparator implements Comparator<RegionItem> {

    @Override
    public int compare(RegionItem o1, RegionItem o2) {
        // Entries starting with "@" sort first and "#" sort last; others compare by letter. Two
        // entries with the same first letter compare as equal.
        if (o1.cityFirstPinyin.equals(o2.cityFirstPinyin)) {
            return 0;
        } else if (o1.cityFirstPinyin.equals("@")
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
