/*
 * Plain holder for one release entry: an int build number, a path, and a release note and release
 * time, both kept as text. No parsing or checks are done, so release_time stays a string.
 */
package com.teltezo.newmediabaselibs.module.model;

public class Version {
    private int build_number;
    private String path;
    private String release_note;
    private String release_time;

    public int getBuild_number() {
        return build_number;
    }

    public void setBuild_number(int build_number) {
        this.build_number = build_number;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRelease_note() {
        return release_note;
    }

    public void setRelease_note(String release_note) {
        this.release_note = release_note;
    }

    public String getRelease_time() {
        return release_time;
    }

    public void setRelease_time(String release_time) {
        this.release_time = release_time;
    }
}
