/*
 * Image or media attachment record that can travel in an Android Parcel or through Java
 * serialization; the private Parcel constructor and writeToParcel must keep the same field order.
 */
package com.teltezo.gytv.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Images implements Parcelable, Serializable{
	public int id = 0;
	public String thumb_url = "";
	public String desc = "";
	public int media_type = -1;
	public String media_url = "";
	
	public Images(){}
	/**
	 * Reads in the exact order writeToParcel writes: int, string, string, int, string; reordering
	 * either side shifts every later field.
	 */
	private Images (Parcel src){
		id = src.readInt();
		thumb_url = src.readString();
		desc = src.readString();
		media_type = src.readInt();
		media_url = src.readString();
	}
	
	@Override
	public int describeContents() {
		// No file descriptors are written, so no content-descriptor flag is set.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel v, int flags) {
		v.writeInt(id);
		v.writeString(thumb_url);
		v.writeString(desc);
		v.writeInt(media_type);
		v.writeString(media_url);
	}
	
	public static final Creator<Images>
		CREATOR = new Parcelable.Creator<Images>() {
			public Images createFromParcel(Parcel src) {
				return new Images(src);
			}
			public Images[] newArray(int size) {
				return new Images[size];
			}
		};
}
