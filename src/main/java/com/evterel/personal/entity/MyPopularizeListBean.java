/*
 * EmResult envelope carrying MyPopularizeBean rows in data plus an int total.
 */
package com.evterel.personal.entity;

import com.evterel.component.result.EmResult;

import java.util.List;

public class MyPopularizeListBean extends EmResult {
    public int total;
    public List<MyPopularizeBean> data;

}
