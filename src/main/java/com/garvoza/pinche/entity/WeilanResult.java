/*
 * Adds an id, a name and a list of coordinate points to EmResult.
 */
package com.garvoza.pinche.entity;

import com.evterel.component.result.EmResult;

import java.util.List;

public class WeilanResult extends EmResult {

    public long id;

    public String name;

    public List<WeilanInfo> coordinate;

}
