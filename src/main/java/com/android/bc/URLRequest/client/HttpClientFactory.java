package com.android.bc.URLRequest.client;

import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Builds the app's one OkHttp client. Every request it sends goes to the cloud address named by
 * the "bc.cloud.url" system property (for example http://127.0.0.1:8080); the path and query
 * written in the code are kept and only the scheme, host and port are swapped. Without the
 * setting a request fails, so no host written in the code is ever reached.
 */
public class HttpClientFactory {
    public static final String CLOUD_URL_PROPERTY = "bc.cloud.url";

    public static OkHttpClient create() {
        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        if (TextUtils.isEmpty(System.getProperty(CLOUD_URL_PROPERTY))) {
                            throw new IOException("no cloud address set (" + CLOUD_URL_PROPERTY + ")");
                        }
                        HttpUrl url = toCloudUrl(request.url());
                        return chain.proceed(url == request.url() ? request : request.newBuilder().url(url).build());
                    }
                })
                .build();
    }

    /**
     * The same swap for addresses handed to other components, such as web pages of the cloud site.
     */
    public static String toCloudUrl(String url) {
        return toCloudUrl(HttpUrl.get(url)).toString();
    }

    private static HttpUrl toCloudUrl(HttpUrl url) {
        // Read on every request, so a setting made after start-up takes effect at once.
        String base = System.getProperty(CLOUD_URL_PROPERTY);
        if (TextUtils.isEmpty(base)) {
            return url;
        }
        HttpUrl cloud = HttpUrl.get(base);
        return url.newBuilder().scheme(cloud.scheme()).host(cloud.host()).port(cloud.port()).build();
    }
}
