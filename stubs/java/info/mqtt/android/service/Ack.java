// Stand-in for info.mqtt.android.service.Ack of the Android MQTT service library (hannesa2 fork), not served on Maven Central.
package info.mqtt.android.service;

/**
 * How arrived messages are acknowledged; this stand-in hands each message on at once (AUTO_ACK).
 */
public enum Ack {
    AUTO_ACK,
    MANUAL_ACK
}
