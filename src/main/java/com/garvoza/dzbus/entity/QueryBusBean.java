/*
 * Extends EmResult with an int total and a list of QueryLineListBean rows.
 */
package com.garvoza.dzbus.entity;

import com.evterel.common.entity.QueryLineListBean;
import com.evterel.component.result.EmResult;

import java.util.List;

public class QueryBusBean extends EmResult {

    public int total;
    public List<QueryLineListBean> data;

}
