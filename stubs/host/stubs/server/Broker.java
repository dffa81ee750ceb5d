// Stands in for the backend's MQTT broker: moquette started in-process on 127.0.0.1 (free port, anonymous allowed).
package stubs.server;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

public class Broker {

    private static Server server;
    private static int port;

    /** Starts the broker once (port from -Dstub.mqtt.port, else a free one) and returns its port. */
    public static synchronized int start() throws Exception {
        if (server != null) return port;
        port = Integer.getInteger("stub.mqtt.port", 0);
        if (port == 0) {
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
        }
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(port));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("data_path", Files.createTempDirectory("moquette").toString());
        p.setProperty("telemetry_enabled", "false");
        server = new Server();
        server.startServer(new MemoryConfig(p));
        System.out.println("[broker] MQTT on tcp://127.0.0.1:" + port);
        return port;
    }

    /** Publishes a message as the backend does (QoS 1, not retained). */
    public static void publish(String topic, String payload) {
        if (server == null) return;
        server.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_LEAST_ONCE).retained(false)
                .payload(Unpooled.copiedBuffer(payload.getBytes(StandardCharsets.UTF_8))).build(), "trip-backend");
        System.out.println("[broker] " + topic + " <- " + payload);
    }
}
