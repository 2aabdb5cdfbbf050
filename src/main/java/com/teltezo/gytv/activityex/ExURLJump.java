/*
 * Routes taps on content items and function modules to the screen that shows them, by mapping a
 * post type, module type or column template key to an Intent or a static start helper. The two
 * detachedPostType overloads branch on the item's type, one for BaseMediaItem subclasses and a
 * deprecated one for the older MediaItem. detachedModelType checks connectivity first. For news
 * columns it asks the server to validate the column while a blocking progress dialog is shown,
 * then builds the target Intent through columnModelType. The progress dialog field lives on the
 * singleton, so every caller of getInstance shares it.
 */
package com.teltezo.gytv.activityex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.peltatix.babyonline.activity.BabeParentMainActivity;
import com.teltezo.baselibs.utils.KCallback;
import com.teltezo.baselibs.utils.KSystemException;
import com.teltezo.comm.util.KMediaUtil;
import com.teltezo.comm.util.KUtil;
import com.teltezo.gytv.ExAPPlication;
import com.teltezo.gytv.activity.BreakListActivity;
import com.teltezo.gytv.activity.CloudTVModelActivity;
import com.teltezo.gytv.activity.ImageArticleModelActivity;
import com.teltezo.gytv.activity.ImageDetailBrowserActivity;
import com.teltezo.gytv.entry.MediaItem;
import com.teltezo.gytv.model.ModuleType;
import com.teltezo.gytv.module.ColumnInfoModuleActivity;
import com.teltezo.gytv.module.ColumnModuleActivity;
import com.teltezo.gytv.module.EmergencyTabActivity;
import com.teltezo.gytv.module.GroupModuleActivity;
import com.teltezo.gytv.module.ImageBrowserActivity;
import com.teltezo.gytv.module.InfoGroupModuleActivity;
import com.teltezo.gytv.module.InfoModuleActivity;
import com.teltezo.gytv.module.MediaInfoOnlyModuleActivity;
import com.teltezo.gytv.module.WebGroupModuleActivity;
import com.teltezo.gytv.module.WebModuleActivity;
import com.teltezo.gytv.net.ExNetwork;
import com.teltezo.gytv.util.ExConstant;
import com.teltezo.gytv.util.ExTools;
import com.teltezo.gytv.view.ExCustomProgressDialog;
import com.teltezo.newmediabaselibs.module.model.AdMediaItem;
import com.teltezo.newmediabaselibs.module.model.AudioMediaItem;
import com.teltezo.newmediabaselibs.module.model.BaseMediaItem;
import com.teltezo.newmediabaselibs.module.model.Column;
import com.teltezo.newmediabaselibs.module.model.LinkMediaItem;
import com.teltezo.newmediabaselibs.module.model.MediaItemType;
import com.teltezo.newmediabaselibs.module.model.VideoMediaItem;
import com.teltezo.newmediabaselibs.module.net.NetworkClient;
import com.teltezo.newmediabaselibs.module.ui.AdPostInfoModuleActivity;
import com.teltezo.newmediabaselibs.module.ui.OperationCenter;

import java.util.Collections;
import java.util.List;

public class ExURLJump {
    /**
     * Created lazily on the first getInstance call and reused after that, which is why the
     * progressDialog field is shared state.
     */
    private static ExURLJump manager;

    public static ExURLJump getInstance() {
        if (manager == null) {
            manager = new ExURLJump();
        }
        return manager;
    }

    /**
     * Picks a branch from the item's post_type. Each typed branch casts item to the subclass that
     * type implies, so the item's runtime class must match its post_type. Any type not matched
     * falls through to a web page built from the item's url, title and post id.
     */
    public void detachedPostType(Context context, BaseMediaItem item) {
        MediaItemType type = MediaItemType.find(item.getPost_type());
        if (MediaItemType.ARTICLE.equals(type)) {
            Intent intent = new Intent(context, ImageArticleModelActivity.class);
            intent.putExtra("item_id", item.getPost_id());
            intent.putExtra("item_url", item.getUrl());
            context.startActivity(intent);
        } else if (MediaItemType.AUDIO.equals(type)) {
            AudioMediaItem mediaItem = (AudioMediaItem) item;

            if (!KUtil.isEmptyString(mediaItem.getFile())) {
                KMediaUtil.playVideo(context, mediaItem.getFile());
                // The context is cast to Activity for the report call. The report is sent only
                // when the audio has a file to play.
                NetworkClient.get().scanCommitReportPost(ExConstant.MURL, (Activity) context, mediaItem.getPost_id());
            }

        } else if (MediaItemType.VIDEO.equals(type)) {
            VideoMediaItem mediaItem = (VideoMediaItem) item;
            if (!KUtil.isEmptyString(mediaItem.getFile())) {
                // The video screen reads the older MediaItem as a serializable extra, so only pid,
                // post id and file are copied into a new one.
                MediaItem oldMediaItem = new MediaItem();

                oldMediaItem.pid = mediaItem.getPid();
                oldMediaItem.id = mediaItem.getPost_id();
                oldMediaItem.url_media = mediaItem.getFile();


                Intent intent = new Intent(context, VideoDetalActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("item", oldMediaItem);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        } else if (MediaItemType.IMAGES.equals(type)) {
            ImageBrowserActivity.start(context, item.getPost_id());
        } else if (MediaItemType.AD.equals(type)) {
            AdMediaItem mediaItem = (AdMediaItem) item;

            if (!TextUtils.isEmpty(mediaItem.getAd_url())) {
                AdPostInfoModuleActivity.start(context, mediaItem);
            }
        } else if (MediaItemType.LINK.equals(type)) {
            LinkMediaItem mediaItem = (LinkMediaItem) item;

            WebModuleActivity.start(context, mediaItem.getLink_url(), mediaItem.getTitle());
        } else if (MediaItemType.SURVEY.equals(type)) {
            WebModuleActivity.start(context, item.getUrl(), item.getTitle(), true);
        } else if ("emergency".equals(type.getType())) {
            Intent intent = new Intent(context, ImageArticleModelActivity.class);
            intent.putExtra("item_id", item.getPost_id());
            intent.putExtra("item_url", item.getUrl());
            context.startActivity(intent);
        } else {
            // Passes the post id along with url and title, unlike the fallback in the deprecated
            // overload.
            WebModuleActivity.start(context, item.getUrl(), item.getTitle(), item.getPost_id());
        }
    }

    /**
     * 处理一个真实的媒体新闻对象
     *
     * @param context 上下文
     * @param item    这个item居然有值多样化的一些或者说很随意的type
     */
    @Deprecated
    public void detachedPostType(Context context, MediaItem item) {
        // Uses ModuleType rather than MediaItemType. On this item the playable media sits in
        // url_media and link targets in url_link.
        ModuleType type = ModuleType.find(item.post_type);

        if (ModuleType.ARTICLE.equals(type)) {
            Intent intent = new Intent(context, ImageArticleModelActivity.class);
            intent.putExtra("item_id", item.id);
            intent.putExtra("item_url", item.url);
            context.startActivity(intent);
        } else if (ModuleType.AUDIO.equals(type)) {
            if (!KUtil.isEmptyString(item.url_media)) {
                KMediaUtil.playVideo(context, item.url_media);
                NetworkClient.get().scanCommitReportPost(ExConstant.MURL, (Activity) context, item.id);
            }

        } else if (ModuleType.VIDEO.equals(type)) {
            if (!KUtil.isEmptyString(item.url_media)) {
                Intent intent = new Intent(context, VideoDetalActivity.class);
                Bundle bundle = new Bundle();
                // Passes the item itself as the serializable extra; no copy is built as in the
                // newer overload.
                bundle.putSerializable("item", item);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        } else if (ModuleType.IMAGES.equals(type)) {
            Intent intent = new Intent(context, ImageDetailBrowserActivity.class);
            intent.putExtra("item_id", item.id);
            context.startActivity(intent);
        } else if (ModuleType.AD.equals(type)) {

            if (!TextUtils.isEmpty(item.url_link)) {
                // This item has no ad subclass, so its link url is wrapped in a new AdMediaItem
                // for the ad screen.
                AdPostInfoModuleActivity.start(context, new AdMediaItem(item.url_link));
            }
        } else if (ModuleType.LINK.equals(type)) {

            WebModuleActivity.start(context, item.url_link, item.title);
        } else if (ModuleType.SURVEY.equals(type)) {
            WebModuleActivity.start(context, item.url, item.title, true);
        } else if ("emergency".equals(type.getType())) {
            Intent intent = new Intent(context, ImageArticleModelActivity.class);
            intent.putExtra("item_id", item.id);
            intent.putExtra("item_url", item.url);
            context.startActivity(intent);
        } else {
            WebModuleActivity.start(context, item.url, item.title);
        }
    }

    /**
     * 功能类模块还有没有交互的TYPE也会被处理，不同的功能，却有相同的type不能解决实际问题
     *
     * @param context
     * @param bundle
     */
    public void detachedModelType(String model_type, final Context context, Bundle bundle) {
        // When offline it shows a toast and returns before the type is parsed or the bundle is
        // read.
        if (!ExNetwork.isConnected(context)) {
            ExTools.showToast(context, "请连接网络！");
            return;
        }
        ModuleType type = ModuleType.find(model_type);
        // The meaning of content depends on the type: a column code for NEWS and COLUMN_GROUP, a
        // url for the link types, and the text shown in the toast for unsupported ones. name is
        // used as the web page title.
        final String content = bundle.getString("content");
        String name = bundle.getString("name");

        // 栏目
        if (ModuleType.NEWS.equals(type)) {
            // Wraps the content code in a single Column with id 0 so the server validation can
            // supply the template key. Only the first column of the response is used.
            List<Column> list = Collections.singletonList(new Column(0, content, ""));

            NetworkClient.get().validateColumn(ExConstant.MURL, (Activity) context, list, ExAPPlication.getColumnsTplMap(), new KCallback.EmptyKCallback<List<Column>>() {
                @Override
                public void onPreExecute() {
                    // The dialog is stored in a field of the shared singleton, so a second
                    // overlapping request dismisses the first dialog and replaces the reference.
                    startProgressDialog(context);
                }

                @Override
                public void onSuccess(List<Column> response) {
                    // An empty response and the errors from columnModelType, such as a missing or
                    // unsupported tpl key, all arrive here as KSystemException. They are shown as
                    // a toast and logged instead of leaving the callback.
                    try {
                        if (response == null || response.isEmpty()) {
                            throw new KSystemException("Column || Column.tpl_key is null");
                        }

                        Column column = response.get(0);

                        Intent intent_column = getInstance().columnModelType(context, column);
                        context.startActivity(intent_column);


                    } catch (KSystemException e) {
                        ExTools.showToast(context, e.getMessage());
                        Log.w(TAG, e.getMessage());
                    }
                }

                @Override
                public void onError(KSystemException e) {
                    Log.e(TAG, e.getMessage(), e);
                    ExTools.showToast(context, "参数错误！");
                }

                @Override
                public void onPostExecute() {
                    // Closes the dialog opened in onPreExecute.
                    stopProgressDialog();
                }
            });

        }

        // 直播视频（电视）
        else if (ModuleType.LIVE_VIDEO.equals(type)) {
            Intent intent = new Intent(context, ExChannelActivity.class);
            intent.putExtra("type", "tv");
            context.startActivity(intent);
        }
        // 直播音频（广播）
        else if (ModuleType.LIVE_AUDIO.equals(type)) {
            Intent intent = new Intent(context, ExChannelActivity.class);
            intent.putExtra("type", "radio");
            context.startActivity(intent);
        } else if (ModuleType.BREAK_NEWS.equals(type)) {
            Intent intent = new Intent(context, BreakListActivity.class);
            context.startActivity(intent);
        }
        //在线
        else if (ModuleType.OLINK.equals(type)) {
            // OLINK and LINK open the same web page with content as url and name as title.
            WebModuleActivity.start(context, content, name);
        }
        // 离线
        else if (ModuleType.LINK.equals(type)) {
            WebModuleActivity.start(context, content, name);
        }
        // 内部链接
        else if (ModuleType.ILINK.equals(type)) {
            // ILINK passes the extra true flag, the same call form used for SURVEY items.
            WebModuleActivity.start(context, content, name, true);
        } else if (ModuleType.APP.equals(type)) {
            BabeParentMainActivity.start(context);
        } else if (ModuleType.COLUMN_GROUP.equals(type)) {
            Intent intent = new Intent(context, GroupModuleActivity.class);
            intent.putExtra("code", content);
            context.startActivity(intent);
        } else {
            // The message shows the bundle content rather than the unrecognised type string.
            ExTools.showToast(context, "不支持类型 ： " + content);
            Log.w(TAG, "不支持类型 ： " + content);
        }
    }

    /**
     * 按栏目模板生成跳转的Intent
     *
     * @param context
     * @param column
     * @return
     */
    public Intent columnModelType(Context context, Column column) throws KSystemException {
        // Maps the template key to an activity class. Every returned Intent carries the column id
        // under both "column_id" and "id", the name under both "name" and "title", and the Column
        // itself under "column". For example, tpl_column_abc gives CloudTVModelActivity with
        // item_id set to the column id, plus those five extras.
        String tplKey = column.getTpl_key();

        if (TextUtils.isEmpty(tplKey)) {
            throw new KSystemException("tplKey is null");
        }

        Intent intent;
        if (tplKey.equals("tpl_column_normal")) {
            intent = new Intent(context, ColumnModuleActivity.class);
        } else if (tplKey.equals("tpl_content_only")) {
            intent = new Intent(context, InfoModuleActivity.class);
        } else if (tplKey.equals("tpl_content_plus_column")) {
            intent = new Intent(context, InfoGroupModuleActivity.class);
        } else if (tplKey.equals("tpl_column_abc")) {
            intent = new Intent(context, CloudTVModelActivity.class);
            intent.putExtra("item_id", column.getId());
        } else if (tplKey.equals("tpl_app_column_qx")) {// 气象云
            intent = new Intent(context, WebGroupModuleActivity.class);
        } else if (tplKey.equals("tpl_column_unit")) {
            intent = new Intent(context, ColumnInfoModuleActivity.class);
        } else if (tplKey.equals("tpl_column_emergency")) {
            intent = new Intent(context, EmergencyTabActivity.class);
        } else if (tplKey.equals("tpl_content_tv_list")) {
            intent = new Intent(context, MediaInfoOnlyModuleActivity.class);
        } else {
            // An unknown key throws instead of returning, so detachedModelType shows the message
            // as a toast.
            throw new KSystemException("不支持类型:" + tplKey);
        }

        intent.putExtra("column_id", column.getId());
        intent.putExtra("name", column.getName());
        intent.putExtra("id", column.getId());
        intent.putExtra("title", column.getName());
        intent.putExtra("column", column);

        return intent;
    }

    /**
     * 获得fragment
     * @param context
     * @param column
     * @return
     * @throws KSystemException
     */
    public Fragment columnModelTypeFragment(Context context, Column column) throws KSystemException {
        // Unlike columnModelType, the template-to-screen mapping for fragments is handled by
        // OperationCenter.
        return OperationCenter.get().moduleTypeFragment(context, column);
    }



    /**
     * 滚动进度
     */
    private ExCustomProgressDialog progressDialog;

    /**
     * Dismisses any previous dialog before replacing the reference. The dialog cannot be cancelled
     * by the user, so stopProgressDialog must run afterwards.
     */
    public void startProgressDialog(Context context) {
        // Without this step, a dialog from an earlier call would stay on screen with no reference
        // left to dismiss it.
        stopProgressDialog();
        progressDialog = ExCustomProgressDialog.createDialog(context);
        progressDialog.setMessage("加载中..");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void stopProgressDialog() {
        // The null and showing checks make it harmless to call before any start or to call twice.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Tag used for the warning and error logs in detachedModelType.
     */
    private static final String TAG = ExURLJump.class.getSimpleName();
}
