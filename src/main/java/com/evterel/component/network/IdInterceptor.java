/*
 * Rewrites each outgoing request before it proceeds. Form bodies are rebuilt field by field with
 * the ids appended, and every other request gets them appended to the URL query. Values already
 * present are never overridden, and passengerId is sent only when the stored id is positive.
 */
package com.evterel.component.network;

import com.evterel.component.Config;
import com.evterel.component.app.XApp;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the ids every call carries, unless the call has them already: appKey, and passengerId
 * once logged in. Form posts get them as fields, other requests as query parameters.
 */
public class IdInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // the upload and map hosts get no session, as EncryptInterceptor leaves them unencrypted
        String address = request.url().toString();
        if (address.contains("http://up-z2.qiniu.com") || address.contains("https://restapi.amap.com/")) {
            return chain.proceed(request);
        }
        String appKey = Config.APP_KEY;
        // The passenger id comes from the preference key driverId. The default of 0 applies when
        // nobody is logged in and suppresses the parameter.
        long passengerId = XApp.getMyPreferences().getLong("driverId", 0);

        if (request.body() instanceof FormBody) {
            FormBody body = (FormBody) request.body();
            FormBody.Builder builder = new FormBody.Builder();
            boolean hasAppKey = false;
            boolean hasPassengerId = false;
            for (int i = 0; i < body.size(); i++) {
                hasAppKey |= "appKey".equals(body.name(i));
                hasPassengerId |= "passengerId".equals(body.name(i));
                // Encoded names and values are copied as they are, so existing fields are not
                // encoded a second time.
                builder.addEncoded(body.encodedName(i), body.encodedValue(i));
            }
            if (!hasAppKey) {
                builder.add("appKey", appKey);
            }
            if (!hasPassengerId && passengerId > 0) {
                builder.add("passengerId", String.valueOf(passengerId));
            }
            // The method is kept and only the body replaced, so a POST stays a POST.
            request = request.newBuilder().method(request.method(), builder.build()).build();
        } else {
            // Non-form bodies such as JSON or multipart are left untouched; the ids go into the
            // query string instead.
            HttpUrl url = request.url();
            HttpUrl.Builder builder = url.newBuilder();
            if (url.queryParameter("appKey") == null) {
                builder.addQueryParameter("appKey", appKey);
            }
            if (url.queryParameter("passengerId") == null && passengerId > 0) {
                builder.addQueryParameter("passengerId", String.valueOf(passengerId));
            }
            request = request.newBuilder().url(builder.build()).build();
        }
        return chain.proceed(request);
    }
}
