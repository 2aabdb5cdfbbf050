/*
 * Data holder for one submitted event, built from a portal response node by parse and Serializable
 * so it can be passed whole. parse copies scalar fields and rewrites the media image, media URL
 * and avatar addresses against the portal host; fields it does not read keep their declared
 * defaults.
 */
package com.teltezo.gytv.entry;

import com.teltezo.comm.portal.ReqRsp;
import com.teltezo.comm.util.KNetUtil;
import com.teltezo.gytv.model.GytvPortal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BreakItem implements Serializable {
    public int id = 0;
    public int time = 0;// 事件发送时间
    public int uid = 0;
    public String username = "";
    public int image_count = 0;
    public int state = 0; // 状态
    public String content = ""; // 事件内容
    public String category = ""; // 所属栏目（摘录）
    public int topic = 0; // 所属专题标识
    public int cnt_up = 0; // 推荐加计数
    public int cnt_down = 0; // 推荐减计数
    public String headimg = ""; // 头像
    public int media_type = 0; // 类型
    public String media_img = ""; // 媒体图片
    public String media_url = ""; // 媒体地址
    public int my_recommand = 0;
    public int like_count = 0; // 赞计数
    public int share_count = 0; // 分享计数
    public int comment_count = 0; // 评论数
    public String place = ""; // 发送地点
    /**
     * Starts at -1, apart from both 0 and 1, and parse leaves it there.
     */
    public int liked = -1; // 当前用户是否点赞
    public List<Images> images_item = new ArrayList<Images>();


    /**
     * Response keys differ from field names in places: topic comes from topic_id, cnt_up and
     * cnt_down from recommend_add and recommend_sub, and media_img from media_image. category,
     * liked and images_item are not read and keep their defaults.
     */
    public static BreakItem parse(ReqRsp.QNode data){
        BreakItem item = new BreakItem();
        item.id = data.getInt("id");
        item.image_count = data.getInt("image_count");
        item.uid = data.getInt("uid");
        item.username = data.getString("username");
        item.time = data.getInt("time");
        item.state = data.getInt("state");
        item.topic = data.getInt("topic_id");
        item.content = data.getString("content");
        item.media_type = data.getInt("media_type");
        // Each of these three URLs is passed through KNetUtil.tweakURL with GytvPortal.HOST_PORTAL
        // before it is stored.
        item.media_img = KNetUtil.tweakURL(data.getString("media_image"), GytvPortal.HOST_PORTAL);
        item.media_url = KNetUtil.tweakURL(data.getString("media_url"), GytvPortal.HOST_PORTAL);
        item.headimg = KNetUtil.tweakURL(data.getString("headimg"), GytvPortal.HOST_PORTAL);

        item.cnt_up = data.getInt("recommend_add");
        item.cnt_down = data.getInt("recommend_sub");
        item.my_recommand = data.getInt("my_recommand");
        item.like_count = data.getInt("like_count");
        item.comment_count = data.getInt("comment_count");
        item.share_count = data.getInt("share_count");
        item.place = data.getString("place");
        return item;
    }
}
