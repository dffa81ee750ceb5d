package com.evterel.component.rxmvp;

/**
 * Marker of the MVP models.
 */
public interface BaseModel {
}
