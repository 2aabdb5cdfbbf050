/*
 * Column node that can hold child columns in columns, forming a tree. The id lives in two fields,
 * id and column_id, because JSON may carry either key. The constructors and setId write both
 * fields, while getId reads id first and falls back to column_id. Some setters return this for
 * chaining and others return void. The class is Serializable, so the nested list travels with it.
 */
package com.teltezo.newmediabaselibs.module.model;

import java.io.Serializable;
import java.util.List;

/**
 * 项目：NewMediaBaseLibs.
 */

public class Column implements Serializable {
    /**
     * id : 接口参数
     * pid : 父ID
     * code : 接口参数。
     * name : 接口参数
     * logo : 图标地址
     * is_display : 接口参数
     * tpl_key : 接口参数
     * keyword : 接口参数
     * column_area : 接口参数
     */

    private int column_id;  // id的另一种字段名，getId()在id为0时使用

    /**
     * Primary id. A value of 0 counts as unset and makes getId use column_id instead.
     */
    private int id;
    private String pid;
    private String code;
    private String name;
    private String logo;
    private int is_display;
    private String tpl_key;
    private String keyword;
    private String column_area;
    /**
     * Child columns of the same type. This is null unless a list is set or passed to the list
     * constructor.
     */
    private List<Column> columns;
    /**
     * Kept apart from name. Only the three-argument constructor sets both to the same value;
     * setName changes name alone.
     */
    private String column_name;

    public String getColumn_name() {
        return column_name;
    }

    public void setColumn_name(String column_name) {
        this.column_name = column_name;
    }

    public Column() {
    }

    public Column(int id) {
        this.column_id = id;
        this.id = id;
    }

    /**
     * Fills id and column_id together and copies name into column_name, so getColumn_name and
     * getName agree right after construction.
     */
    public Column(int id,String code, String name) {
        this.id = id;
        this.column_id=id;
        this.column_name=name;
        this.name = name;
        this.code = code;
    }

    public Column(List<Column> columns) {
        this.columns = columns;
    }

    public List<Column> getColumns() {
        return columns;
    }
    public void setColumns(List<Column> columns) {
        this.columns = columns;
    }

    /**
     * Example: parsed JSON with only column_id 7 leaves id at 0, so this returns 7. If id is 3, it
     * returns 3 whatever column_id holds.
     */
    public int getId() {
        return id == 0 ? column_id : id;
    }

    /**
     * Writes both id fields so that getId and toString report the same number.
     */
    public void setId(int id) {
        this.column_id = id;
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public Column setPid(String pid) {
        this.pid = pid;
        return this;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public Column setLogo(String logo) {
        this.logo = logo;
        return this;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getIs_display() {
        return is_display;
    }

    public void setIs_display(int is_display) {
        this.is_display = is_display;
    }

    public String getTpl_key() {
        return tpl_key;
    }

    public Column setTpl_key(String tpl_key) {
        this.tpl_key = tpl_key;
        return this;
    }

    public String getColumn_area() {
        return column_area;
    }

    public void setColumn_area(String column_area) {
        this.column_area = column_area;
    }

    public String getKeyword() {
        return keyword;
    }

    public Column setKeyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    /**
     * Prints the raw column_id field under the label id, and leaves out columns and column_name.
     */
    @Override
    public String toString() {
        return "Column{" +
                "id=" + column_id +
                ", pid='" + pid + '\'' +
                ", code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", logo='" + logo + '\'' +
                ", is_display=" + is_display +
                ", tpl_key='" + tpl_key + '\'' +
                ", keyword='" + keyword + '\'' +
                ", column_area='" + column_area + '\'' +
                '}';
    }
}
