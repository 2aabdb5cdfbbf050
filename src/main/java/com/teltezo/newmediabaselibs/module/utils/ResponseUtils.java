/*
 * Checks and parses the JSON envelope returned by the new-media server. parseBaseJson runs
 * errorJson first, so a non-zero err_code is thrown as a KNetException before parsePagerJson
 * copies the paging counts into the caller's BaseResponseParameters. The two steps each build
 * their own JSONObject from the same string. The error overloads work on the Gson-mapped object
 * instead, and leave it to isError to decide whether to throw.
 */
package com.teltezo.newmediabaselibs.module.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.teltezo.baselibs.utils.KNetException;
import com.teltezo.baselibs.utils.KResponseUtils;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.newmediabaselibs.module.model.BaseResponseParameters;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取响应的工具类
 *
 */
public class ResponseUtils extends KResponseUtils {

    /**
     * 将json解析为BaseResponseParameters对象
     *
     * @param json json字符串
     * @return  BaseResponseParameters实例对象
     */
    public static BaseResponseParameters error(String json){
        // There is no emptiness check here, unlike errorJson, and malformed JSON surfaces as
        // Gson's unchecked exception rather than as KSystemException.
        return new Gson().fromJson(json,BaseResponseParameters.class);
    }

    /**
     * 解析新媒体基础返回数据
     *
     * @param json json字符串
     * @param parameters BaseResponseParameters对象实例
     * @throws KSystemException
     */
    public static void parseBaseJson(String json,BaseResponseParameters parameters) throws KSystemException {
        errorJson(json);
        parsePagerJson(json, parameters);
    }

    /**
     * 解析新媒体基础返回翻页数据
     *
     * @param json json字符串
     * @param parameters BaseResponseParameters对象实例
     * @throws KSystemException
     */
    public static void parsePagerJson(String json,BaseResponseParameters parameters) throws KSystemException {
        // Fields are filled in key order. A missing or non-integer key throws JSONException, which
        // is swallowed, so the fields before it stay set and the fields after it keep their
        // previous values.
        if (parameters == null) throw new KSystemException("parameters is null");
        if (TextUtils.isEmpty(json)) throw new KSystemException("json is null");
        try {
            JSONObject jsonObject = new JSONObject(json);
            parameters.setPage_index(jsonObject.getInt("page_index"));
            parameters.setPage_size(jsonObject.getInt("page_size"));
            parameters.setCount_total(jsonObject.getInt("count_total"));
            parameters.setPage_total(jsonObject.getInt("page_total"));
            // total_count, when present, goes to its own field.
            parameters.setTotal_count(jsonObject.getInt("total_count"));
        } catch (JSONException e) {
        }
    }

    /**
     * 处理新媒体返回的错误信息
     *
     * @param json json字符串
     * @throws KSystemException
     */
    public static void errorJson(String json) throws KSystemException {
        if (TextUtils.isEmpty(json)) throw new KSystemException("json is null");
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing err_code, or a non-zero code without err_msg, throws JSONException, which
            // is wrapped as KSystemException and loses the code.
            int errCode = jsonObject.getInt("err_code");
            if (errCode != 0) {
                throw new KNetException(jsonObject.getString("err_msg"), errCode);
            }
        } catch (JSONException e) {
            throw new KSystemException(e);
        }
    }

    /**
     * 处理新媒体返回的错误信息
     *
     * @param parameter BaseResponseParameters对象实例
     * @throws KSystemException
     */
    public static void error(BaseResponseParameters parameter) throws KSystemException{
        if (parameter == null) throw new KSystemException("BaseResponseParameters is null");
        // Whether the response counts as an error is left to isError; the exception carries the
        // object's err_msg and err_code.
        if (parameter.isError())
            throw new KNetException(parameter.getErr_msg(),parameter.getErr_code());
    }
}
