/*
 * Holds only a client_id string, whose name keeps its underscore as written.
 */
package com.evterel.component.entity;

public class MqttResult {
    public String client_id;
}
