/*
 * Home module entry read from JSON, where SerializedName maps identify_code, not_delete,
 * is_default and other_attributes onto fields. other_attributes holds JSON text that getColumn
 * turns into a Column through ResponseUtils on each call rather than storing the result. The two
 * convenience constructors both take title and code first, but they order content and module_type
 * differently.
 */
package com.teltezo.newmediabaselibs.module.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.teltezo.newmediabaselibs.module.utils.ResponseUtils;

import java.io.Serializable;

/**
 * 项目：NewMediaBaseLibs.
 */

public class HomeItem implements Serializable {
    @SerializedName("identify_code")
    private String code; // 标识码
    private String title;           // 标题
    private String thumb;           // 图片
    private String order;           // 排序
    private String module_type;     // 模块类型
    private String content;         // 内容
    @SerializedName("not_delete")
    private int notDelete;
    /**
     * Has no SerializedName, so its JSON key is areaCode itself. setAreaCode returns this for
     * chaining.
     */
    private String areaCode;
    /**
     * Stored as an int, not a boolean; getIsDefault returns the raw value.
     */
    @SerializedName("is_default")
    private int isDefault;  // 默认状态下是否选中
    @SerializedName("other_attributes")
    private String otherAttributes; // 其他属性（json），可解析为栏目

    public HomeItem() {
    }

    /**
     * Here content comes before module_type. The five-argument form takes module_type before
     * content, so swapping constructors means swapping arguments too.
     */
    public HomeItem(String title, String code, String content, String module_type) {
        this.title = title;
        this.code = code;
        this.content = content;
        this.module_type = module_type;
    }

    public HomeItem(String title, String code, String module_type, String content, String otherAttributes) {
        this.title = title;
        this.code = code;
        this.module_type = module_type;
        this.content = content;
        this.otherAttributes = otherAttributes;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public HomeItem setIsDefault(int isDefault) {
        this.isDefault = isDefault;
        return this;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getModule_type() {
        return module_type;
    }

    public void setModule_type(String module_type) {
        this.module_type = module_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getNotDelete() {
        return notDelete;
    }

    public void setNotDelete(int notDelete) {
        this.notDelete = notDelete;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public HomeItem setAreaCode(String areaCode) {
        this.areaCode = areaCode;
        return this;
    }

    public String getOtherAttributes() {
        return otherAttributes;
    }

    /**
     * Returns null for a null or empty string without calling the parser; otherwise it returns
     * whatever ResponseUtils.parse gives. Because the text is parsed again on each call, editing a
     * returned Column does not change otherAttributes.
     */
    public Column getColumn() {
        return TextUtils.isEmpty(otherAttributes) ? null : ResponseUtils.parse(otherAttributes, Column.class);
    }

    public void setOtherAttributes(String otherAttributes) {
        this.otherAttributes = otherAttributes;
    }
}
