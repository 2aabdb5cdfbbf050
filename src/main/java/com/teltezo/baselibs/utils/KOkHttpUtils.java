/*
 * Holds one shared OkHttpClient, created on demand, whose interceptor runs the registered
 * HeaderPlus hooks in order and then adds a Cookie header built from the stored cookie map. Setup
 * goes init(), addHeaderPlus(...), initialization(); getClient() builds a default client if
 * initialization was skipped. Hooks added later still run, because the interceptor reads the
 * shared list on each request. The synchronous POST and HEAD helpers share execute(), which turns
 * IO failures and non-2xx statuses into KNetException. The RxJava helpers wrap an Observable so a
 * KCallback gets onPreExecute on subscribe, and its result, error and finish callbacks on the main
 * thread.
 */
package com.teltezo.baselibs.utils;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * description：OkHttp(2.x) 网络请求工具类：同步的JSON POST，以及把 RxJava 请求链接到 KCallback 的前后回调
 */
public class KOkHttpUtils {
    private static final String TAG = KOkHttpUtils.class.getSimpleName();
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Connect, read and write timeout in seconds, applied in initialization().
     */
    private static final int TIMEOUT = 30;

    /**
     * Single shared instance, created by the first call to get().
     */
    private static KOkHttpUtils INSTANCE;

    private OkHttpClient mClient;
    /**
     * Hooks run in insertion order on every request; the interceptor reads this list at request
     * time, not when the client is built.
     */
    private final List<HeaderPlus> mHeaderPluses = new ArrayList<>();
    /**
     * LinkedHashMap keeps insertion order, so the Cookie header lists pairs in the order they were
     * set; access is guarded by locking on the map itself.
     */
    private final Map<String, String> mCookies = new LinkedHashMap<>();

    private KOkHttpUtils() {
    }

    public static KOkHttpUtils get() {
        if (INSTANCE == null) {
            INSTANCE = new KOkHttpUtils();
        }
        return INSTANCE;
    }

    /**
     * 开始配置：init().addHeaderPlus(...).initialization()
     */
    public static KOkHttpUtils init() {
        return get();
    }

    /**
     * 添加请求头处理，按添加顺序在每个请求发出前执行
     */
    public KOkHttpUtils addHeaderPlus(HeaderPlus... headerPluses) {
        if (headerPluses != null) {
            mHeaderPluses.addAll(Arrays.asList(headerPluses));
        }
        return this;
    }

    /**
     * 按当前配置创建共用的 OkHttpClient
     */
    public KOkHttpUtils initialization() {
        // Each call builds and stores a new client, replacing any previous one.
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(TIMEOUT, TimeUnit.SECONDS);
        client.setReadTimeout(TIMEOUT, TimeUnit.SECONDS);
        client.setWriteTimeout(TIMEOUT, TimeUnit.SECONDS);
        client.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request oldRequest = chain.request();
                Request.Builder builder = oldRequest.newBuilder();
                // A fresh map per request lets one hook pass values to later hooks for the same
                // request only.
                Map<String, Object> data = new HashMap<>();
                for (HeaderPlus headerPlus : mHeaderPluses) {
                    // Each hook returns the builder the next hook receives, so a hook may return a
                    // different builder than the one it was given.
                    builder = headerPlus.headerInterceptor(oldRequest, builder, data);
                }
                // The cookies are read after the header hooks, which may have just set them.
                String cookie = getCookieHeader();
                // An empty cookie map gives an empty string and no Cookie header; a non-empty one
                // replaces any Cookie header a hook set.
                if (cookie.length() > 0) {
                    builder.header("Cookie", cookie);
                }
                return chain.proceed(builder.build());
            }
        });
        mClient = client;
        return this;
    }

    /**
     * 共用的客户端；未调用 initialization 时按默认配置创建
     */
    public OkHttpClient getClient() {
        if (mClient == null) {
            initialization();
        }
        return mClient;
    }

    /**
     * 与共用客户端配置相同、但连接失败不重试的客户端（只请求一次）
     */
    public static OkHttpClient getSingleOkHttpClient() {
        // Retries are turned off on the copy only, leaving the shared client unchanged.
        OkHttpClient client = get().getClient().clone();
        client.setRetryOnConnectionFailure(false);
        return client;
    }

    /**
     * 替换请求时带上的Cookie
     */
    public void setCookie(Map<String, String> cookies) {
        synchronized (mCookies) {
            // Clearing first makes the call replace the whole set; passing null leaves no cookies.
            mCookies.clear();
            if (cookies != null) {
                mCookies.putAll(cookies);
            }
        }
    }

    private String getCookieHeader() {
        StringBuilder builder = new StringBuilder();
        synchronized (mCookies) {
            for (Map.Entry<String, String> entry : mCookies.entrySet()) {
                // Pairs are joined with "; ", e.g. {a=1, b=2} gives "a=1; b=2"; keys and values
                // are not encoded.
                if (builder.length() > 0) {
                    builder.append("; ");
                }
                builder.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return builder.toString();
    }

    // ---------------------------------------------------------------- 同步请求

    /**
     * 同步POST JSON，返回响应正文
     */
    public String postSync(String url, String json) throws KNetException {
        return postSync(getClient(), url, json);
    }

    public String postSync(OkHttpClient client, String url, String json) throws KNetException {
        // A null json is sent as an empty body with the JSON media type.
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, json == null ? "" : json))
                .build();
        Response response = execute(client, request);
        try {
            // The body is read fully into a string; a failure while reading is reported as a
            // network error.
            return response.body().string();
        } catch (IOException e) {
            throw new KNetException("网络连接失败，请检查网络！", e);
        }
    }

    /**
     * 同步HEAD请求，只取响应头
     */
    public Response headSync(String url) throws KNetException {
        return headSync(getClient(), url);
    }

    public Response headSync(OkHttpClient client, String url) throws KNetException {
        // The response is returned as is, so closing it is up to the caller.
        Request request = new Request.Builder().url(url).head().build();
        return execute(client, request);
    }

    private Response execute(OkHttpClient client, Request request) throws KNetException {
        Response response;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            throw new KNetException("网络连接失败，请检查网络！", e);
        }
        // Any status outside 200-299 closes the body and throws with the status code, e.g. 500
        // gives the message 服务器错误（500）！.
        if (!response.isSuccessful()) {
            try {
                response.body().close();
            } catch (IOException ignored) {
            }
            throw new KNetException("服务器错误（" + response.code() + "）！", response.code());
        }
        return response;
    }

    // ---------------------------------------------------------------- RxJava

    /**
     * 订阅时（在订阅线程，通常是UI线程）回调 onPreExecute
     */
    public <T> Observable<T> addPre(Observable<T> observable, final KCallback<?> callback) {
        return observable.doOnSubscribe(new Action0() {
            @Override
            public void call() {
                // With a null callback the hook does nothing and the chain behaves as before.
                if (callback != null) {
                    callback.onPreExecute();
                }
            }
        });
    }

    /**
     * 耗时操作切到 io 线程执行
     */
    public <T> Observable<T> addLongTimeOperation(Observable<T> observable) {
        // observeOn moves only the operators after this point onto the io scheduler; work before
        // it stays on its own thread.
        return observable.observeOn(Schedulers.io());
    }

    /**
     * 在UI线程订阅结果：onPostExecute，再 onSuccess 或 onError，最后 onFinish
     */
    public <T> Subscription addPost(Observable<T> observable, final KCallback<? super T> callback) {
        return observable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<T>() {
            // Ensures onPostExecute fires exactly once, before the first onSuccess, onFinish or
            // onError, even when several items arrive.
            private boolean posted;

            private void post() {
                if (!posted) {
                    posted = true;
                    callback.onPostExecute();
                }
            }

            @Override
            public void onNext(T t) {
                // With a null callback, items and completion are dropped; only errors are logged
                // below.
                if (callback == null) {
                    return;
                }
                post();
                callback.onSuccess(t);
            }

            @Override
            public void onCompleted() {
                if (callback == null) {
                    return;
                }
                post();
                callback.onFinish();
            }

            @Override
            public void onError(Throwable e) {
                if (callback == null) {
                    L.Log.w(TAG, e);
                    return;
                }
                post();
                // onFinish follows onError here because onCompleted is not called after an error.
                callback.onError(toSystemException(e));
                callback.onFinish();
            }
        });
    }

    /**
     * addPre 与 addPost 一起：订阅时 onPreExecute，结果在UI线程回调
     */
    public <T> Subscription addSubscribe(Observable<T> observable, KCallback<? super T> callback) {
        // addPre wraps first, so onPreExecute runs when addPost subscribes to the wrapped
        // observable.
        return addPost(addPre(observable, callback), callback);
    }

    /**
     * 把请求链上的异常还原为 KSystemException：解开 KSystemRuntimeException，IO异常视为网络异常
     */
    public static KSystemException toSystemException(Throwable throwable) {
        // A null result means there is no wrapped exception to unwrap, so the throwable is used as
        // given.
        Throwable e = KSystemRuntimeException.isSystemRuntimeException(throwable);
        if (e == null) {
            e = throwable;
        }
        // KNetException is a KSystemException, so an existing KNetException is returned unchanged
        // here rather than wrapped again by the IOException branch.
        if (e instanceof KSystemException) {
            return (KSystemException) e;
        }
        if (e instanceof IOException) {
            return new KNetException("网络连接失败，请检查网络！", e);
        }
        // Any other throwable keeps its message, or gets 系统错误！ when it has none, and is kept as
        // the cause.
        return new KSystemException(e.getMessage() == null ? "系统错误！" : e.getMessage(), e);
    }

    /**
     * 请求发出前修改请求（头、地址等）；data 在同一个请求的各个处理之间共享
     */
    public interface HeaderPlus {
        /**
         * The returned builder is passed on to the next hook and finally built, so a hook must
         * return a builder.
         */
        Request.Builder headerInterceptor(Request oldRequest, Request.Builder newRequest, Map<String, Object> data);
    }
}
