/*
 * Holds one page of media items parsed from portal response nodes. parse(QNode) reads the paging
 * attributes and item children from the first child of the data node. parse(List) takes nodes
 * already collected flat, such as PortalClient's datas. Both fill items through parseItem, which
 * maps node attributes onto a MediaItem.
 */
package com.teltezo.gytv.model;

import android.os.Bundle;

import com.teltezo.baselibs.utils.KNetException;
import com.teltezo.comm.portal.ReqRsp;
import com.teltezo.comm.util.KPinYinAlpha;
import com.teltezo.gytv.entry.Images;
import com.teltezo.gytv.entry.MediaItem;

import java.util.ArrayList;
import java.util.List;

public class PortalMediaListRsp extends PortalRsp
{
	/**
	 * Page size used whenever the server reports a size below 1.
	 */
	public static final int PAGE_SIZE = 10;

	public int    page_index; //页索引(从0开始)
	public int    page_size = PAGE_SIZE; //页记录数
	public int    page_count; //总页数
	public Bundle query_attr = new Bundle();
	public List<MediaItem> items = new ArrayList<MediaItem>();

	public String content_html = "";
	public String about_url = "";
	public int audit_right = -1;
	public int new_doc_count = 0;
	public int build_number = 0;
	public String tpl_key = "";
	public int id = 0;
	public String name = "";
	public int total_count = 0;
	public int priority = -1;

	/**
	 * Throws with errmsg when error is non-zero; error defaults to -1, so a response that was
	 * never filled throws.
	 */
	public void isError() throws KNetException {
		if (error != 0)
			throw new KNetException(errmsg);
	}

    public void parse(ReqRsp.QNode data) {
		if (data.children.isEmpty())
			return;
		// Only the first child is read; page_index is clamped to at least 0, and a page_size of 0
		// becomes 10.
		ReqRsp.QNode qnode = data.children.get(0);
		page_index = qnode.getInt("page_index");
		page_index = Math.max(0, page_index);
		page_size = qnode.getInt("page_size");
		page_size = (page_size < 1) ? PAGE_SIZE : page_size;
		page_count = qnode.getInt("page_count");
		// query_attr now refers to the node's own attribute Bundle.
		query_attr = qnode.attr;
		parseItems(qnode);
    }

	public void parse(List<ReqRsp.QNode> list){
		if(list.isEmpty()){
			return;
		}
		parseItems(list);
	}

	private void parseItems(ReqRsp.QNode qnode) {
		for (ReqRsp.QNode n : qnode.children) {
			// Only children tagged item are kept, while the list variant below takes every node.
			if ("item".equals(n.tag))
				items.add(parseItem(n));
		}
	}

	private void parseItems(List<ReqRsp.QNode> datas){
		for(ReqRsp.QNode n : datas){
			items.add(parseItem(n));
		}
	}

	static public MediaItem parseItem(ReqRsp.QNode n) {
		MediaItem item = new MediaItem();
		item.image_count = n.getInt("image_count");
		item.priority = n.getInt("priority");
		// post_id wins, and id is used only when post_id reads as 0.
		item.id = n.getInt("post_id");
		if(item.id == 0){
			item.id = n.getInt("id");
		}
		item.media_type = n.getInt("media_type");
		item.time = n.getInt("time");
		item.title = n.getString("title");
		item.content = n.getString("content");
		item.vote_state = n.getInt("vote_state");
		item.vote_id = n.getInt("voteid");
		item.votes_net = n.getInt("votes");
		item.votes_sms = n.getInt("votes_sms");
		item.votes_tel = n.getInt("votes_tel");
		item.visits = n.getInt("visits");
		item.label = n.getString("label");
		item.url_thumb = n.getString("image_url");
		item.url_media = n.getString("file");
		item.url_link = n.getString("ad_url");
		item.ad = n.getString("ad_type");
		item.from = n.getString("from");
		item.votes_prod = n.getInt("votes_prod");
		item.votes_prod_id = n.getInt("votes_prod_id");
		item.votes_prod_name = n.getString("votes_prod_name");
		item.votes_prod_action_name = n.getString("votes_prod_action_name");
		item.votes_prod_cost = n.getInt("votes_prod_cost");
		item.logo = n.getString("logo");
		item.name = n.getString("name");
		item.is_display = n.getInt("is_display");
		item.pid = n.getInt("pid");
		item.tpl_key = n.getString("tpl_key");
		item.code = n.getString("code");
		// thumb is read after image_url, so it replaces that value.
		item.url_thumb = n.getString("thumb");
		item.title = n.getString("title");
		item.post_type = n.getString("post_type");
		item.desc = n.getString("desc");
		item.audit_right = n.getInt("audit_right");
		item.new_doc_count = n.getInt("new_doc_count");
		item.url = n.getString("url");
		item.comment_count = n.getInt("comment_count");
		item.scan_count = n.getInt("scan_count");

		if (item.media_type < 1)
			item.media_type = 1;
		item.captain_char = "#";
		
		// For a non-empty name, title and url_thumb become name and logo, and captain_char is the
		// letter for the first character that is not an opening book-title or curly quotation
		// mark. An empty name keeps "#" and leaves title and url_thumb unchanged.
		for (int i = 0; i < item.name.length(); ++i){
			char c = item.name.charAt(i);
			item.title = item.name;
			item.url_thumb = item.logo;
			if (c == '《' || c == '“' || c == '‘')
				continue;
			item.captain_char = KPinYinAlpha.char2Alpha(c);
			break;
		}
		if(n.children.size() > 0){
			// Every child node, whatever its tag, becomes an image holding its thumbnail and desc.
			for(ReqRsp.QNode no : n.children){
				Images image = new Images();
				image.thumb_url = no.getString("thumbnail");
				image.desc = no.getString("desc");
				item.images.add(image);
			}
		}
		
		return item;
	}
}
