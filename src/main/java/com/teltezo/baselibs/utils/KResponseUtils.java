package com.teltezo.baselibs.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：网络响应信息解析工具类
 */

public class KResponseUtils {

    public static <T> String toJson(T t) {
        return new Gson().toJson(t);
    }

    /**
     * 解析json - bean
     *
     * @param json      解析对象
     * @param beanClass 解析的类型
     * @return 解析后的JSON bean对象
     */
    public static <T> T parse(String json, Class<T> beanClass) {
        T value = new Gson().fromJson(json, beanClass);
        return value;
    }

    /**
     * 解析json - bean
     *
     * @param json      json串
     * @param elem      json内存的 json对象elem 例如 ： {'t':{'id':11,'name':'demo'}} 解析的那个字段
     * @param beanClass 对象类型
     * @return 解析后的JSON bean对象
     */
    public static <T> T parse(String json, String elem, Class<T> beanClass) throws KSystemException {
        JSONObject response;
        try {
            response = new JSONObject(json);
            // getString fails with a JSONException if elem is missing, which becomes a
            // KSystemException.
            T value = new Gson().fromJson(response.getString(elem), beanClass);
            return value;
        } catch (JSONException e) {
            throw new KSystemException(e);
        }
    }

    /**
     * 解析json - list
     *
     * @param json    json串
     * @param elem    json内存的 json对象elem
     * @param typeOfT 对象类型
     * @return 解析后的JSON list数组对象
     */
    public static <T> List<T> parseList(String json, String elem, Type typeOfT) throws KSystemException {
        JSONObject response;
        try {
            response = new JSONObject(json);
            // A missing or JSON null field returns null instead of an empty list.
            if (response.isNull(elem)) {
                return null;
            }
            return (List<T>) new Gson().fromJson(response.getString(elem), typeOfT);
        } catch (JSONException e) {
            throw new KSystemException(e);
        }
    }

    /**
     * 解析json
     *
     * @param json      解析对象
     * @param elem      json内存的 json对象elem
     * @param beanClass 解析的类型
     */
    public static <T> List<T> parseList(String json, String elem, Class<T> beanClass) throws KSystemException {
        // Builds the type Collection of beanClass so Gson can read the field as a list of that
        // class.
        Type type = $Gson$Types.newParameterizedTypeWithOwner
                (null, Collection.class, beanClass);
        return parseList(json, elem, type);
    }

    /**
     * 异常错误提示消息
     *
     * @param context  上下文
     * @param TAG      当前Consumer
     * @param e        系统异常
     */
    public static void onError(Context context, String TAG, @NonNull KSystemException e) {
        onError(context, TAG, e, "网络操作错误！");
    }

    /**
     * 异常错误提示消息
     *
     * @param context  上下文
     * @param TAG      当前Consumer
     * @param e        系统异常
     * @param sysHint  提示消息
     */
    public static void onError(Context context, String TAG, @NonNull KSystemException e, String sysHint) {
        // A null context only logs a warning and shows nothing.
        if (context == null) {
            Log.w(TAG, "onError " + " context is null");
        } else if (e.isNetException()) {
            Log.w(TAG, e.getMessage(), e.getCause());
            KUIUtils.showToast(context, e.getMessage());
        } else {
            Log.e(TAG, e.getMessage(), e.getCause());
            KUIUtils.showToast(context, sysHint);
        }
    }
}
