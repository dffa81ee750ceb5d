package com.evterel.component.network;

import com.evterel.component.app.XApp;
import com.evterel.component.utils.EmUtil;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads the envelope of each answer: an invalid token logs the passenger out locally. The
 * answer itself goes on unchanged.
 */
public class ResponseIntercepter implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (!response.isSuccessful()) {
            return response;
        }
        ResponseBody peek = response.peekBody(1024 * 1024);
        try {
            JSONObject json = new JSONObject(peek.string());
            if (json.optInt("code") == ErrCode.TOKEN_INVALID.getCode() && EmUtil.getIsLogin()) {
                EmUtil.employLogout(XApp.getInstance());
            }
        } catch (Exception e) {
            // not an envelope (e.g. a file or map answer)
        }
        return response;
    }
}
