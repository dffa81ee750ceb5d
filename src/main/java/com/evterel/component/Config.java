package com.evterel.component;

/**
 * 全局配置: hosts and switches are filled by the app's MainConfig at start, the MQTT values by
 * the home screen from the server's push configuration.
 */
public class Config {

    public static String HOST = "";

    public static String H5_HOST = "";

    public static String IMG_SERVER = "";

    /**
     * H5 page of the carpool screen; null or blank means the built-in one
     */
    public static String WEB_PAGE;

    public static String APP_KEY = "passenger-app";

    public static String WX_APP_ID = "wx0000000000000000";

    public static String QQ_APP_ID = "1000000000";

    public static boolean IS_ENCRYPT = true;

    public static String VERSION_NAME = "";

    public static String MQTT_HOST = "";

    public static int PORT_TCP;

    public static String MQTT_USER_NAME = "";

    public static String MQTT_PSW = "";

    public static String MQTT_TOPIC = "";

    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCubABDkvE5vnDgePNYsXqYRkW6HRMIqqzTpO3gUyAxy04Z8hRAXPll4Ric7BEUnIxJ9dlLnXV01wJ5tknFpt1OMY5ZnYe/YZRXbE3LJLoO7kotwyEwqNa6IkxrDaGahKJQhfBuRC1eyWqXfQ0J6jHVMU7iv3fCWK5jpfG9nCQbfQIDAQAB";

    /**
     * RSA public key (Base64 of X.509) for requests sent with the header "type: rsa"
     */
    public static String getPublicKey() {
        return PUBLIC_KEY;
    }
}
