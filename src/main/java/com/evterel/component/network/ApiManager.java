/*
 * Holds one OkHttpClient for the whole process and hands out Retrofit service proxies built on it.
 * The client gets a 2 MB disk cache, 16-second timeouts and a chain of interceptors. createApi
 * reuses one shared Retrofit and rebuilds it only when asked for a different base URL. Each
 * Retrofit parses JSON with Gson, sends long and Long fields through LongDefaultAdapter, and wraps
 * calls for RxJava.
 */
package com.evterel.component.network;

import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiManager {

    private Retrofit retrofit;
    private OkHttpClient mOkHttpClient;


    public static ApiManager getInstance(){
        return SingletonHolder.INSTANCE;
    }


    /**
     * The JVM loads this holder on the first getInstance call, so the constructor runs lazily and
     * only once, under class-initialisation locking.
     */
    private static class SingletonHolder {
        private static final ApiManager INSTANCE = new ApiManager();
    }

    private ApiManager() {
        File cacheFile = new File(XApp.getInstance().getCacheDir(), "cache");
        Cache cache = new Cache(cacheFile, 1024 * 1024 * 2); //2Mb

        Ssl s = new Ssl(XApp.getInstance(), "");

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Application interceptors run in the order they were added: IdInterceptor, then
        // EncryptInterceptor, then TokenInterceptor, then ResponseIntercepter.
        builder.readTimeout(16000, TimeUnit.MILLISECONDS)
                .connectTimeout(16000, TimeUnit.MILLISECONDS)
                .addInterceptor(new IdInterceptor())
                .addInterceptor(new EncryptInterceptor())
                .addInterceptor(new TokenInterceptor());
        builder.addInterceptor(new ResponseIntercepter());
        builder.cache(cache);
        // Whether the custom SSL factory is installed depends on Config.HOST, not on the base
        // later passed to createApi.
        if (Config.HOST.contains("https://")) {
            builder.sslSocketFactory(s.getSslSocketFactory(), s.getTrustManager());
        }
        mOkHttpClient = builder.build();
    }

    public <T> T createApi(String base, Class<T> service) {

        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .client(mOkHttpClient)
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                            .registerTypeAdapter(Long.TYPE, new LongDefaultAdapter())
                            .registerTypeAdapter(Long.class, new LongDefaultAdapter())
                            .create()))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .baseUrl(base)
                    .build();
        } else {
            // Only the latest base is kept. Alternating calls for two bases rebuild the Retrofit
            // every time, and base must match the string form of baseUrl exactly.
            if (!("" + retrofit.baseUrl()).equals(base)) {
                retrofit = new Retrofit.Builder()
                        .client(mOkHttpClient)
                        .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                                .registerTypeAdapter(Long.TYPE, new LongDefaultAdapter())
                                .registerTypeAdapter(Long.class, new LongDefaultAdapter())
                                .create()))
                        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                        .baseUrl(base)
                        .build();
            }
        }

        return retrofit.create(service);
    }

}
