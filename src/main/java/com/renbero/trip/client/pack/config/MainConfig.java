package com.renbero.trip.client.pack.config;

import android.content.Context;

import com.evterel.component.Config;
import com.renbero.trip.client.pack.BuildConfig;

/**
 * Puts the build's hosts and switches into Config. The Java system properties trip.host,
 * trip.h5host, trip.imghost and trip.webpage (the carpool page), when set, point the app at
 * another server (e.g. this machine).
 */
public class MainConfig {

    public MainConfig(Context context) {
        Config.HOST = System.getProperty("trip.host", BuildConfig.HOST);
        Config.H5_HOST = System.getProperty("trip.h5host", BuildConfig.H5_HOST);
        Config.IMG_SERVER = System.getProperty("trip.imghost", BuildConfig.IMG_SERVER);
        Config.WEB_PAGE = System.getProperty("trip.webpage", Config.WEB_PAGE);
        Config.IS_ENCRYPT = BuildConfig.IS_ENCRYPT;
        Config.VERSION_NAME = BuildConfig.VERSION_NAME;
    }
}
