/*
 * Has no fields, so an instance carries meaning only through its type.
 */
package com.evterel.component.entity;

public class FinishEvent {
    public FinishEvent() {
    }
}
