/*
 * Builds Retrofit clients for PaperlessAPI over OkHttp, and holds fixed S3 and asset URL strings.
 * The first path builds a new OkHttpClient on every call, with short timeouts and an X-AUTH-TOKEN
 * header when a token is given. The V2 path builds its client once, with long timeouts and a
 * Bearer Authorization header, and caches it in a static field until disposeOkhttpClient clears
 * it. Both paths share static Retrofit builders that client() changes in place, so the two service
 * factory methods are synchronized.
 */
package com.gallerex.android.api;

import android.text.TextUtils;

import com.galberio.eventapp.BuildConfig;
import com.gallerex.android.util.FileUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Service to generate the Retrofit client
 */

@SuppressWarnings({"WeakerAccess", "FieldCanBeLocal", "FieldMayBeFinal"})
public class RetroService {

    private static final String TAG = "RetrofitServiceFactory";

    public static final String LIVE_PAPERLESS_DOMAIN = "butterfly.live-events.example";

    // Each bucket appears in both URL styles, path style (s3.amazonaws.com/bucket) and host style
    // (bucket.s3.amazonaws.com), over both http and https. The bucket names are declared below,
    // but these forward references compile because they are qualified with RetroService and are
    // compile-time constants.
    public static final String HTTP_ASSETS_PAPERLESS_EVENTS = "http://s3.amazonaws.com/" + RetroService.AMAZON_S3_BUCKET;
    public static final String HTTP_ASSETS_PAPERLESS_EVENTS_ALT = "http://" + RetroService.AMAZON_S3_BUCKET_ALT + ".s3.amazonaws.com";

    public static final String HTTPS_ASSETS_PAPERLESS_EVENTS = "https://s3.amazonaws.com/" + RetroService.AMAZON_S3_BUCKET;
    public static final String HTTPS_ASSETS_PAPERLESS_EVENTS_ALT = "https://" + RetroService.AMAZON_S3_BUCKET_ALT + ".s3.amazonaws.com";

    public static final String HTTP_ASSETS_PUBLIC_PAPERLESS_EVENTS = "http://s3.amazonaws.com/" + RetroService.AMAZON_S3_PUBLIC_BUCKET;
    public static final String HTTP_ASSETS_PUBLIC_PAPERLESS_EVENTS_ALT = "http://" + RetroService.AMAZON_S3_PUBLIC_BUCKET_ALT + ".s3.amazonaws.com";

    public static final String HTTPS_ASSETS_PUBLIC_PAPERLESS_EVENTS = "https://s3.amazonaws.com/" + RetroService.AMAZON_S3_PUBLIC_BUCKET;
    public static final String HTTPS_ASSETS_PUBLIC_PAPERLESS_EVENTS_ALT = "https://" + RetroService.AMAZON_S3_PUBLIC_BUCKET_ALT + ".s3.amazonaws.com";

    public static final String AMAZON_S3_BUCKET = "app-production-assets.platform.example";
    public static final String AMAZON_S3_BUCKET_ALT = "app-production-assets";

    public static final String AMAZON_S3_PUBLIC_BUCKET = "app-production-assets-public.platform.example";
    public static final String AMAZON_S3_PUBLIC_BUCKET_ALT = "app-production-assets-public";

    public static final String HTTPS_ASSETS = "https://assets-private.platform.example";
    public static final String BASE_URL = BuildConfig.BASE_URL;

    private static String header;

    // This builder is shared and mutable, because client() changes it in place. That is why the
    // factory methods below are synchronized.
    private static Retrofit.Builder builder = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create());


    // Retrofit requires the base URL to end in a slash. With this base, a relative path such as
    // "events" resolves to BASE_URL/api/v2/events.
    private static final Retrofit.Builder builderV2 = new Retrofit.Builder()
            .baseUrl(BASE_URL + "/api/v2/")
            .addConverterFactory(GsonConverterFactory.create());
    private static OkHttpClient okHttpClient;
    private static OkHttpClient okHttpClientV2;

    // Passing no token gives a client that adds no auth headers.
    public static PaperlessAPI createRetrofitService() {
        return createRetrofitService(null);
    }

    // Each call builds a new Retrofit and service over a new OkHttpClient that carries only this
    // call's token.
    public static synchronized PaperlessAPI createRetrofitService(String authToken) {
        OkHttpClient httpClient = createOkHttpClient(authToken);
        return builder.client(httpClient).build().create(PaperlessAPI.class);
    }

    public static synchronized PaperlessAPI createRetrofitServiceV2(String authToken) {
        OkHttpClient httpClient = createOkHttpClientV2(authToken);
        return builderV2.client(httpClient).build().create(PaperlessAPI.class);
    }

    public static OkHttpClient createOkHttpClient(final String authToken) {
        // A null token and an empty token both give a client without the auth interceptor.
        if (authToken == null || TextUtils.isEmpty(authToken)) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
        } else {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request original = chain.request();
                            // header() replaces any value already set under that name. Passing the
                            // original method and body keeps the rest of the request unchanged.
                            Request request = original.newBuilder()
                                    .header("Accept", "application/json")
                                    .header("X-AUTH-TOKEN", authToken)
                                    .method(original.method(), original.body())
                                    .build();
                            return chain.proceed(request);
                        }
                    }).build();
        }
        // Raised from OkHttp's default of 5, so up to 20 calls to one host can run at once on this
        // client.
        okHttpClient.dispatcher().setMaxRequestsPerHost(20);
        return okHttpClient;
    }

    public static OkHttpClient createOkHttpClientV2(final String authToken) {
        // Built only once. The interceptor captures the token from the first call, and later calls
        // get the same client whatever token they pass, until disposeOkhttpClient resets the
        // field.
        if (okHttpClientV2 == null) {
            okHttpClientV2 = new OkHttpClient.Builder()
                    .connectTimeout(2, TimeUnit.MINUTES)
                    .readTimeout(2, TimeUnit.MINUTES)
                    .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        // Requests whose URL FileUtils.isAmazonSignedUrl accepts are sent
                        // unchanged, without the Authorization header.
                        if (FileUtils.isAmazonSignedUrl(request.url().toString())) {
                            return chain.proceed(request);
                        }
                        Request newRequest = request.newBuilder()
                                .addHeader("Authorization", "Bearer " + authToken)
                                .build();
                        return chain.proceed(newRequest);
                    }).build();
            okHttpClientV2.dispatcher().setMaxRequestsPerHost(20);
        }
        return okHttpClientV2;
    }

    // Dropping the cached client makes the next createOkHttpClientV2 call build a new one that
    // captures the token passed to it.
    public static void disposeOkhttpClient() {
        okHttpClientV2 = null;
    }


}
