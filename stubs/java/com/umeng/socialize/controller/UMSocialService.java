// Stand-in for the old Umeng social SDK (com.umeng.socialize.controller.UMSocialService): there
// is no platform to post to, so postShare logs the content set last and reports success (200) to
// the listener, and doOauthVerify authorises the platform at once.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.utils.OauthHelper;

public class UMSocialService {
    private static final String TAG = "UMSocialService";

    private final SocializeEntity mEntity;
    private BaseShareContent mShareMedia;

    UMSocialService(String descriptor) {
        mEntity = new SocializeEntity(descriptor);
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    public void setShareMedia(BaseShareContent shareMedia) {
        mShareMedia = shareMedia;
    }

    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        if (mShareMedia != null) {
            Log.i(TAG, "share to " + platform + ": " + mShareMedia.getTitle() + " "
                    + mShareMedia.getShareContent() + " " + mShareMedia.getTargetUrl());
        }
        if (listener != null) {
            listener.onComplete(platform, 200, mEntity);
        }
    }

    /**
     * The Bundle carries a "uid" for the platform, as a real authorisation would.
     */
    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        if (listener != null) {
            listener.onStart(platform);
        }
        OauthHelper.setAuthenticated(context, platform);
        Bundle value = new Bundle();
        value.putString("uid", OauthHelper.getUid(context, platform));
        if (listener != null) {
            listener.onComplete(value, platform);
        }
    }
}
