package com.evterel.common.entity;

import com.evterel.component.result.EmResult;

/**
 * Result of the id-card image recognition.
 */
public class IdCardResult extends EmResult {
}
