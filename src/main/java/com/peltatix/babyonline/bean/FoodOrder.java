/*
 * Mutable holder for a meal-plan entry: ids, week, time and four meal texts. Each field is a
 * String with a plain setter and getter, and any field not set reads null.
 */
package com.peltatix.babyonline.bean;

public class FoodOrder {

    private String fid;
    private String lunch;
    private String classes_id;
    private String week;
    private String school_id;

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setLunch(String lunch) {
        this.lunch = lunch;
    }

    public void setClasses_id(String classes_id) {
        this.classes_id = classes_id;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setBreakfast(String breakfast) {
        this.breakfast = breakfast;
    }

    public void setSupper(String supper) {
        this.supper = supper;
    }

    /**
     * These fields are declared after the setters that assign them. Java allows that, so their
     * placement here has no effect.
     */
    private String time;
    private String breakfast;
    private String supper;
    /**
     * Its setter is declared last in the class, below the getters, unlike the other three meal
     * fields.
     */
    private String dinner;

    public String getFid() {
        return fid;
    }

    public String getLunch() {
        return lunch;
    }

    public String getClasses_id() {
        return classes_id;
    }

    public String getWeek() {
        return week;
    }

    public String getSchool_id() {
        return school_id;
    }

    public String getTime() {
        return time;
    }

    public String getBreakfast() {
        return breakfast;
    }

    public String getSupper() {
        return supper;
    }

    public String getDinner() {
        return dinner;
    }

    public void setDinner(String dinner) {
        this.dinner = dinner;
    }
}
