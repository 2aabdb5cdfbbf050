/*
 * Starts the media picker, the camera or the voice recorder for an attachment, and turns their
 * activity results into a media type (0 none, 1 video, 2 audio, 3 image) and a file path. The
 * caller must call attach first, then pick or take, then pass its own onActivityResult calls to
 * this class; the request code decides which branch reads the result. The type and path fields are
 * shared between the request step and the result step. For example, image capture stores the full
 * output path before the camera opens, so the result step only sets the type.
 */
package com.teltezo.comm.control;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;
import android.widget.Toast;

import com.teltezo.activity.KBaseActivity;
import com.teltezo.activity.VoiceRecorderActivity;
import com.teltezo.comm.util.KStorage;
import com.teltezo.comm.util.KUtil;
import com.teltezo.comm.widget.KPopupDialog;

import java.io.File;

/**
 * 我要自拍的附件选取管理器
 */
public class BreakNewsHelper {
    private static final int    REQCODE_PICK_MEDIA = 0x100 ;   // 选择媒体文件
    private static final int    REQCODE_TAKE_VIDEO = 0x101 ;    // 开启相机摄录视频
    private static final int    REQCODE_TAKE_AUDIO = 0x102 ;     // 打开录音机录制音频
    private static final int    REQCODE_TAKE_IMAGE = 0x103 ;    // 开启相机拍照
    private KBaseActivity       mActivity ;                 // 上下文
    private int                 mMediaType = 0 ;             // 当前附件类型 0:无 1:视频 2:音频 3:图片
    private String              mMediaPath = "" ;               // 当前处理的附件

    /** 关联上下文*/
    public void attach(KBaseActivity activity) {
        mActivity = activity ;
    }

    /** 恢复mMediaType和mMediaPath */
    public void setMedia(int mediaType, String mediapath) {
        // A negative type or an empty path is ignored, so the current value stays.
        if (mediaType >= 0) {
            mMediaType = mediaType ;
        }
        if (!KUtil.isEmptyString(mediapath)) {
            mMediaPath = mediapath ;
        }
    }

    /** 当前附件类型 */
    public int getMediaType() { return mMediaType ;    }
    /** 当前附件路径 */
    public String getMediaPath() {return mMediaPath ;  }

    /** UI清空，调用本函数，恢复到缺省状态 */
    public void reset() {
        // Only the type is cleared, and the old path stays. Any type-0 state already makes
        // onActivityResult return false.
        mMediaType = 0 ;
    }

    /** 选取媒体文件 */
    public void pick(int mediaType) {
        onRequest(REQCODE_PICK_MEDIA, mediaType) ;
    }

    /**  转向摄录三部曲    */
    public void take(int mediaType) {
        // Any value other than 1, 2 or 3 does nothing.
        if (mediaType == 1) {
            onRequest(REQCODE_TAKE_VIDEO, 1) ;
        }
        else if (mediaType == 2) {
            onRequest(REQCODE_TAKE_AUDIO, 2) ;
        }
        else if (mediaType == 3) {
            onRequest(REQCODE_TAKE_IMAGE, 3) ;
        }
    }

    /**
     * 统一处理选择媒体文件、录音机、相机的返回结果
     * @return false:没有获得附件, true:返回的是可利用的附件媒体
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancel, sets the type to 0, so the method
        // returns false.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQCODE_PICK_MEDIA) {        // 选取媒体文件
                // The path is cleared before parsing, so a failed lookup leaves it empty and the
                // result is false. The type stays as pickMedia set it.
                mMediaPath = "" ;
                if (data != null) {
                    onPickMediaResult(data) ;
                }
                else {
                    mMediaType = 0 ;
                }
            }
            else if (requestCode == REQCODE_TAKE_IMAGE) {   // 拍照返回
                // The path was already set in onRequest before the camera opened. It is non-empty,
                // so this returns true without checking that the file exists.
                mMediaType = 3 ;
            }
            else if (requestCode == REQCODE_TAKE_AUDIO) {   // 录音机返回
                mMediaPath = data.getStringExtra("voice.recorder.file") ;
                mMediaType = 2;
            }
            else if (requestCode == REQCODE_TAKE_VIDEO) {   // 视频录制状态返回
                // The video path comes from the DATA column of the returned content URI. If there
                // is no URI or no row, the path keeps its earlier value.
                Uri uriVideo = (data != null) ? data.getData() : null;
                Cursor cursor = (uriVideo != null) ? mActivity.getContentResolver().query(uriVideo, null, null, null, null) : null;
                if (cursor != null && cursor.moveToNext()) {
                    int media_column_index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                    mMediaPath = cursor.getString(media_column_index);
                }
                if (cursor != null) {
                    cursor.close() ;
                }
                mMediaType = 1;
            }
        }
        else {
            mMediaType = 0 ;
        }

        // 如果有效，返回true
        return (mMediaType != 0 && !KUtil.isEmptyString(mMediaPath)) ;
    }

    /////////////////////////////////////////////////////////////////////////////
    /** 发送请求 */
    private void onRequest(int reqcode, int mediaType) {
        switch (reqcode) {
            case REQCODE_PICK_MEDIA:
                pickMedia(mediaType);
            break;

            case REQCODE_TAKE_VIDEO:
                // Each capture case checks that external storage is writable before it changes any
                // state. On failure it shows an error dialog and leaves the type and path
                // unchanged.
                if (KStorage.isExternalStorageWriteable()) {
                    mMediaType = 1;
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    // Per MediaStore, quality 0 requests low-quality video.
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                    mActivity.startActivityForResult(intent, REQCODE_TAKE_VIDEO);
                }
                else {
                    KPopupDialog.msgBox(mActivity, "错误", Html.fromHtml("您的手机没有存储设备，<br>无法完成后续操作。")) ;
                }
                break;

            case REQCODE_TAKE_AUDIO:
                if (KStorage.isExternalStorageWriteable()) {
                    mMediaType = 2;
                    Intent intent = new Intent(mActivity, VoiceRecorderActivity.class);
                    mActivity.startActivityForResult(intent, REQCODE_TAKE_AUDIO);
                }
                else {
                    KPopupDialog.msgBox(mActivity, "错误", Html.fromHtml("您的手机没有存储设备，<br>无法完成后续操作。")) ;
                }
                break;

            case REQCODE_TAKE_IMAGE:
                if (KStorage.isExternalStorageWriteable()) {
                    mMediaType = 3;
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Builds a "p_<millis>.jpg" name inside the picture directory and creates the
                    // directory if it is missing. The filename is then appended to the stored
                    // path, so the result step needs no data from the returned intent.
                    mMediaPath = KStorage.getPicturePath();
                    String filename = "p_" + System.currentTimeMillis() + ".jpg";
                    File out = new File(mMediaPath);
                    if (!out.exists()) {
                        out.mkdirs();
                    }
                    File out_file = new File(mMediaPath, filename);
                    mMediaPath += filename;
                    Uri uri = Uri.fromFile(out_file);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    mActivity.startActivityForResult(intent, REQCODE_TAKE_IMAGE);
                }
                else {
                    KPopupDialog.msgBox(mActivity, "错误", Html.fromHtml("您的手机没有存储设备，<br>无法完成后续操作。")) ;
                }
                break;
        }
    }

    /** 选取媒体文件 */
    private void pickMedia(int mediaType) {
        // The type is stored here because the picker result does not report it. A type other than
        // 1, 2 or 3 is still stored, but no picker is launched.
        mMediaType = mediaType;
        if (mMediaType == 3) {   // 选取图片
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            mActivity.startActivityForResult(intent, REQCODE_PICK_MEDIA);
        }
        else if (mMediaType == 2) {  // 选取音频
            Intent intent = new Intent();
            intent.setType("audio/*") ;
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Audio uses ACTION_GET_CONTENT inside a chooser titled "选取音频", while images and video
            // use ACTION_PICK.
            mActivity.startActivityForResult(Intent.createChooser(intent, "选取音频"), REQCODE_PICK_MEDIA);
        }
        else if (mMediaType == 1) {  // 选取视频
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("video/*");
            mActivity.startActivityForResult(intent, REQCODE_PICK_MEDIA);
        }
    }

    /** 处理选取媒体文件的返回结果 */
    private void onPickMediaResult(Intent data) {
        mMediaPath = "";
        Uri mediaUri = data.getData();                                 // 获得Uri
        if (mediaUri != null) {
            String url = mediaUri.toString();                          // 保存Uri的字符串值
            // The Images DATA column name is also used for audio and video URIs, since MediaStore
            // media tables share this column.
            String[] proj = { MediaStore.Images.Media.DATA };          // 利用系统媒体库查询
            Cursor actualimagecursor = mActivity.getContentResolver().query(mediaUri, proj, null, null, null);
            if (actualimagecursor != null) {
                // 如果记录找到，并可以转到第一个位置
                if (actualimagecursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws if the provider has no such column.
                    int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    mMediaPath = actualimagecursor.getString(actual_image_column_index);          // 存储附件路径
                }
                actualimagecursor.close();
            }
            else if (url.startsWith("file")){                     // 通过文件路径获取
                mMediaPath = url.substring(7, url.length());
            }
            else {
                mMediaPath = "";
                // A URI that is neither queryable nor file-based leaves the path empty and shows a
                // toast.
                Toast.makeText(mActivity.getApplicationContext(), "获取文件错误  请重试", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
