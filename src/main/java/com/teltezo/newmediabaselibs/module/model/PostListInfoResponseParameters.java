/*
 * Turns a post-list response into typed media items. getPost pulls the post array out of the
 * response text, getPostType reads each post's post_type and maps it through MediaItemType.find,
 * and getPostInfo picks the class to parse into. JSON errors are wrapped as KSystemException. An
 * unknown post_type is not an error: it maps to NULL and becomes an OtherMediaItem that carries
 * the raw JSON.
 */
package com.teltezo.newmediabaselibs.module.model;

import android.support.annotation.NonNull;

import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.newmediabaselibs.module.utils.ResponseUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Software: NewMediaBaseLibs.
 * Detail: 根据post_type进行转型或处理
 */

public class PostListInfoResponseParameters<T> extends BaseResponseParameters<T> {
    /**
     * Throws if the text isn't a JSON object, has no post key, or holds a post value that is not
     * an array.
     */
    public JSONArray getPost(String json) throws KSystemException {
        try {
            return new JSONObject(json).getJSONArray("post");
        } catch (JSONException e) {
            throw new KSystemException("内容中没有post", e);
        }
    }

    /**
     * A missing post_type throws, while a value that is present but unknown returns
     * MediaItemType.NULL.
     */
    public MediaItemType getPostType(@NonNull JSONObject postJson) throws KSystemException {
        try {
            String post_type = postJson.getString("post_type");
            return MediaItemType.find(post_type);
        } catch (JSONException e) {
            throw new KSystemException("内容中没有post_type", e);
        }
    }

    /**
     * Parses the text first, so malformed JSON and a missing post_type produce the same message.
     */
    public MediaItemType getPostType(String postJson) throws KSystemException {
        try {
            String post_type = new JSONObject(postJson).getString("post_type");
            return MediaItemType.find(post_type);
        } catch (JSONException e) {
            throw new KSystemException("内容中没有post", e);
        }
    }

    /**
     * Turns the object back into text because the parse step works on strings.
     */
    public BaseMediaItem getPostInfo(@NonNull JSONObject postJson) throws KSystemException {
        MediaItemType postType = getPostType(postJson);
        return getPostInfo(postType, postJson.toString());
    }

    public BaseMediaItem getPostInfo(String postJson) throws KSystemException {
        MediaItemType postType = getPostType(postJson);
        return getPostInfo(postType, postJson);
    }

    /**
     * AD, ARTICLE, VIDEO, AUDIO, IMAGES, TELEPLAY, MOVIE and LINK each get their own class, while
     * NULL and SURVEY fall to the last branch. Example: post_type "survey" maps to SURVEY and ends
     * up as an OtherMediaItem.
     */
    public BaseMediaItem getPostInfo(MediaItemType postType, String postJson) throws KSystemException {
        if (MediaItemType.AD.equals(postType)) {
            return ResponseUtils.parse(postJson, AdMediaItem.class);
        } else if (MediaItemType.ARTICLE.equals(postType)) {
            return ResponseUtils.parse(postJson, ArticleMediaItem.class);
        } else if (MediaItemType.VIDEO.equals(postType)) {
            return ResponseUtils.parse(postJson, VideoMediaItem.class);
        } else if (MediaItemType.AUDIO.equals(postType)) {
            return ResponseUtils.parse(postJson, AudioMediaItem.class);
        } else if (MediaItemType.IMAGES.equals(postType)) {
            return ResponseUtils.parse(postJson, GroupImageMediaItem.class);
        } else if (MediaItemType.TELEPLAY.equals(postType)) {
            return ResponseUtils.parse(postJson, TeleplayMediaItem.class);
        } else if (MediaItemType.MOVIE.equals(postType)) {
            return ResponseUtils.parse(postJson, MovieMediaItem.class);
        } else if (MediaItemType.LINK.equals(postType)) {
            return ResponseUtils.parse(postJson, LinkMediaItem.class);
        } else {
            // The raw text is kept on the item so callers can handle types this method doesn't map
            // to a class.
            OtherMediaItem otherMedia = ResponseUtils.parse(postJson, OtherMediaItem.class);
            otherMedia.setJson(postJson);
            return otherMedia;
        }
    }
}
