package com.evterel.common.entity;

import com.evterel.component.result.EmResult;

/**
 * Result of the real-name check.
 */
public class AuthResult extends EmResult {
}
