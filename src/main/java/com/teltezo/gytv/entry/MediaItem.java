/*
 * Mutable record for one media entry, with type codes as int constants, Serializable so it can be
 * passed whole. copyFrom refreshes an existing instance from a newer one so references held
 * elsewhere stay valid, and CaptainComparator sorts entries by captain_char then title.
 */
package com.teltezo.gytv.entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MediaItem implements Serializable {
	public static final int MT_VIDEO = 1;
	public static final int MT_AUDIO = 2;
	public static final int MT_IMAGE = 3;
	public static final int MT_PAGE = 5;
	public static final int MT_LINK = 11;

	public int id = 0;
	/**
	 * New items count as MT_VIDEO until a media type is assigned.
	 */
	public int media_type = MT_VIDEO;
	public int time = 0;
	public String title = "";
	public String content = "";
	public String post_type = "";
	public int image_count = 0;
	public List<Images> images = new ArrayList<Images> ();
	public String label = "";
	public String url_thumb = "";
	public String url_media = "";
	public String url_link = "";
	public int vote_id = 0;
	public int votes_net = -1;
	public int votes_sms = -1;
	public int votes_tel = -1;
	public int votes_prod = -1;
	public int votes_prod_id = -1;
	public String votes_prod_name = "";
	public int vote_prod_count = -1;
	public String votes_prod_action_name = "";
	public int votes_prod_cost = -1;
	public int vote_state;
	public int visits = 0;
	public String ad = "";
	public String from = "";
	public String captain_char = "";
	public int priority = -1;
	public String logo = "";
	public String name = "";
	public int is_display = 0;
	public int pid = 0;
	public String tpl_key = "";

	public int comment_count = 0;		// 评论数
	public int scan_count = 0;			// 扫描计数

	public String code = "";
	public String desc = "";
	public int audit_right = -1;
	public int new_doc_count = 0;
	public String url = "";

	@Override
	public String toString() {
		// Falls back to captain_char when title is empty, so an item with title "" and
		// captain_char "B" prints as B.
		return this.title.length() > 0 ? this.title : this.captain_char;
	}

	/**
	 * Copies only the fields listed below; images, image_count, priority, logo, name, pid, the
	 * votes_prod fields and the rest keep this object's values. MediaListCache uses it to update a
	 * cached item in place.
	 */
	public void copyFrom(MediaItem another) {
		this.id = another.id;
		this.media_type = another.media_type;
		this.time = another.time;
		this.title = another.title;
		this.content = another.content;
		this.post_type = another.post_type;
		this.label = another.label;
		this.url_thumb = another.url_thumb;
		this.url_media = another.url_media;
		this.url_link = another.url_link;
		this.url = another.url;
		this.comment_count = another.comment_count;
		this.scan_count = another.scan_count;
		this.vote_state = another.vote_state;
		this.vote_id = another.vote_id;
		this.votes_net = another.votes_net;
		this.votes_sms = another.votes_sms;
		this.votes_tel = another.votes_tel;
		this.visits = another.visits;
		this.ad = another.ad;
		this.from = another.from;
		this.captain_char = another.captain_char;
	}

	public static class CaptainComparator implements Comparator<MediaItem> {
		@Override
		public int compare(MediaItem lhs, MediaItem rhs) {
			// String.compareTo compares UTF-16 code units, so "A" sorts before "a"; equal
			// captain_char values, such as both "A", fall back to title order.
			int cr = lhs.captain_char.compareTo(rhs.captain_char);
			if(cr == 0){
				cr = lhs.title.compareTo(rhs.title);
			}
			return cr;
		}
	}

}
