/*
 * A city with its code, pinyin initial and list of district entries.
 */
package com.evterel.common.entity;

import java.util.ArrayList;

public class RegionItem {

    public String cityFirstPinyin;
    public String cityCode;
    public String city;
    public ArrayList<RegionAreaItem> simpleCompanyAreaVoList;
}
