/*
 * Rewrites outgoing requests so that every parameter value is encrypted before it is sent.
 * hookRequest sends body-less requests down the query-string path and FormBody requests down the
 * form path. Both paths pass each value through encrypt (EncApi) or rsaEncrypt (the configured RSA
 * public key), chosen by the request's type header. Parameter names stay unchanged.
 */
package com.evterel.component.network;

import android.text.TextUtils;

import com.evterel.component.Config;
import com.evterel.component.utils.Base64Utils;
import com.evterel.component.utils.EncApi;
import com.evterel.component.utils.FormatUtils;
import com.evterel.component.utils.RsaUtils;

import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class EncryptInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        String url = chain.request().url().toString();
        // When encryption is turned off, or the URL contains either listed host, the request
        // passes through untouched.
        if (!Config.IS_ENCRYPT || url.contains("http://up-z2.qiniu.com") || url.contains("https://restapi.amap.com/")) {
            return chain.proceed(request);
        }

        String type = request.header("type");
        // A type header equal to "rsa" selects RSA for every parameter; a missing or different
        // value selects EncApi. The header itself stays on the request.
        boolean isRsa = TextUtils.equals(type, "rsa");

        try {
            request = hookRequest(request, isRsa);
        } catch (IllegalStateException e) {
            // The helpers wrap failures in IllegalStateException, which is rethrown here as the
            // IOException that intercept declares.
            throw new IOException(e);
        }

        // A null result means the request has a body that is not a FormBody, so it is sent
        // unchanged.
        if (request == null) {
            return chain.proceed(chain.request());
        }

        return chain.proceed(request);
    }

    private Request hookRequest(Request request, boolean isRsa) throws IOException {
        RequestBody body = request.body();
        if (body == null) {
            return handleGet(request, isRsa);
        } else {
            if (body instanceof FormBody) {
                return handlePost(request, (FormBody) body, isRsa);
            }
        }
        return null;
    }

    private Request handlePost(Request request, FormBody body, boolean isRsa) {
        String name, value;
        FormBody.Builder newFormBody = new FormBody.Builder();
        for (int i = 0; i < body.size(); i++) {
            name = body.encodedName(i);
            value = body.encodedValue(i);
            // Values arrive URL-encoded. The helpers decode them, encrypt them and re-encode them,
            // so addEncoded receives text that is already escaped.
            newFormBody.addEncoded(name, isRsa ? rsaEncrypt(value) : encrypt(value));
        }
        request = request.newBuilder().method(request.method(), newFormBody.build()).build();

        return request;
    }

    private Request handleGet(Request request, boolean isRsa) throws IOException {
        HttpUrl url = request.url();
        String name, value;
        HttpUrl.Builder builder = url.newBuilder();
        for (int i = 0; i < url.querySize(); i++) {
            name = url.queryParameterName(i);
            // HttpUrl hands back decoded values, so each one is URL-encoded first to match the
            // form path's input.
            value = URLEncoder.encode(url.queryParameterValue(i), "utf-8");
            builder.setEncodedQueryParameter(name, isRsa ? rsaEncrypt(value) : encrypt(value));
        }
        request = request.newBuilder().url(builder.build()).build();
        return request;
    }

    /**
     * 加密
     */
    private String encrypt(String value) {
        // On failure an exception is thrown, so the request fails instead of going out with the
        // parameter unencrypted.
        try {
            value = FormatUtils.decode(value);
            value = EncApi.getInstance().en(value);
            return URLEncoder.encode(value, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }

    private String rsaEncrypt(String value) {
        try {
            value = FormatUtils.decode(value);
            // The UTF-8 bytes are RSA-encrypted, Base64-encoded and then URL-encoded.
            byte[] bytes = RsaUtils.encryptByPublicKey(value.getBytes("UTF-8"), Config.getPublicKey());
            value = Base64Utils.encode(bytes);
            return URLEncoder.encode(value, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }
}
