/*
 * Orders stations by firstLetter: @ always comes first, # always comes last, and the rest follow
 * String order. Equal letters give 0, @ against A gives -1, and # against A gives 1.
 */
package com.garvoza.pinche.adapter;

import com.evterel.common.entity.Station;

import java.util.Comparator;

/**
 * des:按字母拼音升序排序
 */
public class PinyinComparator implements Comparator<Station> {

    @Override
    public int compare(Station o1, Station o2) {
        if (o1.firstLetter.equals(o2.firstLetter)) {
            return 0;
        } else if (o1.firstLetter.equals("@") || o2.firstLetter.equals("#")) {
            return -1;
        } else if (o1.firstLetter.equals("#") || o2.firstLetter.equals("@")) {
            return 1;
        } else {
            return o1.firstLetter.compareTo(o2.firstLetter);
        }
    }
}
