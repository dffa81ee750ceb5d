/*
 * Connection settings for an MQTT broker, with value equality over credentials, broker and port.
 */
package com.evterel.component.entity;

public class MqttConfig {
    public String userName;
    public String password;
    public String broker;
    public int portTcp;
    public String topic;

    /**
     * Equal only when portTcp, userName, password and broker all match, with two nulls counting as
     * a match; topic is not compared, so configs differing only in topic are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MqttConfig that = (MqttConfig) o;

        if (portTcp != that.portTcp) return false;
        if (userName != null ? !userName.equals(that.userName) : that.userName != null)
            return false;
        if (password != null ? !password.equals(that.password) : that.password != null)
            return false;
        return broker != null ? broker.equals(that.broker) : that.broker == null;
    }

    @Override
    public int hashCode() {
        int result = userName != null ? userName.hashCode() : 0;
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + (broker != null ? broker.hashCode() : 0);
        result = 31 * result + portTcp;
        return result;
    }
}
