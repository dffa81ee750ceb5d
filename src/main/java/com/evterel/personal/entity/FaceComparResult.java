/*
 * EmResult envelope whose data field carries a FaceCompar.
 */
package com.evterel.personal.entity;

import com.evterel.component.result.EmResult;

public class FaceComparResult extends EmResult {
    public FaceCompar data;
}
