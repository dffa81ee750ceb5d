/*
 * EmResult envelope whose data field carries a FaceAuth.
 */
package com.evterel.personal.entity;

import com.evterel.component.result.EmResult;

public class FaceAuthResult extends EmResult {

    public FaceAuth data;
}
