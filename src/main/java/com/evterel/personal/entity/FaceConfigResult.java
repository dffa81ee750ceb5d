/*
 * EmResult envelope whose data field carries a FaceConfig.
 */
package com.evterel.personal.entity;

import com.evterel.component.result.EmResult;

public class FaceConfigResult extends EmResult {

    public FaceConfig data;
}
