package com.garvoza.dzbus.entity;

import com.evterel.common.entity.Station;

import java.util.Comparator;

/**
 * Description:比较器
 */
public class PinyinComparator implements Comparator<Station> {

    /**
     * "@" sorts first and "#" sorts last; anything else compares by string. Equal first letters,
     * markers included, compare as 0.
     */
    @Override
    public int compare(Station o1, Station o2) {
        //按首字母排序，@排在最前，#排在最后
        if (o1.firstLetter.equals(o2.firstLetter)) {
            return 0;
        } else if (o1.firstLetter.equals("@")
                || o2.firstLetter.equals("#")) {
            return -1;
        } else if (o1.firstLetter.equals("#")
                || o2.firstLetter.equals("@")) {
            return 1;
        } else {
            return o1.firstLetter.compareTo(o2.firstLetter);
        }
    }

}
