/*
 * Stand-in for RetrofitUrlManager (the me.jessyan retrofit-url-manager library, relocated under
 * com.lorlenix by the SDK's build): it keeps one global domain and rewrites the scheme, host and
 * port of every request of an OkHttp client it was applied to, so the SDK can move between its base
 * URLs at run time. Only what the SDK calls is here.
 */
package com.lorlenix.me.jessyan.retrofiturlmanager;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class RetrofitUrlManager {

    private static final RetrofitUrlManager INSTANCE = new RetrofitUrlManager();

    private volatile HttpUrl globalDomain;

    private RetrofitUrlManager() {
    }

    public static RetrofitUrlManager getInstance() {
        return INSTANCE;
    }

    /**
     * Every later request of a client built through {@link #with} goes to this URL's scheme, host
     * and port. A URL that does not parse is refused.
     */
    public void setGlobalDomain(String url) {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            throw new IllegalArgumentException("not a URL: " + url);
        }
        globalDomain = parsed;
    }

    /**
     * Adds the interceptor that applies the global domain; requests pass unchanged while none is set.
     */
    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                HttpUrl domain = globalDomain;
                if (domain == null) {
                    return chain.proceed(request);
                }
                HttpUrl url = request.url().newBuilder()
                        .scheme(domain.scheme())
                        .host(domain.host())
                        .port(domain.port())
                        .build();
                return chain.proceed(request.newBuilder().url(url).build());
            }
        });
    }
}
