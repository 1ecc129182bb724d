/*
 * Builds one Retrofit service on first use and sends every SDK request through it, each public
 * method handing its endpoint's call to send. The OkHttp client is first passed through
 * RetrofitUrlManager.with and then given fixed timeouts. The base URL comes from the static
 * BaseUrlLists: tests fill it in advance, and otherwise the constructor loads it from resources.
 * The constructor needs ResourceUtils.setContext to have run when the list is empty. Once built,
 * the instance keeps its first base URL, so BaseUrlLists must be set before the first getInstance
 * call.
 */
package com.lorlenix.wygamesdk.utils;

import android.os.Handler;
import android.os.Looper;

import com.lorlenix.me.jessyan.retrofiturlmanager.RetrofitUrlManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The SDK server's requests. Each posts the signed form fields built by RealNameParamsBuilder, runs
 * on the io scheduler and hands the raw answer to the observer on the main thread. The host is the
 * global domain of RetrofitUrlManager, which init moves along BaseUrlLists.
 */
public final class RetrofitUtils {

    /**
     * The server's base URLs (origins such as https://host:port/), tried in order by init. Filled
     * from the string-array resource wy_base_urls when empty; the host app overrides that resource,
     * and tests may set the list before init.
     */
    public static List<String> BaseUrlLists = new ArrayList<>();

    /**
     * Built lazily by getInstance and never replaced, so later changes to BaseUrlLists do not
     * change the base URL given to Retrofit.
     */
    private static RetrofitUtils instance;

    private final Service service;
    /**
     * Schedulers.from turns the main Handler's post into an executor, so work scheduled here runs
     * as messages on the main looper in posting order.
     */
    private final Scheduler mainThread = Schedulers.from(new Handler(Looper.getMainLooper())::post);

    interface Service {
        @FormUrlEncoded
        @POST("sdk/init")
        Observable<ResponseBody> init(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("sdk/apl")
        Observable<ResponseBody> sendApl(@FieldMap Map<String, String> params);

        /**
         * Retrofit URL-encodes the loginType into the path segment, so "abc" posts to
         * sdk/login/abc.
         */
        @FormUrlEncoded
        @POST("sdk/login/{type}")
        Observable<ResponseBody> login(@Path("type") String loginType, @FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("sdk/register")
        Observable<ResponseBody> register(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("sdk/sms_code")
        Observable<ResponseBody> getVerificationCode(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("sdk/bind_phone")
        Observable<ResponseBody> bindPhone(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("sdk/reset_pwd")
        Observable<ResponseBody> recoverPwd(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("sdk/real_name")
        Observable<ResponseBody> realName(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("sdk/role")
        Observable<ResponseBody> sendRoleInfo(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("sdk/order/create")
        Observable<ResponseBody> createOrder(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("sdk/order/pay")
        Observable<ResponseBody> pay(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("sdk/fusion/login")
        Observable<ResponseBody> fusionLogin(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("sdk/fusion/pay")
        Observable<ResponseBody> fusionPay(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("sdk/ad/report")
        Observable<ResponseBody> adReport(@FieldMap Map<String, String> params);
    }

    private RetrofitUtils() {
        // The resource array is copied into a new ArrayList because Arrays.asList has a fixed
        // size, and later add, remove or clear calls on the list would throw. A missing resource
        // gives id 0, and getStringArray then throws Resources.NotFoundException.
        if (BaseUrlLists.isEmpty()) {
            BaseUrlLists = new ArrayList<>(Arrays.asList(ResourceUtils.getContext().getResources()
                    .getStringArray(ResourceUtils.getId("wy_base_urls", "array"))));
        }
        // Connect time is capped at 10 s, and each read or write at 15 s, after which the observer
        // gets an error.
        OkHttpClient client = RetrofitUrlManager.getInstance().with(new OkHttpClient.Builder())
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
        // Only the first entry is used here; if the array resource is empty, get(0) throws
        // IndexOutOfBoundsException and no instance is created.
        service = new Retrofit.Builder()
                .baseUrl(BaseUrlLists.get(0))
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(Service.class);
    }

    /**
     * Synchronized, so two threads making the first call still build a single instance.
     */
    public static synchronized RetrofitUtils getInstance() {
        if (instance == null) {
            instance = new RetrofitUtils();
        }
        return instance;
    }

    /**
     * RxJava2CallAdapterFactory.create() makes calls that run synchronously on subscription, so
     * subscribeOn(io) is what keeps the HTTP exchange off the caller's thread.
     * observeOn(mainThread) then delivers the body or error on the main looper, where views may be
     * touched.
     */
    private void send(Observable<ResponseBody> call, Observer<ResponseBody> observer) {
        call.subscribeOn(Schedulers.io()).observeOn(mainThread).subscribe(observer);
    }

    public void init(Map<String, String> params, Observer<ResponseBody> observer) {
        send(service.init(params), observer);
    }

    public void sendApl(Map<String, String> params, Observer<ResponseBody> observer) {
        send(service.sendApl(params), observer);
    }

    /**
     * loginType (one of the wy_login_type_* strings) picks the login way on the server.
     */
    public void login(Map<String, String> params, String loginType, Observer<ResponseBody> observer) {
        // The public method takes params first, but the Service method takes loginType first, so
        // the argument order is swapped here on purpose.
        send(service.login(loginType, params), observer);
    }

    public void register(Map<String, String> params, Observer<ResponseBody> observer) {
        send(service.register(params), observer);
    }

    public void getVerificationCode(Map<String, String> params, Observer<ResponseBody> observer) {
        send(service.getVerificationCode(params), observer);
    }

    public void bindPhone(Map<String, String> params, Observer<ResponseBody> observer) {
        send(service.bindPhone(params), observer);
    }

    public void recoverPwd(Map<String, String> params, Observer<ResponseBody> observer) {
        send(service.recoverPwd(params), observer);
    }

    public void realName(Map<String, String> params, Observer<ResponseBody> observer) {
        send(service.realName(params), observer);
    }

    public void sendRoleInfo(Map<String, String> params, Observer<ResponseBody> observer) {
        send(service.sendRoleInfo(params), observer);
    }

    public void createOrder(Map<String, String> params, Observer<ResponseBody> observer) {
        send(service.createOrder(params), observer);
    }

    public void pay(Map<String, String> params, Observer<ResponseBody> observer) {
        send(service.pay(params), observer);
    }

    public void fusionLogin(Map<String, String> params, Observer<ResponseBody> observer) {
        send(service.fusionLogin(params), observer);
    }

    public void fusionPay(Map<String, String> params, Observer<ResponseBody> observer) {
        send(service.fusionPay(params), observer);
    }

    public void adReport(Map<String, String> params, Observer<ResponseBody> observer) {
        send(service.adReport(params), observer);
    }
}
