package com.evterel.component.network;

import android.text.TextUtils;

import com.evterel.component.app.XApp;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the login token (prefs "sp_token") in the header "token".
 */
public class TokenInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // the upload and map hosts get no session, as EncryptInterceptor leaves them unencrypted
        String address = request.url().toString();
        if (address.contains("http://up-z2.qiniu.com") || address.contains("https://restapi.amap.com/")) {
            return chain.proceed(request);
        }
        String token = XApp.getMyPreferences().getString("sp_token", "");
        if (!TextUtils.isEmpty(token)) {
            request = request.newBuilder().header("token", token).build();
        }
        return chain.proceed(request);
    }
}
