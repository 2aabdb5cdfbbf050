/*
 * Topic record built from a portal response node by parse and passed between Android components as
 * a Parcelable; parse rewrites the image URL against the portal host.
 */
package com.teltezo.gytv.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.teltezo.comm.portal.ReqRsp;
import com.teltezo.comm.util.KNetUtil;
import com.teltezo.gytv.model.GytvPortal;

public class MediaTopic implements Parcelable {
	public int id = 0;
	public String time;
	public String name;
	public String content;
	public String image;
	
	public MediaTopic(){};
	/**
	 * Field order here must match writeToParcel: one int, then four strings.
	 */
	private MediaTopic(Parcel src){
		id = src.readInt();
		time = src.readString();
		name = src.readString();
		content = src.readString();
		image = src.readString();
	}
	
	/**
	 * time is not read, so it stays null on parsed topics; Parcel.writeString accepts null, so
	 * such topics still parcel.
	 */
	public static MediaTopic parse(ReqRsp.QNode data) {
		MediaTopic topic = new MediaTopic();
		topic.id = data.getInt("id");
		topic.name = data.getString("name");
		topic.content = data.getString("content");
		topic.image = data.getString("image");
		// Rewrites the raw image value with KNetUtil.tweakURL against GytvPortal.HOST_PORTAL.
		topic.image = KNetUtil.tweakURL(topic.image, GytvPortal.HOST_PORTAL);
		return topic;
	}
	@Override
	public int describeContents() {
		// No special contents such as file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel v, int arg1) {
		v.writeInt(id);
		v.writeString(time);
		v.writeString(name);
		v.writeString(content);
		v.writeString(image);
	}
	
	public static final Creator<MediaTopic> 
			CREATOR = new Creator<MediaTopic>(){
				@Override
				public MediaTopic createFromParcel(Parcel src) {
					return new MediaTopic(src);
				}
				@Override
				public MediaTopic[] newArray(int size) {
					return new MediaTopic[size];
				}
	};
}
