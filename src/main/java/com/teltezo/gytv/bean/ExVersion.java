/*
 * Plain bean describing a released build: build number, a path, release notes and release time as
 * text. It has a getter and setter for each field and no validation.
 */
package com.teltezo.gytv.bean;

public class ExVersion {

	/**
	 * Integer build number, 0 until set. Nothing in this class compares it.
	 */
	private int build_number;
	public int getBuild_number() {
		return build_number;
	}

	public void setBuild_number(int build_number) {
		this.build_number = build_number;
	}

	private String path;
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	private String release_note;
	public String getRelease_note() {
		return release_note;
	}

	public void setRelease_note(String release_note) {
		this.release_note = release_note;
	}

	private String release_time;
	public String getRelease_time() {
		return release_time;
	}

	public void setRelease_time(String release_time) {
		this.release_time = release_time;
	}
	

}
