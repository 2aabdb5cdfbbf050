/*
 * Common envelope for server replies: an error code and message, paging counters, and a typed list
 * of result items. isError tests the code, setPage hands the raw JSON to
 * ResponseUtils.parsePagerJson to fill the paging fields, and the item list is kept apart from the
 * parsed fields and filled through initItem or setItems.
 */
package com.teltezo.newmediabaselibs.module.model;

import android.util.Log;

import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.newmediabaselibs.module.utils.ResponseUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目：NewMediaBaseLibs.
 * 详细：响应参数基类，err_code为0表示成功，翻页信息和列表内容
 */

public class BaseResponseParameters<T> {
    private int err_code;
    private String err_msg;
    /**
     * Paging fields, which setPage fills through ResponseUtils.
     */
    private int page_index;
    private int page_size;
    private int count_total;
    private int page_total;
    private int total_count;
    /**
     * Transient, so serializers that honour the modifier skip it. Until initItem or setItems runs,
     * it is null.
     */
    private transient List<T> items;

    public boolean isError() {
        // Any nonzero code counts as an error, negative ones included.
        return err_code != 0;
    }

    /**
     * 从响应json读取翻页信息
     */
    public void setPage(String json) {
        try {
            ResponseUtils.parsePagerJson(json, this);
        } catch (KSystemException e) {
            Log.w(BaseResponseParameters.class.getSimpleName(), e.getMessage(), e);
        }
    }

    public void initItem() {
        // Replaces any existing list with a new empty one.
        items = new ArrayList<>();
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public int getErr_code() {
        return err_code;
    }

    public void setErr_code(int err_code) {
        this.err_code = err_code;
    }

    public String getErr_msg() {
        return err_msg;
    }

    public void setErr_msg(String err_msg) {
        this.err_msg = err_msg;
    }

    public int getPage_index() {
        return page_index;
    }

    public void setPage_index(int page_index) {
        this.page_index = page_index;
    }

    public int getPage_size() {
        return page_size;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    public int getCount_total() {
        return count_total;
    }

    public void setCount_total(int count_total) {
        this.count_total = count_total;
    }

    public int getPage_total() {
        return page_total;
    }

    public void setPage_total(int page_total) {
        this.page_total = page_total;
    }

    public int getTotal_count() {
        return total_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }
}
