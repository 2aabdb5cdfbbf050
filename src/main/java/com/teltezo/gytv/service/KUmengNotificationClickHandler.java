/*
 * Turns a tapped Umeng notification's custom JSON into a screen to open. Only msg_type "content"
 * is handled, and its msg_data gives post_id and type, which choose an activity. Every path except
 * audio adds a PullMsg with the id and type, opens the home screen first when the app is in the
 * background, then opens the detail. Audio instead fetches the post's file URL over the network
 * and hands it to an external viewer. Bad or missing fields end in a toast rather than an
 * exception.
 */
package com.teltezo.gytv.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.gytv.activity.ImageArticleModelActivity;
import com.teltezo.gytv.activity.ImageDetailBrowserActivity;
import com.teltezo.gytv.activityex.ExMainActivity;
import com.teltezo.gytv.activityex.VideoDetalActivity;
import com.teltezo.gytv.model.PullMsg;
import com.teltezo.gytv.util.ExConstant;
import com.teltezo.gytv.util.ExTools;
import com.teltezo.newmediabaselibs.module.model.AdMediaItem;
import com.teltezo.newmediabaselibs.module.model.PostInfoResponseParameters;
import com.teltezo.newmediabaselibs.module.model.Query;
import com.teltezo.newmediabaselibs.module.net.NetworkClient;
import com.teltezo.newmediabaselibs.module.ui.AdPostInfoModuleActivity;
import com.teltezo.newmediabaselibs.module.utils.ResponseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 改写友盟推送
 *
 */
public class KUmengNotificationClickHandler extends UmengNotificationClickHandler {
    private final String TAG = KUmengNotificationClickHandler.class.getSimpleName();
    @Override
    public void dealWithCustomAction(Context context, UMessage msg) {
        // Example payload: {"msg_type":"content","msg_data":{"post_id":12,"type":"video"}} opens
        // VideoDetalActivity.
        Log.d(TAG, "pull msg: " + msg.custom);
        try {
            if (TextUtils.isEmpty(msg.custom)) {
                throw new KSystemException("参数错误！");
            }
            // getString, getJSONObject and getInt throw JSONException on a missing key, and the
            // catch below turns that into the 参数错误 toast.
            JSONObject jsonObject = new JSONObject(msg.custom);
            String msgType = jsonObject.getString("msg_type");
            if ("content".equals(msgType)) {
                JSONObject jsonUrl = jsonObject.getJSONObject("msg_data");
                int id = jsonUrl.getInt("post_id");
                String type = jsonUrl.getString("type");
                // A post_id of 0 or an empty type is rejected with the same message.
                if(id==0)throw new KSystemException("参数错误！");
                if(TextUtils.isEmpty(type))throw new KSystemException("参数错误！");
                Intent intent;
                if ("article".equals(type)) {
                    intent = new Intent(context, ImageArticleModelActivity.class);
                } else if ("video".equals(type)) {
                    intent = new Intent(context, VideoDetalActivity.class);
                } else if ("audio".equals(type)) {
                    Query query = new Query(id,type);
                    // The callback runs after this method has returned, and a response with an
                    // empty file does nothing.
                    NetworkClient.get().getPostInfo(ExConstant.MURL, query, new KCallback.EmptyKCallback<PostInfoResponseParameters>() {
                        @Override
                        public void onSuccess(PostInfoResponseParameters object) {
                            if(!TextUtils.isEmpty(object.getFile())){
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri uri = Uri.parse(object.getFile());
                                intent.setDataAndType(uri, "video/*");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                NetworkClient.get().scanCommitReportPost(ExConstant.MURL,object.getPost_id());
                            }
                        }
                        @Override
                        public void onError(KSystemException e) {
                            ResponseUtils.onError(context,TAG,e);
                        }
                    });
                    // Returns here so the shared PullMsg and start steps below are skipped for
                    // audio.
                    return;
                } else if ("images".equals(type)) {
                    intent = new Intent(context, ImageDetailBrowserActivity.class);
                    // The image browser gets the id as item_id as well as inside the PullMsg.
                    intent.putExtra("item_id", id);
                }else if("ad".equals(type)){
                    intent = new Intent(context,AdPostInfoModuleActivity.class);
                    AdMediaItem ad = new AdMediaItem();
                    ad.setPost_id(id);
                    ad.setPost_type(type);
                    // The ad screen receives an AdMediaItem carrying the post id and the type
                    // "ad".
                    intent.putExtra("ad",ad);
                } else if ("emergency".equals(type)) {
                    intent = new Intent(context, ImageArticleModelActivity.class);
                } else {
                    // An unknown type throws, so the catch shows 不支持类型 followed by that type.
                    throw new KSystemException("不支持类型:" + type);
                }
                PullMsg pullMsg = new PullMsg(id, type);
                intent.putExtra("Pull_Msg", pullMsg);
                // NEW_TASK lets these starts work from a context that is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                //先回到首页，然后再跳转到详情
                if(!ExTools.isForeground(context)){
                    Intent backIntent = new Intent(context,ExMainActivity.class);
                    backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(backIntent);
                }
                context.startActivity(intent);
            }else {
                KUIUtils.showToast(context,"不支持类型:"+msgType);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
            KUIUtils.showToast(context,"参数错误！");
        } catch (KSystemException e) {
            Log.e(TAG, e.getMessage(), e);
            KUIUtils.showToast(context,e.getMessage());
        }
    }

}
