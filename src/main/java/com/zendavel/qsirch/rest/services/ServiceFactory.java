package com.zendavel.qsirch.rest.services;

import com.lanmetro.glidelib.ssl.GlideOkHttpClient;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the search service. Every call passes an absolute URL, so the base URL is a
 * placeholder. serverID holds the unique id of the server whose status was last asked. A NAS signs its own HTTPS
 * certificate, and the user accepted it at login, so these clients (built on GlideOkHttpClient's) take a certificate
 * accepted for a saved server, and otherwise only one the system trusts. An empty reply body converts to a null body
 * (a search service that is installed but not answering).
 */
public class ServiceFactory {
    public static String serverID = "";

    public static <T> T createService(Class<T> serviceClass) {
        OkHttpClient.Builder client = GlideOkHttpClient.getSignedOkHttpClient(null, serverID).newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://localhost/")
                .client(client.build())
                .addConverterFactory(new Converter.Factory() {
                    @Override
                    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                        Converter<ResponseBody, ?> next = retrofit.nextResponseBodyConverter(this, type, annotations);
                        return body -> body.contentLength() == 0 ? null : next.convert(body);
                    }
                })
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        return retrofit.create(serviceClass);
    }
}
